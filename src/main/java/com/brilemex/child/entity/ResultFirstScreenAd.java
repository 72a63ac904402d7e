/*
 * Holds the list of splash ads returned in data, where each FirstScreenAd gives an image, a link
 * and a display time.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 启动页广告
 */
public class ResultFirstScreenAd extends ResultBase implements Serializable {

	private static final long serialVersionUID = -1423678405101581615L;
	/**
	 * Stored by reference and null until set, so a caller must check for null before iterating.
	 */
	private List<FirstScreenAd> data;

	public List<FirstScreenAd> getData() {
		return data;
	}

	public void setData(List<FirstScreenAd> data) {
		this.data = data;
	}

	public static class FirstScreenAd implements Serializable {

		private static final long serialVersionUID = 1591683742544391503L;
		private String img;
		private String link;
		/**
		 * Holds whole seconds only, so a millisecond timer needs a show_time of 3 turned into
		 * 3000.
		 */
		private int show_time;// 秒

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public int getShow_time() {
			return show_time;
		}

		public void setShow_time(int show_time) {
			this.show_time = show_time;
		}
	}
}
