/*
 * Declares only a serialVersionUID, so its content is whatever ResultBase defines.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 园所首页功能项
 */
public class ResultKindergartenHomePagerFunctionItemInfo extends ResultBase implements Serializable {

	private static final long serialVersionUID = -4860957131831535173L;
}
