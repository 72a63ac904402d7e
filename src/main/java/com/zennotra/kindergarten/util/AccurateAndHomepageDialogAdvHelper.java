package com.zennotra.kindergarten.util;

import android.content.Context;
import android.content.Intent;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.zennotra.kindergarten.HotArticleActivity;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity.MediaShowTabActivity;
import com.zennotra.kindergarten.MineForumActivity;
import com.brilemex.child.activity.ScoreRewardActivity;
import com.brilemex.child.activity.TeacherActivity;
import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.activity.mine.MessageActivity;
import com.brilemex.child.activity.mine.MineInfoActivity;
import com.brilemex.child.activity.InviteFriendActivity;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.ActivitiesOrBulletinActivity;
import com.zennotra.kindergarten.LinkListTabActivity;
import com.zennotra.kindergarten.MedicineOrMailboxActivity;
import com.zennotra.kindergarten.R;

import java.util.ArrayList;

/**
 * 类描述：对广告URL的判断监听以及处理
 * 
 * 
 */
public class AccurateAndHomepageDialogAdvHelper {

    public static final String TAG = "AccurateAndHomepageDialogAdvHelper";

    /**
     * Shared process-wide and reached only through the two static accessors; it is null until
     * setUserInfo is called.
     */
    private static UserInfo userInfo;

    /**
     * Prefix of in-app links; the host after it selects a group of screens, and the category query
     * parameter usually selects the screen within it.
     */
    public static final String CHILDEDU = "childedu://";

    /**
     * Matched with startsWith, so this prefix alone also matches https links.
     */
    public static final String HTTP = "http";
    public static final String HTTPS = "https";

    /**
     * 描述: 判断跳转的页面类型
     */
    public static void JudgeURLToNewPage(Context context, String url)
            throws IllegalArgumentException {
        Log.i(TAG, "url = %s", url);

        // Every http or https link opens a web view under the same fixed title. A null url throws
        // NullPointerException here, and a link that matches no branch below opens nothing.
        if (url.startsWith(HTTP) || url.startsWith(HTTPS)) {
            go2Web(context, "邀好友得小教币", url);
        } else if (url.startsWith(CHILDEDU)) {

            if (Utilities.getURLHostValue(url).equals("resource")) {
                // 跳转学习资源
                // 视频或音频页面
                if (!Util.isNullOrNil(Utilities.getURLParameterValue(url, "series_id"))) {
                    // A non-numeric series_id makes Integer.valueOf throw NumberFormatException,
                    // which is a subclass of the declared IllegalArgumentException.
                    int seriesId = Integer.valueOf(Utilities
                            .getURLParameterValue(url,
                                    "series_id"));
                    // 传递seriesId
                    // childedu://resource/?type=3&series_id=216
                    go2SeriesDetail(context, seriesId);
                } else if (!Util.isNullOrNil(Utilities.getURLParameterValue(url, "id"))) {
                    int resourceId = Integer.valueOf(Utilities
                            .getURLParameterValue(url, "id"));

                    // childedu://resource/?category=0&type=1&title=幼儿学讲故事&id=268
                    go2SingleAudioOrVideoResource(context, resourceId, false);
                } else if (!Util.isNullOrNil(Utilities.getURLParameterValue(url, "type"))) {
                    // In this branch typeId is read from category and childId from type; a
                    // non-numeric value in either one throws NumberFormatException.
                    int typeId = Integer.valueOf(Utilities
                            .getURLParameterValue(url, "category"));
                    String titleName = Utilities.getURLParameterValue(url, "title");
                    int childId = Integer.valueOf(Utilities
                            .getURLParameterValue(url, "type"));

                    go2SmallType(context, titleName, typeId, childId);
                } else if (!Util.isNullOrNil(Utilities.getURLParameterValue(url, "category"))) {
                    // 跳转二级页面
                    // childedu://resource/?category=3
                    int typeId = Integer.valueOf(Utilities
                            .getURLParameterValue(url, "category"));
                    String titleName = Utilities.getURLParameterValue(url, "title");

                    go2BigType(context, titleName, typeId);
                }
            } else if (Utilities.getURLHostValue(url).equals("xiuxiu")) {
                // 萌宝秀或者作品秀页面
                // 萌宝秀 childedu://xiuxiu/?category=mengbao
                // 作品秀 childedu://xiuxiu/?category=zuopin

                if (Utilities.getURLParameterValue(url, "category").equals("mengbao")) {
                    // Each show category opens MediaShowTabActivity with its own key_typeid and
                    // title, and an unrecognised category opens nothing.
                    go2MengbaoShow(context);

                } else if (Utilities.getURLParameterValue(url, "category")
                        .equals("zuopin")) {

                    go2ZuoPinshow(context);

                } else if (Utilities.getURLParameterValue(url, "category")
                        .equals("shipin")) {
                    // 视频秀
                    go2ShiPinShow(context);
                } else if (Utilities.getURLParameterValue(url, "category")
                        .equals("peiyin")) {
                    // 配音秀
                    go2PeiYinShow(context);
                } else if (Utilities.getURLParameterValue(url, "category")
                        .equals("gushi")) {
                    // 故事秀
                    go2GuShiShow(context);

                }
            } else if (Utilities.getURLHostValue(url).equals("bbs")) {
                // 跳转bbs页面
                // 热点话题 childedu://bbs/?category=hot
                // 我的社区 childedu://bbs/?category=my

                if (Utilities.getURLParameterValue(url, "category").equals("hot")) {

                    // The hot category opens ForumActivity, and my opens MineForumActivity.
                    go2Bbs(context);

                } else if (Utilities.getURLParameterValue(url, "category")
                        .equals("my")) {
                    go2Mybbs(context);
                }
            } else if (Utilities.getURLHostValue(url).equals("parent")) {
                // 邀请好友 childedu://parent/?category=invite
                // 好友消息 childedu://parent/?category=notice

                if (Utilities.getURLParameterValue(url, "category")
                        .equals("invite")) {
                    go2ParentInviteFriends(context);
                } else if (Utilities.getURLParameterValue(url, "category")
                        .equals("notice")) {

                    go2ParentGoodFriendNotice(context);
                }
            } else if (Utilities.getURLHostValue(url).equals("vip")) {
                // vip页面
                // 介绍 childedu://vip/?category=jieshao
                // 开通 childedu://vip/?category=kaitong
                // 赚取 childedu://vip/?category=zhuanqu
                // 协议 childedu://vip/?category=xieyi
                if (Utilities.getURLParameterValue(url, "category")
                        .equals("jieshao")) {
                    // The four vip categories map to the page indexes 0 to 3 that go2VipInfo
                    // passes on as vip_info_show_index.
                    go2VipInfo(context, 0);
                } else if (Utilities.getURLParameterValue(url, "category")
                        .equals("kaitong")) {
                    go2VipInfo(context, 1);
                } else if (Utilities.getURLParameterValue(url, "category")
                        .equals("zhuanqu")) {
                    go2VipInfo(context, 2);
                } else if (Utilities.getURLParameterValue(url, "category")
                        .equals("xieyi")) {
                    go2VipInfo(context, 3);
                }
            } else if (Utilities.getURLHostValue(url).equals("score")) {
                // childedu://score/?category=store
                // 兑换、商城
                // childedu://score/?category=my
                // 兑换、我的
                // childedu://score/?category=task
                // 兑换、任务列表

                if (Utilities.getURLParameterValue(url, "category").equals("modify")) {

                    // Besides the store, my and task pages listed above, modify opens the personal
                    // info screen and follow opens TeacherActivity; store, my and task become
                    // ScoreRewardActivity indexes 0, 1 and 2.
                    go2MineInfoActivity(context);

                } else if (Utilities.getURLParameterValue(url, "category").equals("follow")) {
                    go2AttentionFriend(context);

                } else if (Utilities.getURLParameterValue(url, "category").equals("store")) {

                    go2ScoreRewardActivity(context, 0);

                } else if (Utilities.getURLParameterValue(url, "category").equals("my")) {

                    go2ScoreRewardActivity(context, 1);

                } else if (Utilities.getURLParameterValue(url, "category").equals("task")) {

                    go2ScoreRewardActivity(context, 2);

                }
            }
        }
    }

    public static void setUserInfo(UserInfo userInfos) {
        // Replaces the shared value; passing null clears it.
        userInfo = userInfos;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 判断跳转的页面类型
     */
    public static boolean judgeUrl(String Adv_pop_Url) {
        if (Adv_pop_Url.startsWith(CHILDEDU)) {
            if (Utilities.getURLHostValue(Adv_pop_Url).equals("resource"))
                return true;
            if (Utilities.getURLHostValue(Adv_pop_Url).equals("xiuxiu"))
                return true;
            if (Utilities.getURLHostValue(Adv_pop_Url).equals("bbs"))
                return true;
            if (Utilities.getURLHostValue(Adv_pop_Url).equals("parent"))
                return true;
            if (Utilities.getURLHostValue(Adv_pop_Url).equals("vip"))
                return true;
            if (Utilities.getURLHostValue(Adv_pop_Url).equals("score"))
                return true;
            return false;
        } else {
            return false;
        }
    }

    /**
     * 点击Adv_pop_Url进入webView页面
     */
    private static void go2Web(Context context, String title, String Adv_pop_Url) {
        // The link is passed to UIUtil.openWebView unchanged, together with the caller's title.
        UIUtil.openWebView(context, title,
                Adv_pop_Url);
    }

    private static void go2BigType(Context context, String titleName, int typeId) {
        Intent intent = new Intent(context,
                LinkListTabActivity.class);
        intent.putExtra("title", titleName);
        intent.putExtra("school_links_type_ids", typeId);
        // Passes the result of Util.isKindergarten for the calling context to the list screen.
        intent.putExtra("is_from_kindergarten",
                Util.isKindergarten(context));
        intent.putExtra("key_show_title_back_btn", true);
        context.startActivity(intent);
    }

    private static void go2SmallType(Context context, String titleName, int typeId,
                                     int childId) {
        Intent intent = new Intent(context,
                LinkListTabActivity.class);
        intent.putExtra("title", titleName);
        intent.putExtra("school_links_type_ids", typeId);
        intent.putExtra("is_from_kindergarten",
                Util.isKindergarten(context));
        intent.putExtra("key_show_title_back_btn", true);
        // This is the go2BigType intent plus school_sub_links_type_pos, which carries the link's
        // type parameter.
        intent.putExtra("school_sub_links_type_pos", childId);

        context.startActivity(intent);
    }

    /**
     * @param context
     * @param seriesId
     */
    private static void go2SeriesDetail(Context context, int seriesId) {
        Intent intent = new Intent(context,
                MediaSeriesDetailActivity.class);
        intent.putExtra("series_id", seriesId);
        context.startActivity(intent);
    }

    /**
     * 播放单个视频或音频资源
     *
     * @param mActivity
     * @param resourceId
     * @param is_audio
     */
    private static void go2SingleAudioOrVideoResource(Context mActivity, int resourceId, boolean is_audio) {
        // Builds a one-item playlist whose entry has only its media id and audio flag set; every
        // caller here passes false, so the flag is 0.
        ArrayList<ResultSchoolMediaInfo.Data> mAudio_videoList = new ArrayList<ResultSchoolMediaInfo.Data>();

        ResultSchoolMediaInfo.Data tempResult = new ResultSchoolMediaInfo.Data();
        tempResult.setMedia_id(resourceId);
        if (is_audio) {
            tempResult.setIs_audio(1);
        } else {
            tempResult.setIs_audio(0);
        }


        mAudio_videoList.add(tempResult);

        // The list is given to the MediaApplication instance with play position 0, and the same 0
        // goes into key_is_play_pos, so playback starts on this single item.
        MediaApplication.getInstance(mActivity).setMediaListAndPlayPos(mAudio_videoList, 0);
        Intent it1 = new Intent(mActivity, MediaPlayerActivity.class);
        it1.putExtra("key_is_play_pos", 0);
        it1.putExtra("key_is_play_new", true);
        it1.putExtra("school_links_type_ids", 0);
        it1.putExtra("is_from_learn_resource", true);
        mActivity.startActivity(it1);
    }

    /**
     * 萌宝秀
     *
     * @param mActivity
     */
    private static void go2MengbaoShow(Context mActivity) {
        Intent intent = new Intent(mActivity,
                MediaShowTabActivity.class);

        // The five show methods differ only in this key_typeid value and in the title string
        // resource.
        intent.putExtra("key_typeid", 4);
        intent.putExtra("title", mActivity.getResources().getString(
                R.string.mengbao_show));
        mActivity.startActivity(intent);
    }

    /**
     * 作品秀
     *
     * @param mActivity
     */
    private static void go2ZuoPinshow(Context mActivity) {
        Intent intent = new Intent(mActivity,
                MediaShowTabActivity.class);
        // 作品秀
        intent.putExtra("key_typeid", 3);
        intent.putExtra("title", mActivity.getResources().getString(
                R.string.works_show));
        mActivity.startActivity(intent);
    }

    /**
     * 视频秀
     *
     * @param mActivity
     */
    private static void go2ShiPinShow(Context mActivity) {
        Intent intent = new Intent(mActivity,
                MediaShowTabActivity.class);
        intent.putExtra("key_typeid", 1);
        intent.putExtra("title", mActivity.getResources().getString(
                R.string.video_show));
        mActivity.startActivity(intent);
    }

    /**
     * 配音秀
     *
     * @param mActivity
     */
    private static void go2PeiYinShow(Context mActivity) {
        Intent intent = new Intent(mActivity,
                MediaShowTabActivity.class);
        intent.putExtra("key_typeid", 33);
        intent.putExtra("title", mActivity.getResources().getString(
                R.string.draw_books_story_show));
        mActivity.startActivity(intent);
    }

    /**
     * 故事秀
     *
     * @param mActivity
     */
    private static void go2GuShiShow(Context mActivity) {
        Intent intent = new Intent(mActivity,
                MediaShowTabActivity.class);
        intent.putExtra("key_typeid", 2);
        intent.putExtra("title", mActivity.getResources().getString(
                R.string.story_show));
        mActivity.startActivity(intent);
    }

    /**
     * 进入bbs热门话题
     *
     * @param mActivity
     */
    private static void go2Bbs(Context mActivity) {
        mActivity.startActivity(new Intent(mActivity,
                ForumActivity.class));
    }

    /**
     * 进入我的社区
     *
     * @param mActivity
     */
    private static void go2Mybbs(Context mActivity) {
        Intent intent = new Intent(mActivity, MineForumActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 邀请好友
     *
     * @param mActivity
     */
    private static void go2ParentInviteFriends(Context mActivity) {
        mActivity.startActivity(new Intent(
                mActivity, InviteFriendActivity.class));
    }

    /**
     * 亲友提醒
     *
     * @param mActivity
     */
    private static void go2ParentGoodFriendNotice(Context mActivity) {
        Intent i = new Intent(
                mActivity, MessageActivity.class);
        mActivity.startActivity(i);
    }

    /**
     * VIP相关界面 0-介绍 1-开通 2-能赚取小币 3-协议
     *
     * @param id
     */
    private static void go2VipInfo(Context mActivity, int id) {
        Intent intent = new Intent(mActivity,
                VipMemberActivity.class);
        // Sends the VIP info held by ConstantInfo together with the page index chosen by the link.
        intent.putExtra("item", ConstantInfo.getInstance().getmVipInfo());
        intent.putExtra("vip_info_show_index", id);
        mActivity.startActivity(intent);
    }

    /**
     * 跳转到个人资料设置界面
     *
     * @param mActivity
     */
    private static void go2MineInfoActivity(Context mActivity) {
        mActivity.startActivity(new Intent(mActivity,
                MineInfoActivity.class));
    }

    // 关注好友
    private static void go2AttentionFriend(Context mActivity) {

        Intent attention_in = new Intent(mActivity,
                TeacherActivity.class);
        mActivity.startActivity(attention_in);
    }

    // 积分--兑换商城模块
    private static void go2ScoreRewardActivity(Context mActivity, int id) {
        Intent mScoreIntent = new Intent(
                mActivity, ScoreRewardActivity.class);
        // Reuses the vip_info_show_index key to choose the ScoreRewardActivity page: 0 for store,
        // 1 for my, 2 for task.
        mScoreIntent.putExtra("vip_info_show_index", id);
        mActivity.startActivity(mScoreIntent);
    }

    // 微应用 微站
    private static void go2Micro_site(Context context) {

        reportOperate(10003, 13, 0, 0);
    }

    // 微应用 安康家园

    private static void go2aAccess_safety() {

        reportOperate(10002, 9, 0, 0);
    }

    // 微应用 班级圈

    private static void go2Class_circle() {

        reportOperate(10002, 1, 0, 0);
    }

    // 微应用 校园通知

    private static void go2School_notice(Context mActivity) {
        // Records the operation before opening the bulletin list with msg_type 15 and the
        // school_bulletin title.
        reportOperate(10003, 14, 0, 0);
        Intent intent = new Intent(
                mActivity, ActivitiesOrBulletinActivity.class);
        intent.putExtra("msg_type", 15);// 校园公告
        intent.putExtra("title", mActivity.getResources().getString(
                R.string.school_bulletin));
        mActivity.startActivity(intent);

    }

    // 微应用 班级活动

    private static void go2School_activity(Context mActivity) {
        reportOperate(10003, 15, 0, 0);
        Intent intent = new Intent(mActivity,
                ActivitiesOrBulletinActivity.class);
        intent.putExtra("msg_type", 17);// 幼儿活动
        intent.putExtra("title", mActivity.getResources().getString(
                R.string.activities));
        mActivity.startActivity(intent);
    }

    // 微应用 班级相册
    private static void go2Class_photo() {

        reportOperate(10002, 4, 0, 0);
    }

    // 微应用 班级通知

    private static void go2Class_notice() {

        reportOperate(10003, 1, 0, 0);
    }

    // 微应用 每周食谱

    private static void go2Week_recipes(Context mActivity) {
        reportOperate(10003, 12, 0, 0);
        // Appends the recipe path to ConstantCode.SHOP_API_PREFIX_WEB and opens the result in a
        // web view with an empty title.
        String url = ConstantCode.SHOP_API_PREFIX_WEB
                + "/mobile/school_msg.php?act=recipe";
        UIUtil.openWebView(mActivity, "", url);
    }

    // 微应用 和老师视频

    private static void go2Teacher_online(Context mActivity) {
        reportOperate(10003, 18, 0, 0);
        Intent i_TV = new Intent(
                mActivity, MedicineOrMailboxActivity.class);
        // Reuses MedicineOrMailboxActivity, marked by is_teacher_online true alongside msg_type
        // 25.
        i_TV.putExtra("msg_type", 25);
        i_TV.putExtra("title", mActivity.getResources().getString(
                R.string.teacher_online));
        i_TV.putExtra("is_teacher_online", true);
        mActivity.startActivity(i_TV);
    }

    // 微应用 喂药

    private static void go2Medicine(Context mActivity) {
        reportOperate(10003, 17, 0, 0);
        Intent i = new Intent(mActivity,
                MedicineOrMailboxActivity.class);
        i.putExtra("msg_type", 19);// 喂药通知
        i.putExtra("title", mActivity.getResources().getString(
                R.string.eat_medicine));
        mActivity.startActivity(i);

    }

    // 微应用 推荐

    private static void go2Recommend() {

        reportOperate(10003, 3, 0, 0);
    }

    // 微应用 育儿文章

    private static void go2Children_article(Context mActivity) {
        reportOperate(10003, 4, 0, 0);
        Intent i = new Intent(
                mActivity, HotArticleActivity.class);
        i.putExtra("is_from_kindergarten", true);
        i.putExtra("title", mActivity.getResources().getString(
                R.string.parenting_article));
        mActivity.startActivity(i);
    }

    // 微应用 育儿任务
    private static void go2Children_task() {
        reportOperate(10003, 5, 0, 0);
    }

    // 微应用 园长信箱

    private static void go2Director_box(Context mActivity) {
        reportOperate(10003, 16, 0, 0);
        Intent j = new Intent(
                mActivity, MedicineOrMailboxActivity.class);
        j.putExtra("msg_type", 18);// 园长信箱
        j.putExtra("title", mActivity.getResources().getString(
                R.string.master_mailbox));
        mActivity.startActivity(j);
    }

    /**
     * 上报操作到服务器
     */
    private static void reportOperate(int function, int operate, int type,
                                      int fun) {
        // Adds the function, operate and fun codes to the app's report map, then asks the app to
        // report to the server with type. The third parameter is type, not fun, so callers must
        // keep the order function, operate, type, fun; every call in this class passes 0 for both.
        ApplicationHolder.getInstance().getIApp()
                .addOrUpdateToReportMap(function, operate, fun);
        ApplicationHolder.getInstance().getIApp()
                .reportToServer(type);
    }

}
