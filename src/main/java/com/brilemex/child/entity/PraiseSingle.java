/*
 * Wraps a like reply as ResultBase's common fields plus a Data object that holds like_id.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 点赞结果
 */
public class PraiseSingle extends ResultBase implements Serializable {

	private static final long serialVersionUID = 3325017667098331168L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Must be Serializable itself, or serializing a PraiseSingle with data set throws
	 * NotSerializableException.
	 */
	public static class Data implements Serializable {

		private static final long serialVersionUID = 7807317873066777857L;
		/**
		 * Stays 0 when the reply carries no id, so an omitted id reads the same as 0.
		 */
		private int like_id;

		public int getLike_id() {
			return like_id;
		}

		public void setLike_id(int like_id) {
			this.like_id = like_id;
		}
	}
}
