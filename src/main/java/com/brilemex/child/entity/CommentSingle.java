/*
 * Adds nothing to ResultBase, so only the common reply fields are read.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class CommentSingle extends ResultBase implements Serializable {

	private static final long serialVersionUID = -255768107273291808L;
}
