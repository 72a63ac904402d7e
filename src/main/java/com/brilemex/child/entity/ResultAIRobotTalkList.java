/*
 * Nests a robot-talk reply in two layers: ResultBase carries the common status, while data (Info)
 * has its own status and msg beside the list of ListInfo entries. The two status values live side
 * by side and nothing here reconciles them, so a caller must decide which one to read. An omitted
 * list is null rather than empty.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * AI机器人对话列表
 */
public class ResultAIRobotTalkList extends ResultBase implements Serializable {

	private static final long serialVersionUID = 1357019606568066578L;
	private Info data;

	public Info getData() {
		return data;
	}

	public void setData(Info data) {
		this.data = data;
	}

	public static class Info implements Serializable {

		private static final long serialVersionUID = -8453255733823953052L;
		/**
		 * Separate from ResultBase's status, which is a Status object; this one is a bare int that
		 * defaults to 0.
		 */
		private int status;
		private String msg;
		private List<ListInfo> list;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public List<ListInfo> getList() {
			return list;
		}

		public void setList(List<ListInfo> list) {
			this.list = list;
		}

		public static class ListInfo implements Serializable {

			private static final long serialVersionUID = -5457302098418816787L;
			private int id;
			private String title;
			/**
			 * content and contents are two distinct fields that differ only by a trailing s, so
			 * map each one deliberately.
			 */
			private String content;
			private String contents;
			private String keyword;
			private String link;
			/**
			 * Kept as an unparsed string.
			 */
			private String date;
			private String class_id;// 逗号分隔的班级id
			/**
			 * Kept next to class_id, but nothing here checks that the names and ids line up in
			 * count.
			 */
			private String class_name;

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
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

			public String getContents() {
				return contents;
			}

			public void setContents(String contents) {
				this.contents = contents;
			}

			public String getKeyword() {
				return keyword;
			}

			public void setKeyword(String keyword) {
				this.keyword = keyword;
			}

			public String getLink() {
				return link;
			}

			public void setLink(String link) {
				this.link = link;
			}

			public String getDate() {
				return date;
			}

			public void setDate(String date) {
				this.date = date;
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
