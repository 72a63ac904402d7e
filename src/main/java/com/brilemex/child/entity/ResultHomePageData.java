/*
 * Lists home-page categories. Each Data holds ids, names, images, a link with an int link_type, a
 * media_types string, a resource_type and a list of sub-types. The sub-types reuse
 * ResultSchoolLinksType.Data, so changing that class changes what each category can carry.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 首页分类数据
 */
public class ResultHomePageData extends ResultBase implements Serializable {

	private static final long serialVersionUID = -3755936272357581921L;
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = -1284544639438681656L;
		/**
		 * Serves as the category's int key; nothing here checks that ids are unique across the
		 * list.
		 */
		private int type_id;
		private String type_name;
		private String short_desc;
		private String banner_img;
		private String icon_img;
		private String link;
		/**
		 * link_type and resource_type are bare ints with no names mapped to their values in this
		 * code, so readers must compare raw numbers.
		 */
		private int link_type;
		/**
		 * Held as a single String rather than a list, so any splitting into parts is up to the
		 * caller.
		 */
		private String media_types;
		private int resource_type;
		/**
		 * Differs from ResultLearnResourceData, whose sub_types hold ResultSchoolMediaInfo.Data
		 * even though both fields share a name.
		 */
		private List<ResultSchoolLinksType.Data> sub_types;

		public int getType_id() {
			return type_id;
		}

		public void setType_id(int type_id) {
			this.type_id = type_id;
		}

		public String getType_name() {
			return type_name;
		}

		public void setType_name(String type_name) {
			this.type_name = type_name;
		}

		public String getShort_desc() {
			return short_desc;
		}

		public void setShort_desc(String short_desc) {
			this.short_desc = short_desc;
		}

		public String getBanner_img() {
			return banner_img;
		}

		public void setBanner_img(String banner_img) {
			this.banner_img = banner_img;
		}

		public String getIcon_img() {
			return icon_img;
		}

		public void setIcon_img(String icon_img) {
			this.icon_img = icon_img;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public int getLink_type() {
			return link_type;
		}

		public void setLink_type(int link_type) {
			this.link_type = link_type;
		}

		public String getMedia_types() {
			return media_types;
		}

		public void setMedia_types(String media_types) {
			this.media_types = media_types;
		}

		public int getResource_type() {
			return resource_type;
		}

		public void setResource_type(int resource_type) {
			this.resource_type = resource_type;
		}

		public List<ResultSchoolLinksType.Data> getSub_types() {
			return sub_types;
		}

		public void setSub_types(List<ResultSchoolLinksType.Data> sub_types) {
			this.sub_types = sub_types;
		}
	}
}
