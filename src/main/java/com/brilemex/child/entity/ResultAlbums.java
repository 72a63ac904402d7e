/*
 * Returns a page of albums that reuse ResultAlbumSingle.Album, with page and is_continue for
 * paging; data is null, not empty, when omitted.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 相册列表
 */
public class ResultAlbums extends ResultBase implements Serializable {

	private static final long serialVersionUID = -8036598086725296872L;
	private int page;
	/**
	 * Reads 0 when the reply omits it.
	 */
	private int is_continue;
	private List<ResultAlbumSingle.Album> data;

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

	public List<ResultAlbumSingle.Album> getData() {
		return data;
	}

	public void setData(List<ResultAlbumSingle.Album> data) {
		this.data = data;
	}
}
