/*
 * Declares no members of its own: everything comes from Goods, and only the serial version id is
 * its own.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 兑换确认页的商品，字段与Goods相同
 */
public class GoodsDetail extends Goods implements Serializable {

	private static final long serialVersionUID = 7883021502678373144L;
}
