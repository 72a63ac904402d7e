/*
 * Groups forum categories: inf lists one AllForumThreadClass per fid, and each holds the
 * ResultThreadClass.ForumThreadClass items under it.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 全部论坛分类
 */
public class ResultAllThreadClass extends ResultBase implements Serializable {

	private static final long serialVersionUID = -63789097333210980L;
	/**
	 * Named inf rather than data as in most replies here, so the getter is getInf.
	 */
	private List<AllForumThreadClass> inf;

	public List<AllForumThreadClass> getInf() {
		return inf;
	}

	public void setInf(List<AllForumThreadClass> inf) {
		this.inf = inf;
	}

	public static class AllForumThreadClass implements Serializable {

		private static final long serialVersionUID = -2002108888143686483L;
		/**
		 * fid is a String, so compare it with equals, not ==.
		 */
		private String fid;
		private String title;
		private List<ResultThreadClass.ForumThreadClass> data;

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public List<ResultThreadClass.ForumThreadClass> getData() {
			return data;
		}

		public void setData(List<ResultThreadClass.ForumThreadClass> data) {
			this.data = data;
		}
	}
}
