/*
 * Returns a single url string nested in data and carries nothing else in its own payload.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultHealthyData extends ResultBase implements Serializable {

	private static final long serialVersionUID = -3257808369891104193L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = -1079797813673040478L;
		/**
		 * Stored exactly as given and null until set, so any check on the address is left to
		 * callers.
		 */
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
