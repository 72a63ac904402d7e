/*
 * Returns a flat list of recipients, each with an int user id, a nickname and an avatar string.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 收件人
 */
public class ResultAddressee extends ResultBase implements Serializable {

	private static final long serialVersionUID = 5744914511847300337L;
	private List<Addressee> data;

	public List<Addressee> getData() {
		return data;
	}

	public void setData(List<Addressee> data) {
		this.data = data;
	}

	public static class Addressee implements Serializable {

		private static final long serialVersionUID = -4838541015445627272L;
		/**
		 * Defaults to 0 when absent, so an omitted id reads as 0.
		 */
		private int user_id;
		private String nick_name;
		/**
		 * Kept as a raw string; nothing here loads or validates it.
		 */
		private String avatar;

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public String getNick_name() {
			return nick_name;
		}

		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}
}
