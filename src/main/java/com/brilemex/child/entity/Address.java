/*
 * Plain serializable holder for a delivery address: recipient name, phone number and address text,
 * each a string with a getter and a setter and no checks.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {

	/**
	 * A fixed value keeps serialized copies readable.
	 */
	private static final long serialVersionUID = -2949976643330925739L;
	private String realname;
	private String tel;
	private String address;

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
