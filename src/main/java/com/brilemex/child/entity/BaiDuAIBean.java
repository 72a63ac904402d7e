/*
 * Pairs a styled SpannableString with a float deduction. Unlike its neighbours it is not
 * Serializable, so it cannot go where a Serializable is required.
 */
package com.brilemex.child.entity;

import android.text.SpannableString;

/**
 * 语音识别结果与原文比对：标出对错的文字和扣分比例
 */
public class BaiDuAIBean {

	private SpannableString str;
	private float negativePoints;

	public SpannableString getStr() {
		return str;
	}

	public void setStr(SpannableString str) {
		this.str = str;
	}

	public float getNegativePoints() {
		return negativePoints;
	}

	public void setNegativePoints(float negativePoints) {
		this.negativePoints = negativePoints;
	}
}
