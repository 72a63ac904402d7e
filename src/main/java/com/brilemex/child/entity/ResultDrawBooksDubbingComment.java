/*
 * Holds one page of comments on dubbings: page and is_continue sit on the outer object, and each
 * DubbingComment in data gives the dubbing it belongs to, the author's names, the text and the add
 * time.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 配音列表
 */
public class ResultDrawBooksDubbingComment extends ResultBase implements Serializable {

	private static final long serialVersionUID = 1167926475254681858L;
	private int page;
	private int is_continue;
	private List<DubbingComment> data;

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

	public List<DubbingComment> getData() {
		return data;
	}

	public void setData(List<DubbingComment> data) {
		this.data = data;
	}

	public static class DubbingComment implements Serializable {

		private static final long serialVersionUID = 9139707552607870592L;
		/**
		 * dubbing_id is an int here but a String in the lists of ResultDrawVideoDetails, so
		 * matching the two needs a conversion such as Integer.parseInt, which throws
		 * NumberFormatException on null or non-numeric text.
		 */
		private int dubbing_id;
		/**
		 * user_name and nick_name are separate fields; nothing here picks which one to display.
		 */
		private String user_name;
		private String nick_name;
		private String content;
		private long add_time;

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public String getNick_name() {
			return nick_name;
		}

		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getAdd_time() {
			return add_time;
		}

		public void setAdd_time(long add_time) {
			this.add_time = add_time;
		}

		public int getDubbing_id() {
			return dubbing_id;
		}

		public void setDubbing_id(int dubbing_id) {
			this.dubbing_id = dubbing_id;
		}
	}
}
