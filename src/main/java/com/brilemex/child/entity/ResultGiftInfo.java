/*
 * Carries a single Gift in data, which holds eight separate lists of GiftInfo entries, each naming
 * a user by user_name and nick_name. The eight lists are independent fields with their own
 * accessors, so code that walks all of them must call each getter in turn.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 礼物
 */
public class ResultGiftInfo extends ResultBase implements Serializable {

	private static final long serialVersionUID = -4200163087900576741L;
	private Gift data;

	public Gift getData() {
		return data;
	}

	public void setData(Gift data) {
		this.data = data;
	}

	public static class Gift implements Serializable {

		private static final long serialVersionUID = -5193241396769855692L;
		/**
		 * The eight gift_code lists share one element type, but nothing ties their sizes or order
		 * together, and any of them is null if never set.
		 */
		private List<GiftInfo> gift_code1;
		private List<GiftInfo> gift_code2;
		private List<GiftInfo> gift_code3;
		private List<GiftInfo> gift_code4;
		private List<GiftInfo> gift_code5;
		private List<GiftInfo> gift_code6;
		private List<GiftInfo> gift_code7;
		private List<GiftInfo> gift_code8;

		/**
		 * Returns the stored list itself, so changes made through it are seen by every holder of
		 * this Gift.
		 */
		public List<GiftInfo> getGift_code1() {
			return gift_code1;
		}

		public void setGift_code1(List<GiftInfo> gift_code1) {
			this.gift_code1 = gift_code1;
		}

		public List<GiftInfo> getGift_code2() {
			return gift_code2;
		}

		public void setGift_code2(List<GiftInfo> gift_code2) {
			this.gift_code2 = gift_code2;
		}

		public List<GiftInfo> getGift_code3() {
			return gift_code3;
		}

		public void setGift_code3(List<GiftInfo> gift_code3) {
			this.gift_code3 = gift_code3;
		}

		public List<GiftInfo> getGift_code4() {
			return gift_code4;
		}

		public void setGift_code4(List<GiftInfo> gift_code4) {
			this.gift_code4 = gift_code4;
		}

		public List<GiftInfo> getGift_code5() {
			return gift_code5;
		}

		public void setGift_code5(List<GiftInfo> gift_code5) {
			this.gift_code5 = gift_code5;
		}

		public List<GiftInfo> getGift_code6() {
			return gift_code6;
		}

		public void setGift_code6(List<GiftInfo> gift_code6) {
			this.gift_code6 = gift_code6;
		}

		public List<GiftInfo> getGift_code7() {
			return gift_code7;
		}

		public void setGift_code7(List<GiftInfo> gift_code7) {
			this.gift_code7 = gift_code7;
		}

		public List<GiftInfo> getGift_code8() {
			return gift_code8;
		}

		public void setGift_code8(List<GiftInfo> gift_code8) {
			this.gift_code8 = gift_code8;
		}

		/**
		 * The same type serves every gift_code list, so a change here changes all eight.
		 */
		public static class GiftInfo implements Serializable {

			private static final long serialVersionUID = -4764428526052884659L;
			/**
			 * Both names are plain strings and either may be null; nothing here falls back from
			 * one to the other.
			 */
			private String user_name;
			private String nick_name;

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
		}
	}
}
