/*
 * Wraps a habit-reminder list as data, then Info, then a list of ListInfo, where each reminder has
 * an id, an on/off status, text, a reminder time and class ids. When the reply leaves data or list
 * out, the caller gets null rather than an empty list.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 习惯养成提醒列表
 */
public class ResultAIchildHabitCreateListInfo extends ResultBase implements Serializable {

	private static final long serialVersionUID = -371566492631863829L;
	private Info data;

	public Info getData() {
		return data;
	}

	public void setData(Info data) {
		this.data = data;
	}

	public static class Info implements Serializable {

		private static final long serialVersionUID = 3036234625661197896L;
		private List<ListInfo> list;

		public List<ListInfo> getList() {
			return list;
		}

		public void setList(List<ListInfo> list) {
			this.list = list;
		}

		public static class ListInfo implements Serializable {

			private static final long serialVersionUID = -1947025454926124008L;
			/**
			 * Defaults to 0 if absent.
			 */
			private int id;
			private int status;// 1开，0关
			private String title;
			private String content;
			private String hs;// 提醒时间
			/**
			 * A string, not a boolean or int, so repeat checks must compare text.
			 */
			private String is_repeat;
			private String class_id;// 逗号分隔的班级id
			/**
			 * Stored apart from class_id, and nothing here keeps the two in step.
			 */
			private String class_name;

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			/**
			 * Returns the raw int; values other than 1 and 0 are not rejected.
			 */
			public int getStatus() {
				return status;
			}

			public void setStatus(int status) {
				this.status = status;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getHs() {
				return hs;
			}

			public void setHs(String hs) {
				this.hs = hs;
			}

			public String getIs_repeat() {
				return is_repeat;
			}

			public void setIs_repeat(String is_repeat) {
				this.is_repeat = is_repeat;
			}

			public String getClass_id() {
				return class_id;
			}

			public void setClass_id(String class_id) {
				this.class_id = class_id;
			}

			public String getClass_name() {
				return class_name;
			}

			public void setClass_name(String class_name) {
				this.class_name = class_name;
			}
		}
	}
}
