package com.brilemex.child.helper;

import android.content.Context;
import android.content.Intent;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity.MediaShowTabActivity;
import com.brilemex.child.activity.ScoreRewardActivity;
import com.brilemex.child.activity.TeacherActivity;
import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.activity.mine.MessageActivity;
import com.brilemex.child.activity.mine.MineInfoActivity;
import com.brilemex.child.activity.InviteFriendActivity;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.LinkListTabActivity;
import com.zennotra.kindergarten.MineForumActivity;

import java.util.ArrayList;

/** 广告相关处理 */
public class AccurateAndHomepageDialogAdvHelper {
	public final static String TAG = "AccurateAndHomepageDialogAdvHelper";
	public final static String HTTPS = "https";
	public final static String HTTP = "http";
	public final static String CHILDEDU = "childedu://";
	private static UserInfo userInfo;

	/**
	 * url must be non-null because startsWith is called on it. Integer.valueOf throws
	 * NumberFormatException on a non-numeric id, which is a subclass of the declared
	 * IllegalArgumentException.
	 */
	public static void JudgeURLToNewPage(Context context, String url) throws IllegalArgumentException {
		Log.i(TAG, "url = %s", url);
		// Any URL beginning with "http", which includes https, goes to the web view with the same
		// fixed title.
		if (url.startsWith(HTTP) || url.startsWith(HTTPS)) {//代表跳转网页
			go2Web(context, "邀好友得小教币", url);
		} else if (url.startsWith(CHILDEDU)) {//代表跳转相关模块
			if (Utilities.getURLHostValue(url).equals("resource")) {//跳转到课堂(学习资源)
				if (!Util.isNullOrNil(Utilities.getURLParameterValue(url, "series_id"))) {//系列音视频
					int series_id = Integer.valueOf(Utilities.getURLParameterValue(url, "series_id"));
					go2SeriesDetail(context, series_id);
				} else if (!Util.isNullOrNil(Utilities.getURLParameterValue(url, "id"))) {//跳转到单个音频或视频
					int resource_id = Integer.valueOf(Utilities.getURLParameterValue(url, "id"));
					// is_audio is always false here, so a single resource is queued with an audio
					// flag of 0.
					go2SingleAudioOrVideoResource(context, resource_id, false);
				} else if (!Util.isNullOrNil(Utilities.getURLParameterValue(url, "type"))) {//小类型跳转
					int big_type_id = Integer.valueOf(Utilities.getURLParameterValue(url, "category"));
					String title = Utilities.getURLParameterValue(url, "title");
					int small_type_id = Integer.valueOf(Utilities.getURLParameterValue(url, "type"));
					go2SmallType(context, title, big_type_id, small_type_id);
				} else if (!Util.isNullOrNil(Utilities.getURLParameterValue(url, "category"))) {//大类型跳转
					int big_type_id = Integer.valueOf(Utilities.getURLParameterValue(url, "category"));
					String title = Utilities.getURLParameterValue(url, "title");
					go2BigType(context, title, big_type_id);

				}
			} else if (Utilities.getURLHostValue(url).equals("xiuxiu")) {//跳转到秀秀
				// Each show category opens the same tab activity, differing only in its key_typeid
				// and title string.
				if (Utilities.getURLParameterValue(url, "category").equals("mengbao")) {//萌宝秀
					go2MengbaoShow(context);
				} else if (Utilities.getURLParameterValue(url, "category").equals("zuopin")) {//作品秀
					go2ZuoPinshow(context);
				} else if (Utilities.getURLParameterValue(url, "category").equals("shipin")) {//视频秀
					go2ShiPinShow(context);
				} else if (Utilities.getURLParameterValue(url, "category").equals("peiyin")) {//配音秀
					go2PeiYinShow(context);
				} else if (Utilities.getURLParameterValue(url, "category").equals("gushi")) {//故事秀
					go2GuShiShow(context);
				}
			} else if (Utilities.getURLHostValue(url).equals("bbs")) {//跳转到论坛
				if (Utilities.getURLParameterValue(url, "category").equals("hot")) {//热帖
					go2Bbs(context);
				} else if (Utilities.getURLParameterValue(url, "category").equals("my")) {//我的
					go2Mybbs(context);
				}
			}
			else if (Utilities.getURLHostValue(url).equals("parent")) {//跳转到家长
				if (Utilities.getURLParameterValue(url, "category").equals("invite")) {//邀请好友
					go2ParentInviteFriends(context);
				} else if (Utilities.getURLParameterValue(url, "category").equals("notice")) {//关注好友通知
					go2ParentGoodFriendNotice(context);
				}
			} else if (Utilities.getURLHostValue(url).equals("vip")) {//跳转到vip
				if (Utilities.getURLParameterValue(url, "category").equals("jieshao")) {//介绍
					// The VIP categories select the tab index the VIP screen opens on: jieshao 0,
					// kaitong 1, zhuanqu 2, xieyi 3.
					go2VipInfo(context,0);
				} else if (Utilities.getURLParameterValue(url, "category").equals("kaitong")) {//开通
					go2VipInfo(context,1);
				} else if (Utilities.getURLParameterValue(url, "category").equals("zhuanqu")) {//专区
					go2VipInfo(context,2);
				} else if (Utilities.getURLParameterValue(url, "category").equals("xieyi")) {//服务协议
					go2VipInfo(context,3);
				}
			} else if (Utilities.getURLHostValue(url).equals("score")) {//跳转到教币
				// Score categories either open a standalone screen or choose a page of the reward
				// screen: store 0, my 1, task 2.
				if (Utilities.getURLParameterValue(url, "category").equals("modify")) {//修改资料自动跳转
					go2MineInfoActivity(context);
				} else if (Utilities.getURLParameterValue(url, "category").equals("follow")) {//关注好友自动跳转
					go2AttentionFriend(context);
				} else if (Utilities.getURLParameterValue(url, "category").equals("store")) {//跳到教币商店
					go2ScoreRewardActivity(context, 0);
				} else if (Utilities.getURLParameterValue(url, "category").equals("my")) {//跳到我的教币
					go2ScoreRewardActivity(context, 1);
				} else if (Utilities.getURLParameterValue(url, "category").equals("task")) {//跳到获得教币任务
					go2ScoreRewardActivity(context, 2);
				}
			}
		}
	}


	/**
	 * Static, so one value is shared by every caller until it is replaced; nothing in this class
	 * reads it besides the getter.
	 */
	public static void setUserInfo(UserInfo userInfo) {
		AccurateAndHomepageDialogAdvHelper.userInfo = userInfo;
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static boolean judgeUrl(String url) {
		return url.startsWith(CHILDEDU)&&(Utilities.getURLHostValue(url).equals("resource")||Utilities.getURLHostValue(url).equals("xiuxiu")||Utilities.getURLHostValue(url).equals("bbs")||Utilities.getURLHostValue(url).equals("parent")||Utilities.getURLHostValue(url).equals("vip")||Utilities.getURLHostValue(url).equals("score"));
	}


	private static void go2Web(Context context, String title, String url) {
		UIUtil.openWebView(context, title, url);
	}

	private static void go2BigType(Context context, String title, int big_type_id) {
		// Opens the link list for one big type. is_from_kindergarten is taken from
		// Util.isKindergarten, and the title bar back button is turned on.
		Intent intent = new Intent(context, LinkListTabActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("school_links_type_ids", big_type_id);
		intent.putExtra("is_from_kindergarten", Util.isKindergarten(context));
		intent.putExtra("key_show_title_back_btn", true);
		context.startActivity(intent);
	}

	private static void go2SmallType(Context context, String title, int big_type_id, int small_type_id) {
		Intent intent = new Intent(context, LinkListTabActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("school_links_type_ids", big_type_id);
		intent.putExtra("is_from_kindergarten", Util.isKindergarten(context));
		intent.putExtra("key_show_title_back_btn", true);
		// Same extras as go2BigType, plus the small type id, which is passed as the sub-tab
		// position.
		intent.putExtra("school_sub_links_type_pos", small_type_id);
		context.startActivity(intent);
	}

	private static void go2SeriesDetail(Context context, int series_id) {
		Intent seriesDetailIntent = new Intent(context, MediaSeriesDetailActivity.class);
		seriesDetailIntent.putExtra("series_id", series_id);
		context.startActivity(seriesDetailIntent);
	}

	private static void go2SingleAudioOrVideoResource(Context mActivity, int resource_id, boolean is_audio) {
		// Builds a one-item playlist holding only the media id and the audio flag. The list is
		// registered with MediaApplication at position 0 before the player starts, and the Intent
		// carries the same position.
		ArrayList<ResultSchoolMediaInfo.Data> playList = new ArrayList<ResultSchoolMediaInfo.Data>();
		ResultSchoolMediaInfo.Data mediaData = new ResultSchoolMediaInfo.Data();
		mediaData.setMedia_id(resource_id);
		if (is_audio) {
			mediaData.setIs_audio(1);
		} else {
			mediaData.setIs_audio(0);
		}
		playList.add(mediaData);

		int playPos = 0;
		MediaApplication.getInstance(mActivity).setMediaListAndPlayPos(playList, playPos);
		Intent playIntent = new Intent(mActivity, MediaPlayerActivity.class);
		playIntent.putExtra("key_is_play_pos", playPos);
		playIntent.putExtra("key_is_play_new", true);
		playIntent.putExtra("school_links_type_ids", 0);
		playIntent.putExtra("is_from_learn_resource", true);
		mActivity.startActivity(playIntent);
	}
	
	private static void go2MengbaoShow(Context mActivity) {
		Intent intent = new Intent(mActivity, MediaShowTabActivity.class);
		// key_typeid tells MediaShowTabActivity which show to list; here it is 4, with the mengbao
		// show title.
		intent.putExtra("key_typeid", 4);
		intent.putExtra("title", mActivity.getResources().getString(R.string.mengbao_show));
		mActivity.startActivity(intent);
	}
	
	private static void go2ZuoPinshow(Context mActivity) {
		Intent intent = new Intent(mActivity, MediaShowTabActivity.class);
		intent.putExtra("key_typeid", 3);
		intent.putExtra("title", mActivity.getResources().getString(R.string.works_show));
		mActivity.startActivity(intent);
	}
	
	private static void go2ShiPinShow(Context mActivity) {
		Intent intent = new Intent(mActivity, MediaShowTabActivity.class);
		intent.putExtra("key_typeid", 1);
		intent.putExtra("title", mActivity.getResources().getString(R.string.video_show));
		mActivity.startActivity(intent);
	}
	
	private static void go2PeiYinShow(Context mActivity) {
		Intent intent = new Intent(mActivity, MediaShowTabActivity.class);
		// The peiyin category uses type id 33 with the draw books story title.
		intent.putExtra("key_typeid", 33);
		intent.putExtra("title", mActivity.getResources().getString(R.string.draw_books_story_show));
		mActivity.startActivity(intent);
	}
	
	private static void go2GuShiShow(Context mActivity) {
		Intent intent = new Intent(mActivity, MediaShowTabActivity.class);
		intent.putExtra("key_typeid", 2);
		intent.putExtra("title", mActivity.getResources().getString(R.string.story_show));
		mActivity.startActivity(intent);
	}
	
	private static void go2Bbs(Context mActivity) {
		Intent intent = new Intent(mActivity,ForumActivity.class);
		mActivity.startActivity(intent);
	}
	
	private static void go2Mybbs(Context mActivity) {
		Intent intent = new Intent(mActivity,MineForumActivity.class);
		mActivity.startActivity(intent);
	}
	
	private static void go2ParentInviteFriends(Context mActivity) {
		Intent intent = new Intent(mActivity,InviteFriendActivity.class);
		mActivity.startActivity(intent);
	}
	
	private static void go2ParentGoodFriendNotice(Context mActivity) {
		Intent i = new Intent(mActivity, MessageActivity.class);
		mActivity.startActivity(i);
	}
	
	private static void go2VipInfo(Context mActivity,int vipType) {
		Intent intent = new Intent(mActivity,VipMemberActivity.class);
		// Passes the global VIP info from ConstantInfo with the tab index taken from the URL
		// category.
		intent.putExtra("item", ConstantInfo.getInstance().getmVipInfo());
		intent.putExtra("vip_info_show_index", vipType);
		mActivity.startActivity(intent);
	}
	
	private static void go2Micro_site(Context context) {}
	
	private static void go2aAccess_safety() {}
	
	private static void go2Class_circle() {}
	
	private static void go2School_notice(Context mActivity) {}
	
	private static void reportOperate(int funtype, int op, int timeCount, int type) {
		ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(funtype, op, type);
		ApplicationHolder.getInstance().getIApp().reportToServer(timeCount);
	}

	private static void go2MineInfoActivity(Context mActivity) {
		mActivity.startActivity(new Intent(mActivity, MineInfoActivity.class));
	}
	
	private static void go2AttentionFriend(Context mActivity) {
		mActivity.startActivity(new Intent(mActivity, TeacherActivity.class));
	}
	
	private static void go2ScoreRewardActivity(Context mActivity, int page) {
		Intent intent = new Intent(mActivity, ScoreRewardActivity.class);
		// ScoreRewardActivity reads its page from the same extra key the VIP screen uses for its
		// tab index.
		intent.putExtra("vip_info_show_index", page);
		mActivity.startActivity(intent);
	}
}
