/*
 * Declares no fields of its own, so it carries only what ResultBase defines.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 论坛
 */
public class ResultForum extends ResultBase implements Serializable {

	private static final long serialVersionUID = 4567823875697961059L;
}
