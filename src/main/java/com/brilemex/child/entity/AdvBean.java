/*
 * One entry of an ad request: the ad type, the placement id and how many ads to fetch, stored as
 * given with no checks.
 */
package com.brilemex.child.entity;

/**
 * 广告请求的一项：广告类型(image/video)、广告位和条数
 */
public class AdvBean {

	private String type;
	private String position_id;
	private int count;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPosition_id() {
		return position_id;
	}

	public void setPosition_id(String position_id) {
		this.position_id = position_id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}


	public AdvBean() {
	}

	/**
	 * Sets all three fields at once; the no-argument constructor leaves them null and 0.
	 */
	public AdvBean(String type, String position_id, int count) {
		this.type = type;
		this.position_id = position_id;
		this.count = count;
	}
}
