/*
 * Carries a list of sync entries, each a SyncData that pairs an int op code with a String payload.
 * SyncData keeps the payload as raw text and holds no VipInfo or IconInfo field, so turning the
 * text into one of those nested types is the caller's job.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 每日同步信息
 */
public class ResultDailySync extends ResultBase implements Serializable {

	private static final long serialVersionUID = 8585800966660041688L;
	private List<SyncData> data;

	public List<SyncData> getData() {
		return data;
	}

	public void setData(List<SyncData> data) {
		this.data = data;
	}

	public static class SyncData implements Serializable {

		private static final long serialVersionUID = -8679245249359185900L;
		private int op;// 7：会员信息
		/**
		 * Raw text whose format depends on op; nothing here checks that the two match.
		 */
		private String data;

		public int getOp() {
			return op;
		}

		public void setOp(int op) {
			this.op = op;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public static class VipInfo implements Serializable {

			private static final long serialVersionUID = 8427722839899940781L;
			private int is_vip;
			private long vip_end_time;

			public int getIs_vip() {
				return is_vip;
			}

			public void setIs_vip(int is_vip) {
				this.is_vip = is_vip;
			}

			public long getVip_end_time() {
				return vip_end_time;
			}

			public void setVip_end_time(long vip_end_time) {
				this.vip_end_time = vip_end_time;
			}


			/**
			 * True only when is_vip is exactly 1: 1 gives true, while 0, 2 or -1 give false.
			 * vip_end_time is not checked, so a past end time still reports true when is_vip is 1.
			 */
			public boolean isVip() {
				return is_vip == 1;
			}
		}

		public static class IconInfo implements Serializable {

			private static final long serialVersionUID = -7919020643652621900L;
			private int id;
			private String icon_name;
			private String icon_path;

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getIcon_name() {
				return icon_name;
			}

			public void setIcon_name(String icon_name) {
				this.icon_name = icon_name;
			}

			public String getIcon_path() {
				return icon_path;
			}

			public void setIcon_path(String icon_path) {
				this.icon_path = icon_path;
			}
		}
	}
}
