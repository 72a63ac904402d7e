/*
 * Lists home-page feature switches, where each FunctionInfo gives an id, a name, an icon and an
 * on/off status.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页功能开关
 */
public class ResultHomePagerFunctionCtrl extends ResultBase implements Serializable {

	private static final long serialVersionUID = 5114180066744878541L;
	/**
	 * Typed as ArrayList rather than List, so a setter call needs an ArrayList, and other List
	 * kinds will not compile here.
	 */
	private ArrayList<FunctionInfo> data;

	public ArrayList<FunctionInfo> getData() {
		return data;
	}

	public void setData(ArrayList<FunctionInfo> data) {
		this.data = data;
	}

	public static class FunctionInfo implements Serializable {

		private static final long serialVersionUID = 6395226730648845017L;
		private int id;
		private String name;
		private String icon;
		/**
		 * Only the two values in the trailing note are described, so a test such as status == 1
		 * treats every other value, such as 2, as off.
		 */
		private int status;// 1开，0关

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
