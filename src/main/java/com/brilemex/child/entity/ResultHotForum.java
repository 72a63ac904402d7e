/*
 * Adds no fields, so like ResultForum it carries only what ResultBase defines.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 论坛帖子列表
 */
public class ResultHotForum extends ResultBase implements Serializable {

	private static final long serialVersionUID = -8951609080993627023L;
}
