/*
 * The Result classes and several others here extend it, so these three fields are present on all
 * of them. Which of res, status or status_code a given reply fills is not fixed here, and the ones
 * left unfilled stay null.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * The common part of every reply: res (code, msg), status (success, error, msg) and status_code.
 * CallBack takes a reply as successful when res.code is 1, status.success is 1 or status_code is
 * present.
 */
public class ResultBase implements Serializable {

	private static final long serialVersionUID = -3717473410256343553L;

	private Res res;
	private Status status;
	/**
	 * A string, unlike the int res.code and status.success.
	 */
	private String status_code;

	public Res getRes() {
		return res;
	}

	public void setRes(Res res) {
		this.res = res;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	/**
	 * Res and Status are static nested and Serializable, so they serialize along with the outer
	 * reply.
	 */
	public static class Res implements Serializable {

		private static final long serialVersionUID = 6510318005307384612L;
		private int code;
		private String msg;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

	public static class Status implements Serializable {

		private static final long serialVersionUID = -1790664018874474391L;
		/**
		 * success and error are separate ints that both default to 0, so an omitted status reads
		 * as neither.
		 */
		private int success;
		private int error;
		private String msg;

		public int getSuccess() {
			return success;
		}

		public void setSuccess(int success) {
			this.success = success;
		}

		public int getError() {
			return error;
		}

		public void setError(int error) {
			this.error = error;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
