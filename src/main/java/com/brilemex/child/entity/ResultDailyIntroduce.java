/*
 * Carries one daily recommendation: a DailyIntroduce holds a category, described by
 * DailyIntroduceType with a name and an icon, plus a list of media items. Their element type,
 * ResultSchoolMediaInfo.Data, is reused from another response class rather than declared here.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 每日推荐的媒体
 */
public class ResultDailyIntroduce extends ResultBase implements Serializable {

	private static final long serialVersionUID = 3215557289399257684L;
	private DailyIntroduce data;

	public DailyIntroduce getData() {
		return data;
	}

	public void setData(DailyIntroduce data) {
		this.data = data;
	}

	public static class DailyIntroduce implements Serializable {

		private static final long serialVersionUID = 2558834294505609756L;
		private DailyIntroduceType type;
		/**
		 * Shares its element type with ResultSchoolMediaInfo, so changing the fields of that class
		 * changes what this list carries too.
		 */
		private List<ResultSchoolMediaInfo.Data> medias;

		public DailyIntroduceType getType() {
			return type;
		}

		public void setType(DailyIntroduceType type) {
			this.type = type;
		}

		public List<ResultSchoolMediaInfo.Data> getMedias() {
			return medias;
		}

		public void setMedias(List<ResultSchoolMediaInfo.Data> medias) {
			this.medias = medias;
		}

		/**
		 * A static nested class, so it keeps no hidden reference to a DailyIntroduce instance and
		 * can be serialized on its own.
		 */
		public static class DailyIntroduceType implements Serializable {

			private static final long serialVersionUID = 8128661407534990504L;
			private String type_name;
			private String icon_img;

			public String getType_name() {
				return type_name;
			}

			public void setType_name(String type_name) {
				this.type_name = type_name;
			}

			public String getIcon_img() {
				return icon_img;
			}

			public void setIcon_img(String icon_img) {
				this.icon_img = icon_img;
			}
		}
	}
}
