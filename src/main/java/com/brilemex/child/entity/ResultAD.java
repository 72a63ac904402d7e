/*
 * Models an ad reply in three levels: data lists one ContentAD per position, and each ContentAD
 * lists its SingleAD entries in result. Each level implements Serializable on its own, because
 * Java serialization walks into every nested non-transient field and fails on one that is not
 * serializable. When the reply omits a field, ints read 0 and lists and strings read null, so
 * callers must null-check data and result before iterating.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告，每个广告位一项
 */
public class ResultAD extends ResultBase implements Serializable {

	private static final long serialVersionUID = -2762538450322509287L;
	private List<ContentAD> data;

	public List<ContentAD> getData() {
		return data;
	}

	public void setData(List<ContentAD> data) {
		this.data = data;
	}

	public static class ContentAD implements Serializable {

		private static final long serialVersionUID = -590894791689008920L;
		private String type;
		private String position_id;
		/**
		 * A plain int flag that is not interpreted here; it reads 0 when absent.
		 */
		private int open;
		private List<SingleAD> result;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPosition_id() {
			return position_id;
		}

		public void setPosition_id(String position_id) {
			this.position_id = position_id;
		}

		public int getOpen() {
			return open;
		}

		public void setOpen(int open) {
			this.open = open;
		}

		public List<SingleAD> getResult() {
			return result;
		}

		public void setResult(List<SingleAD> result) {
			this.result = result;
		}

		public static class SingleAD implements Serializable {

			private static final long serialVersionUID = -4107980781612759984L;
			private String title;
			private String source;// 图片资源地址
			private String link;
			/**
			 * Width and height stay strings, unlike popup_top_width and popup_top_height, which
			 * are ints, so callers must parse them before doing arithmetic.
			 */
			private String width;
			private String height;
			private String popup_top;// 跳转地址
			/**
			 * Defaults to 0 when absent, which cannot be told apart from an explicit zero size.
			 */
			private int popup_top_width;
			private int popup_top_height;

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getSource() {
				return source;
			}

			public void setSource(String source) {
				this.source = source;
			}

			public String getLink() {
				return link;
			}

			public void setLink(String link) {
				this.link = link;
			}

			public String getWidth() {
				return width;
			}

			public void setWidth(String width) {
				this.width = width;
			}

			public String getHeight() {
				return height;
			}

			public void setHeight(String height) {
				this.height = height;
			}

			public String getPopup_top() {
				return popup_top;
			}

			public void setPopup_top(String popup_top) {
				this.popup_top = popup_top;
			}

			public int getPopup_top_width() {
				return popup_top_width;
			}

			public void setPopup_top_width(int popup_top_width) {
				this.popup_top_width = popup_top_width;
			}

			public int getPopup_top_height() {
				return popup_top_height;
			}

			public void setPopup_top_height(int popup_top_height) {
				this.popup_top_height = popup_top_height;
			}
		}
	}
}
