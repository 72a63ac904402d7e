/*
 * Registers the app with the WeChat SDK each time a broadcast arrives, using the shared app ID
 * from Constants.
 */
package com.zennotra.kindergarten.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A fresh API object is built per broadcast and dropped after registering.
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
		
		api.registerApp(Constants.APP_ID);
	}
}
