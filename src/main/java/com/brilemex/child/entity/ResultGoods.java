package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品搜索结果
 */
public class ResultGoods extends ResultBase implements Serializable {

	private static final long serialVersionUID = -9114233486319733601L;

	/** The goods found on the page asked for, and whether more pages follow (1). */
	private List<Goods> inf;
	private int is_continue;

	public List<Goods> getInf() {
		return inf;
	}

	public void setInf(List<Goods> inf) {
		this.inf = inf;
	}

	public int getIs_continue() {
		return is_continue;
	}

	public void setIs_continue(int is_continue) {
		this.is_continue = is_continue;
	}
}
