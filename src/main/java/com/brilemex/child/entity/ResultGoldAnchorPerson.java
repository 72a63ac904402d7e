/*
 * Describes one anchor's page: data holds a GoldAnchorPerson that combines the anchor's
 * GoldAnchorInfo, a page of ResultSchoolMediaInfo.Data entries and a list of CollectionInfo.
 * Unlike ResultGoldAnchorInfo, the page and is_continue fields sit inside data rather than beside
 * it, so paging code must read them through getData(). Because it borrows types from two other
 * result classes, changes there alter this shape too.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 金牌主播的主页
 */
public class ResultGoldAnchorPerson extends ResultBase implements Serializable {

	private static final long serialVersionUID = 1176087594752479648L;
	private GoldAnchorPerson data;

	public GoldAnchorPerson getData() {
		return data;
	}

	public void setData(GoldAnchorPerson data) {
		this.data = data;
	}

	public static class GoldAnchorPerson implements Serializable {

		private static final long serialVersionUID = -387840892771061552L;
		/**
		 * These page fields belong to the nested object, so the path is getData().getPage(), and a
		 * null data leaves no page number to read.
		 */
		private int page;
		private int is_continue;
		/**
		 * Reuses the list entry type, so the same anchor fields appear whether an anchor comes
		 * from the list or from this page.
		 */
		private ResultGoldAnchorInfo.GoldAnchorInfo anchor;
		private List<ResultSchoolMediaInfo.Data> media_list;
		private List<CollectionInfo> collection_list;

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

		public ResultGoldAnchorInfo.GoldAnchorInfo getAnchor() {
			return anchor;
		}

		public void setAnchor(ResultGoldAnchorInfo.GoldAnchorInfo anchor) {
			this.anchor = anchor;
		}

		public List<ResultSchoolMediaInfo.Data> getMedia_list() {
			return media_list;
		}

		public void setMedia_list(List<ResultSchoolMediaInfo.Data> media_list) {
			this.media_list = media_list;
		}

		public List<CollectionInfo> getCollection_list() {
			return collection_list;
		}

		public void setCollection_list(List<CollectionInfo> collection_list) {
			this.collection_list = collection_list;
		}

		/**
		 * Of its identifying fields only collection_id is numeric; the name, description and
		 * thumbnail are strings that stay null until set.
		 */
		public static class CollectionInfo implements Serializable {

			private static final long serialVersionUID = 7868320700291513165L;
			private int collection_id;
			private String collection_name;
			private String short_desc;
			private String thumb_img;
			/**
			 * Kept as its own number; it is not derived from media_list or any other list here.
			 */
			private int media_count;

			public int getCollection_id() {
				return collection_id;
			}

			public void setCollection_id(int collection_id) {
				this.collection_id = collection_id;
			}

			public String getCollection_name() {
				return collection_name;
			}

			public void setCollection_name(String collection_name) {
				this.collection_name = collection_name;
			}

			public String getShort_desc() {
				return short_desc;
			}

			public void setShort_desc(String short_desc) {
				this.short_desc = short_desc;
			}

			public String getThumb_img() {
				return thumb_img;
			}

			public void setThumb_img(String thumb_img) {
				this.thumb_img = thumb_img;
			}

			public int getMedia_count() {
				return media_count;
			}

			public void setMedia_count(int media_count) {
				this.media_count = media_count;
			}
		}
	}
}
