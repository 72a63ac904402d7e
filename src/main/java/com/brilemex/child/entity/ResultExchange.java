/*
 * Wraps a response whose only payload is the nested Inf, which holds a single int success value
 * alongside whatever ResultBase carries.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultExchange extends ResultBase implements Serializable {

	private static final long serialVersionUID = 139636170676912895L;
	private Inf inf;

	public Inf getInf() {
		return inf;
	}

	public void setInf(Inf inf) {
		this.inf = inf;
	}

	public static class Inf implements Serializable {

		private static final long serialVersionUID = -5397009881023697210L;
		/**
		 * Stays 0 until set, and the shown code gives no meaning to any of its values.
		 */
		private int success;

		public int getSuccess() {
			return success;
		}

		public void setSuccess(int success) {
			this.success = success;
		}
	}
}
