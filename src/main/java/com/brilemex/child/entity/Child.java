/*
 * Holds a birthday as raw text. Nothing here parses or validates it, and it stays null until it is
 * set.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 孩子信息
 */
public class Child implements Serializable {

	private static final long serialVersionUID = 7512786258936013501L;
	private String birthday;

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
