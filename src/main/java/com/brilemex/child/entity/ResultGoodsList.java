/*
 * Wraps the goods list one level deep, at inf.shopList, whereas ResultGoods keeps its Goods list
 * directly in inf.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品列表
 */
public class ResultGoodsList extends ResultBase implements Serializable {

	private static final long serialVersionUID = 4220316153425604326L;
	private Inf inf;

	public Inf getInf() {
		return inf;
	}

	public void setInf(Inf inf) {
		this.inf = inf;
	}

	public static class Inf implements Serializable {

		private static final long serialVersionUID = 5193003681704692218L;
		/**
		 * Null until set, and it is reached through getInf(), which may itself return null.
		 */
		private List<Goods> shopList;

		public List<Goods> getShopList() {
			return shopList;
		}

		public void setShopList(List<Goods> shopList) {
			this.shopList = shopList;
		}
	}
}
