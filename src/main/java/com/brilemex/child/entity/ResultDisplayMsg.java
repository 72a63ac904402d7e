/*
 * Wraps one DisplayMsg whose five int fields each hold a show flag for a separate feature; the
 * outer class adds only the data field to what ResultBase provides.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 园所功能的显示开关
 */
public class ResultDisplayMsg extends ResultBase implements Serializable {

	private static final long serialVersionUID = -4206191964095640668L;
	private DisplayMsg data;

	public DisplayMsg getData() {
		return data;
	}

	public void setData(DisplayMsg data) {
		this.data = data;
	}

	public static class DisplayMsg implements Serializable {

		private static final long serialVersionUID = -6482522008980824861L;
		/**
		 * The flags are stored as raw ints with no boolean helper, so value checks are up to the
		 * caller; an unset field reads 0, the int default, which cannot be told apart from an
		 * explicit 0.
		 */
		private int bulletin_show;
		private int medicine_show;
		private int recipe_show;
		private int activities_show;
		private int mailbox_show;

		public int getBulletin_show() {
			return bulletin_show;
		}

		public void setBulletin_show(int bulletin_show) {
			this.bulletin_show = bulletin_show;
		}

		public int getMedicine_show() {
			return medicine_show;
		}

		public void setMedicine_show(int medicine_show) {
			this.medicine_show = medicine_show;
		}

		public int getRecipe_show() {
			return recipe_show;
		}

		public void setRecipe_show(int recipe_show) {
			this.recipe_show = recipe_show;
		}

		public int getActivities_show() {
			return activities_show;
		}

		public void setActivities_show(int activities_show) {
			this.activities_show = activities_show;
		}

		public int getMailbox_show() {
			return mailbox_show;
		}

		public void setMailbox_show(int mailbox_show) {
			this.mailbox_show = mailbox_show;
		}
	}
}
