/*
 * Returns a single int image_id in data after an image upload; no other data comes back.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 上传图片的结果
 */
public class ResultImage extends ResultBase implements Serializable {

	private static final long serialVersionUID = -2965795777710082228L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = 2562681060060589643L;
		/**
		 * Defaults to 0 when never set, so a 0 here cannot be told apart from an absent id.
		 */
		private int image_id;

		public int getImage_id() {
			return image_id;
		}

		public void setImage_id(int image_id) {
			this.image_id = image_id;
		}
	}
}
