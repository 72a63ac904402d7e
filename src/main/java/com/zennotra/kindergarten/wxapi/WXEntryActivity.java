/*
 * Empty subclass, so each WeChat callback behavior comes from the inherited Umeng activity.
 */
package com.zennotra.kindergarten.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
