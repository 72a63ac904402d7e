/*
 * Carries one int, people, nested inside Data; it reads 0 both when the response set 0 and when it
 * was never set, so those two cases look the same.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultDrawVideoCompleteData extends ResultBase implements Serializable {

	private static final long serialVersionUID = -991317708281376916L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = 8489657942819783802L;
		private int people;

		public int getPeople() {
			return people;
		}

		public void setPeople(int people) {
			this.people = people;
		}
	}
}
