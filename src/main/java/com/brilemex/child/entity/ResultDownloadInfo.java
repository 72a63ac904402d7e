/*
 * Returns a single URL string nested one level down, read as getData().getUrl(); data is null
 * until set, so callers check it before reading the URL.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultDownloadInfo extends ResultBase implements Serializable {

	private static final long serialVersionUID = -5816729880095095039L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = 2105399431307460318L;
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
