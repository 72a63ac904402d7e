/*
 * Holds the WeChat app ID used when creating and registering the API.
 */
package com.zennotra.kindergarten.wxapi;

public class Constants {
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
