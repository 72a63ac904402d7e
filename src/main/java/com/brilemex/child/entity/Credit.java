package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 积分记录: what the points were for, how many (negative when spent), and when (seconds).
 */
public class Credit implements Serializable {

	private static final long serialVersionUID = 5139084401234718125L;

	private String title;
	private String credit;
	private String dateline;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
}
