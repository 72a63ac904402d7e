/*
 * Keeps data as an untyped Map, so callers read values by key and cast them, and a wrong cast
 * throws ClassCastException.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.Map;

public class ResultInviteFriendInfo extends ResultBase implements Serializable {

	private static final long serialVersionUID = 4884178103487231956L;
	private Map<String, Object> data;

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}
