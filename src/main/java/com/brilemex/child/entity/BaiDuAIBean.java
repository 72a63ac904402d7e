package com.brilemex.child.entity;

/**
 * 语音识别结果与原文比对：显示的文字和扣分比例
 */
public class BaiDuAIBean {

	private String str;
	private float negativePoints;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public float getNegativePoints() {
		return negativePoints;
	}

	public void setNegativePoints(float negativePoints) {
		this.negativePoints = negativePoints;
	}
}
