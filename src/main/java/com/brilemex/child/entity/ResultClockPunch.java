/*
 * Carries one page of check-in records: the paging fields sit on the outer object, which inherits
 * from ResultBase, and each record is a ClockPunchMsg in the data list.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 接送打卡
 */
public class ResultClockPunch extends ResultBase implements Serializable {

	private static final long serialVersionUID = -8273338420602227349L;
	/**
	 * page and is_continue are plain ints that read 0 when never set; nothing here interprets
	 * them, so callers decide how they drive further loading.
	 */
	private int page;
	private int is_continue;
	private List<ClockPunchMsg> data;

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

	/**
	 * Returns the stored list itself, not a copy, so changes made through it show in this object;
	 * it is null until setData is called.
	 */
	public List<ClockPunchMsg> getData() {
		return data;
	}

	public void setData(List<ClockPunchMsg> data) {
		this.data = data;
	}

	public static class ClockPunchMsg implements Serializable {

		private static final long serialVersionUID = 8374945296345022650L;
		private int id;
		private long rec_time;
		private String name;
		private String phone;
		private String image_url;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public long getRec_time() {
			return rec_time;
		}

		public void setRec_time(long rec_time) {
			this.rec_time = rec_time;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getImage_url() {
			return image_url;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}
	}
}
