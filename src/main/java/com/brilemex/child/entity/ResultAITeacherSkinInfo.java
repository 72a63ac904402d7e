/*
 * Carries skin data: an int status, an int ver and a list of url strings. The list is typed as
 * ArrayList, so only ArrayList instances can be set.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * AI老师皮肤
 */
public class ResultAITeacherSkinInfo extends ResultBase implements Serializable {

	private static final long serialVersionUID = 6696841058722320945L;
	private SkinInfo data;

	public SkinInfo getData() {
		return data;
	}

	public void setData(SkinInfo data) {
		this.data = data;
	}

	public static class SkinInfo implements Serializable {

		private static final long serialVersionUID = 5559766235753905174L;
		private int status;
		private int ver;
		/**
		 * Is null, not an empty list, when the reply omits it, so check it before iterating.
		 */
		private ArrayList<String> urls;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getVer() {
			return ver;
		}

		public void setVer(int ver) {
			this.ver = ver;
		}

		public ArrayList<String> getUrls() {
			return urls;
		}

		public void setUrls(ArrayList<String> urls) {
			this.urls = urls;
		}
	}
}
