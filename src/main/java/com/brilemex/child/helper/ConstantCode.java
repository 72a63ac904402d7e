package com.brilemex.child.helper;

import android.content.Context;

import com.brilemex.child.sdk.Util;

/**
 * The server addresses and the few app-wide settings that the code reads.
 */
public class ConstantCode {

    /** the forum and account api: every request carries its data and api code in "r" */
    public static final String API = "http://api.kidsapp.example/api/index.php";
    /** API with the "r" key ready, for callers that append the encoded params themselves */
    public static final String BASE_URL = API + "?r=";
    /** the school api: form posts with the api code in "?api=NNNNN" */
    public static final String OpenAPI = "http://school.kidedu.example/open/mobile_api/";
    /** the shop and class api: form posts with the api code in "?api=NNNNN" */
    public static final String ShopAPI = "http://shop.kidsapp.example/mobile/open/";

    public static final String SHOP_API_PREFIX_WEB = "http://shop.kidsapp.example";
    public static final String SCHOOL_WEB_HOST_PREFIX = "http://school.example";
    public static final String SHARE_MEDIA_PREFIX = SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=extend&a=play&id=";
    public static final String SCHOOL_MSG_MANAGER_URL_PREFIX = SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=msg&type=";
    public static final String NEW_NOTIFY_MESSAGE = "http://www.kidsapp.example";

    public static final String BBS_API_HOST_PREFIX = "http://bbs.kidsapp.example";
    public static final String ATTACHMENTPIC = BBS_API_HOST_PREFIX + "/data/attachment/forum/";
    public static final String ATTACHMENTCOMMONPIC = BBS_API_HOST_PREFIX + "/data/attachment/common/";
    public static final String SHARE_BASE_URL = BBS_API_HOST_PREFIX + "/forum.php?mod=viewthread&tid=";

    /** the school's micro site, set from the school's links once they load */
    public static String SCHOOL_MICRO_NET_LINKk = null;

    /** whether the member holds a vip membership, as the last check found it */
    public static boolean ISVIP = false;

    /** test mode: the callbacks log every reply in full */
    public static boolean test = false;

    /** bit rate of compressed videos */
    public static final int BITRATE = 1024 * 1024;

    /** the market channel that this build was made for, from the manifest's UMENG_CHANNEL */
    public static String getChannelCode(Context context) {
        return Util.getMetaValue(context, "UMENG_CHANNEL");
    }
}
