/*
 * Adds no fields of its own and only reuses ResultBase's res, status and status_code.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class BaiDuDubbingScore extends ResultBase implements Serializable {

	private static final long serialVersionUID = 5571358942486356520L;
}
