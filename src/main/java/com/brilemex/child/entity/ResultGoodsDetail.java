/*
 * Carries a single GoodsDetail under the key inf, where most results here use data.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 商品详情
 */
public class ResultGoodsDetail extends ResultBase implements Serializable {

	private static final long serialVersionUID = -6874457903024706070L;

	private GoodsDetail inf;

	public GoodsDetail getInf() {
		return inf;
	}

	public void setInf(GoodsDetail inf) {
		this.inf = inf;
	}
}
