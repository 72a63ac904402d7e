package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 商品搜索结果
 */
public class ResultGoods extends ResultBase implements Serializable {

	private static final long serialVersionUID = -9114233486319733601L;
}
