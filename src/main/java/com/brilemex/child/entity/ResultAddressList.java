/*
 * Wraps an address list under inf rather than data, so callers reach it through
 * getInf().getAddress_list(), and either level may be null.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultAddressList extends ResultBase implements Serializable {

	private static final long serialVersionUID = -7485809261585220049L;
	private Inf inf;

	public Inf getInf() {
		return inf;
	}

	public void setInf(Inf inf) {
		this.inf = inf;
	}

	public static class Inf implements Serializable {

		private static final long serialVersionUID = 8860299550164046260L;
		/**
		 * Address must be Serializable for an Inf that holds items to serialize without error.
		 */
		private List<Address> address_list;

		public List<Address> getAddress_list() {
			return address_list;
		}

		public void setAddress_list(List<Address> address_list) {
			this.address_list = address_list;
		}
	}
}
