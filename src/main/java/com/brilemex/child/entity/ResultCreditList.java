/*
 * Wraps a list of Credit entries one level down, inside an Inf object, so callers read
 * getInf().getCreditList() and must handle a null Inf before they reach the list.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultCreditList extends ResultBase implements Serializable {

	private static final long serialVersionUID = -5366950846443810497L;
	private Inf inf;

	public Inf getInf() {
		return inf;
	}

	public void setInf(Inf inf) {
		this.inf = inf;
	}

	public static class Inf implements Serializable {

		private static final long serialVersionUID = -3141378225663291043L;
		private List<Credit> creditList;

		public List<Credit> getCreditList() {
			return creditList;
		}

		public void setCreditList(List<Credit> creditList) {
			this.creditList = creditList;
		}
	}
}
