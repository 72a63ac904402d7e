/*
 * Gives a flat paged list of picture-book items by reusing the DrawBooks type nested in
 * ResultDrawBooksIndex instead of declaring its own, so field changes there apply here too; unlike
 * that class it has no banner data.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 绘本列表
 */
public class ResultDrawBooks extends ResultBase implements Serializable {

	private static final long serialVersionUID = 6228716839443212946L;
	private int page;
	private int is_continue;
	private List<ResultDrawBooksIndex.DrawBooksData.DrawBooks> data;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getIs_continue() {
		return is_continue;
	}

	public void setIs_continue(int is_continue) {
		this.is_continue = is_continue;
	}

	public List<ResultDrawBooksIndex.DrawBooksData.DrawBooks> getData() {
		return data;
	}

	public void setData(List<ResultDrawBooksIndex.DrawBooksData.DrawBooks> data) {
		this.data = data;
	}
}
