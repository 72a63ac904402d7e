/*
 * Supplies fallback values for sharing: a fixed download page address, and a default image path
 * built on the web prefix from ConstantCode.
 */
package com.brilemex.child.model;

import android.content.Context;

import com.brilemex.child.helper.ConstantCode;

/**
 * 分享时缺省使用的链接和图片。
 */
public class ThirdPartyHelper {

    /** 应用的下载页，分享内容没有链接时使用 */
    public static String getShareDownloadUrl(Context context) {
        return "http://android.myapp.com/myapp/detail.htm?apkName=com.brilemex.child";
    }

    /** 分享内容没有图片时使用的应用图标 */
    public static String getShareDefaultImgUrl(Context context) {
        return ConstantCode.SHOP_API_PREFIX_WEB + "/images/share_default.png";
    }
}
