/*
 * Returns one Kindergarten in data, holding a user id, the kindergarten and class names, a
 * my_parent_id and an int i_am_seller.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 邀请码对应的幼儿园
 */
public class ResultKindergarten extends ResultBase implements Serializable {

	private static final long serialVersionUID = -3547066032402877903L;
	private Kindergarten data;

	public Kindergarten getData() {
		return data;
	}

	public void setData(Kindergarten data) {
		this.data = data;
	}

	public static class Kindergarten implements Serializable {

		private static final long serialVersionUID = 7372585835038693518L;
		/**
		 * Both ids are Strings, unlike the int ids used in other entities here, so compare them
		 * with equals rather than ==.
		 */
		private String user_id;
		private String kindergarten;
		private String class_name;
		private String my_parent_id;
		/**
		 * An int flag that stays 0 when unset; the shown code names none of its values.
		 */
		private int i_am_seller;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getKindergarten() {
			return kindergarten;
		}

		public void setKindergarten(String kindergarten) {
			this.kindergarten = kindergarten;
		}

		public String getClass_name() {
			return class_name;
		}

		public void setClass_name(String class_name) {
			this.class_name = class_name;
		}

		public String getMy_parent_id() {
			return my_parent_id;
		}

		public void setMy_parent_id(String my_parent_id) {
			this.my_parent_id = my_parent_id;
		}

		public int getI_am_seller() {
			return i_am_seller;
		}

		public void setI_am_seller(int i_am_seller) {
			this.i_am_seller = i_am_seller;
		}
	}
}
