/*
 * Holds one page of GoldAnchorInfo entries, with the page number and the is_continue flag beside
 * the list at the top level. GoldAnchorInfo is also reused by ResultGoldAnchorPerson as its
 * anchor, so its fields serve both the list and the single-anchor page.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 金牌主播列表
 */
public class ResultGoldAnchorInfo extends ResultBase implements Serializable {

	private static final long serialVersionUID = -4816112977033818488L;
	private int page;
	/**
	 * Kept as an int, so tests compare it against a number; nothing here turns it into a boolean.
	 */
	private int is_continue;
	private List<GoldAnchorInfo> data;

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

	public List<GoldAnchorInfo> getData() {
		return data;
	}

	public void setData(List<GoldAnchorInfo> data) {
		this.data = data;
	}

	public static class GoldAnchorInfo implements Serializable {

		private static final long serialVersionUID = -1952651149558066742L;
		/**
		 * Held as an int, while some other entities in this package keep ids as strings, such as
		 * Kindergarten.user_id.
		 */
		private int anchor_id;
		private String anchor_name;
		private String avatar_url;
		private String anchor_desc;
		/**
		 * Held as a separate number that need not match any list length, since nothing here counts
		 * media.
		 */
		private int media_count;
		private String newest_media_name;

		public int getAnchor_id() {
			return anchor_id;
		}

		public void setAnchor_id(int anchor_id) {
			this.anchor_id = anchor_id;
		}

		public String getAnchor_name() {
			return anchor_name;
		}

		public void setAnchor_name(String anchor_name) {
			this.anchor_name = anchor_name;
		}

		public String getAvatar_url() {
			return avatar_url;
		}

		public void setAvatar_url(String avatar_url) {
			this.avatar_url = avatar_url;
		}

		public String getAnchor_desc() {
			return anchor_desc;
		}

		public void setAnchor_desc(String anchor_desc) {
			this.anchor_desc = anchor_desc;
		}

		public int getMedia_count() {
			return media_count;
		}

		public void setMedia_count(int media_count) {
			this.media_count = media_count;
		}

		public String getNewest_media_name() {
			return newest_media_name;
		}

		public void setNewest_media_name(String newest_media_name) {
			this.newest_media_name = newest_media_name;
		}
	}
}
