/*
 * Adds no fields of its own; everything it carries comes from ResultBase.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 绘本详情
 */
public class ResultDrawBooksDetail extends ResultBase implements Serializable {

	private static final long serialVersionUID = -6189464941451325946L;
}
