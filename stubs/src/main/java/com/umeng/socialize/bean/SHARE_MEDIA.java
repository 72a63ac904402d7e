/*
 * Stand-in for the umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA (umeng is not served by
 * any registry): the platforms that the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ,
    QZONE
}
