/*
 * Shows the detail page for one image-show item passed in by intent: the picture, its labelled
 * info lines (title, child, school, teacher, intro), a grid summarising gifts by type, the upvote
 * names and the comment list. It also handles upvote, comment, reply, delete, share and collect
 * actions. onCreate reads the intent and, only when an item arrived, binds views and wires
 * listeners. initView then starts two loads, getData for the item detail and getGiftData for
 * gifts; each draws from the shared ACache first when allowed, then from the network. The upvote
 * and comment lists travel as view tags on mPraiseTv and mSubmitBtn, so every local change
 * rewrites those tags and drops the cached detail. Results from the gift and options screens come
 * back through onActivityResult.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultGiftInfo;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultMediaCollectionList.MediaCollectionInfo;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片秀详情
 */
public class ImageShowDetailActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.ImageShowDetailActivity";
	/**
	 * The message id is appended to this prefix to key the cached item detail; a network success
	 * stores the entry for 15 * 60 = 900 seconds, and a successful upvote or comment removes it.
	 */
	private static final String CACHE_KEY = "cache_key_media_data_in_media_show_"; // 缓存，15分钟
	/**
	 * The message id is appended to key the cached gift info, stored for 3 * 60 = 180 seconds on
	 * each network success.
	 */
	private static final String CACHE_KEY_GIFT_INFO = "cache_key_media_show_gift_info_"; // 缓存，3分钟
	/**
	 * Also caps the names in the short upvote line, so six upvoters show four names plus a total
	 * until the full dialog is opened.
	 */
	private static final int MAX_COMMENT_COUNT_AT_ONCE = 4; // 一次最多显示4条评论信息
	/**
	 * Checked in onActivityResult so that returning from SendGiftActivity with RESULT_OK reloads
	 * gifts with the cache bypassed.
	 */
	private static final int REQUEST_CODE_SEND_GIFT = 1234; // 送礼requestCode
	private Context mContext;
	/**
	 * Deserialized from the "item" extra. updateUIByData overwrites its title, content and image
	 * url with server values, and its message id keys both caches and every API call.
	 */
	private ResultMediaShow.Medias mMedia; // 媒体信息
	private ImageView mImageIv; // 图片
	private ImageView mAvatarIv;
	private TextView mAvatarTitleTv, mAvatarDescTv;
	private TextView mDateInfoTv; // 时间
	private TextView mShareTv; // 转发
	private TextView mPraiseTv; // 赞
	private TextView mPraiseInfoTv; // 赞列表
	private LinearLayout mPraiseAndCommentLL; // 赞以及评论的整体布局，当两者都没时隐藏
	private LinearLayout mCommentLL; // 评论列表
	private LinearLayout mInputCommentLL; // 评论区域
	private EditText mInputCommentEt;
	private View selectEmojiView;
	private Button mSubmitBtn;
	private ImageView mCommentFaceIv;
	private String mUserId; // 用户id
	private String mNickname; // 昵称
	private String mTitle; // 标题
	private TextView mTipTv; // 提示查看更多信息，或者收回评论的文本控件
	private TextView mAuthorTv; // 孩子的姓名
	private TextView mSchoolTv; // 学校名
	private TextView mTeacherTv; // 老师名
	private TextView mSenderTv; // 发送者名
	/**
	 * Read from "key_typeid" with a default of 3. Only 3 and 4 fill the title and intro lines, and
	 * they also pick the share-title prefix.
	 */
	private int mTypeId; // mediashow的类型
	private String mReplyName; // 要回复人的姓名
	/**
	 * Set by tapping another user's comment row and cleared by every tap on the comment button;
	 * while it is true, submitting prefixes the text with the reply target.
	 */
	private boolean mIsReplyToSomeone; // 是否正在回复某人
	/**
	 * Holds the list most recently drawn, which the upvote-summary tap reads to build the
	 * full-list dialog.
	 */
	private List<UpvoteUser> mUpvoteUserList; // 赞列表（供显示数据到UI用）
	/**
	 * Flipped by taps on mTipTv and passed as isShowAll on every redraw, so local upvotes and
	 * comments keep the current expanded or collapsed state.
	 */
	private boolean mIsStretch = false; // 是否展开查看全部评论
	private ScrollView mRootScrollView; // 根滚动控件
	/**
	 * Taken from the detail response; the share screen receives it as both the image and the link.
	 */
	private String mShareUrl;

	/**
	 * Both helpers are created lazily on the first emoji-icon tap; the listener writes the chosen
	 * faces into mInputCommentEt.
	 */
	private SelectFaceHelper mFaceHelper;
	private SelectFaceHelper.OnFaceOperateListenerImpl mOnFaceOperateListener;

	/**
	 * Holds one row per gift type that has givers; it is emptied and rebuilt on each gift result.
	 */
	private GridLayout mGiftGL;

	/**
	 * Shared click handler for the gift rows. It reads the clicked row's complete giver list from
	 * its tag and lists every giver in a dialog.
	 */
	private View.OnClickListener mShowListener;
	/**
	 * Handles taps on the comment rows built in updateCommentUIByData; each row carries its
	 * CommentInfo under tag_item.
	 */
	private View.OnClickListener mCommentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null && v.getTag(R.id.tag_item) != null) {
				CommentInfo item = (CommentInfo)v.getTag(R.id.tag_item);
				if (item != null) {
					RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
					// The logged-in uid is parsed to an int and compared with the comment's author
					// id. A tap on one's own comment returns, and so does any tap when no member
					// info is stored.
					if (regInfo == null || Util.getInt(Util.nullAsNil(regInfo.uid)) == item.getUser_id()) {// 过滤自己点击
						return;
					}
					// The stored name is later used both in the hint and in the "回复name:" prefix
					// that submit adds, so hint and sent text match.
					mReplyName = Util.nullAsNil(item.getNick_name()); // 设置要回复人的姓名
					mInputCommentLL.setVisibility(View.VISIBLE); // 显示评论区
					mInputCommentEt.setHint("回复" + Util.nullAsNil(mReplyName) + ":");
					mIsReplyToSomeone = true;

					// The 150 ms delay lets the newly shown input area lay out before the scroll
					// view jumps to its bottom.
					MyHandlerThread.postToMainThreadDelayed(new Runnable() {
						@Override
						public void run() { // 作用是弹出键盘后，将评论区域移入可视范围内
							if (mRootScrollView != null && !isFinishing()) {
								mRootScrollView.fullScroll(ScrollView.FOCUS_DOWN); // 滚动至最底部
							}
						}
					}, 150L);
				}
			}
		}
	};

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_image_show_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The right header button reaches onClick under header_common_right_btn and opens the
		// options screen.
		setHeaderRightButton(R.string.more, 0, this);
		getIntentValues();
		// Without an item, no views are bound and no listeners are set; every later method reads
		// mMedia without a null check.
		if(mMedia != null) {
			initView();
			addListener();
		}
	}

	private void getIntentValues() {
		// The cast fails with a ClassCastException if "item" holds another Serializable type.
		mMedia = (ResultMediaShow.Medias)getIntent().getSerializableExtra("item");
		mTypeId = getIntent().getIntExtra("key_typeid", 3);
	}

	/**
	 * Resolves the current user, binds the views, shows delete only for the user's own item,
	 * prepares the gift dialog listener and then starts both loads.
	 */
	private void initView() {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		// regInfo is dereferenced with no null check, so stored member info is required here.
		mUserId = regInfo.uid;
		try {
			// The nickname falls back in order: the "nickname" key of the stored account JSON,
			// then regInfo.nickname, then regInfo.username. A JSON parse failure only skips the
			// first step.
			JSONObject jo = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext));
			mNickname = jo.getString("nickname");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Util.isNullOrNil(mNickname)) {
			mNickname = regInfo.nickname;
		}
		if (Util.isNullOrNil(mNickname)) {
			mNickname = regInfo.username;
		}

		mImageIv = (ImageView)findViewById(R.id.image_show_detail_iv);
		mAvatarIv = (ImageView)findViewById(R.id.media_show_detail_avatar_iv);
		mAvatarTitleTv = (TextView)findViewById(R.id.media_show_detail_avatar_title_tv);
		mAvatarDescTv = (TextView)findViewById(R.id.media_show_detail_avatar_desc_tv);
		mDateInfoTv = (TextView)findViewById(R.id.media_show_detail_dateinfo_tv);
		mShareTv = (TextView)findViewById(R.id.media_show_detail_share_tv);
		mPraiseTv = (TextView)findViewById(R.id.media_show_detail_praise_tv);
		mPraiseInfoTv = (TextView)findViewById(R.id.media_show_detail_praise_info_tv);
		mPraiseAndCommentLL = (LinearLayout)findViewById(R.id.media_show_detail_praise_and_comment_ll);
		mCommentLL = (LinearLayout)findViewById(R.id.media_show_detail_comment_info_ll);
		mInputCommentLL = (LinearLayout)findViewById(R.id.media_show_detail_input_comment_ll);
		mInputCommentEt = (EditText)findViewById(R.id.media_show_detail_input_comment_et);
		mSubmitBtn = (Button)findViewById(R.id.media_show_detail_input_comment_btn);
		mTipTv = (TextView)findViewById(R.id.media_show_detail_tip_tv);
		// Setting the flags replaces the paint's existing flags rather than adding to them.
		mTipTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下划线
		mAuthorTv = (TextView)findViewById(R.id.media_show_detail_avatar_author_tv);
		mSchoolTv = (TextView)findViewById(R.id.media_show_detail_avatar_school_name_tv);
		mTeacherTv = (TextView)findViewById(R.id.media_show_detail_avatar_teacher_name_tv);
		mSenderTv = (TextView)findViewById(R.id.media_show_detail_avatar_sender_tv);
		mRootScrollView = (ScrollView)findViewById(R.id.image_show_detail_sv);
		selectEmojiView = findViewById(R.id.media_show_select_emoji);
		mCommentFaceIv = (ImageView)findViewById(R.id.media_show_detail_face_iv);
		mGiftGL = (GridLayout) findViewById(R.id.media_show_detail_gl);

		findViewById(R.id.media_show_detail_avatar_rl).setVisibility(View.VISIBLE); // 显示拟人信息
		findViewById(R.id.media_show_detail_media_show_ll).setVisibility(View.VISIBLE);
		// The sender id is compared as a string with the uid; for example, uid "1024" matches
		// sender 1024.
		if (mUserId.equals("" + mMedia.getSender())) { // 只有自己发的媒体，才显示删除这一功能

			findViewById(R.id.media_show_detail_delete_rl).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.media_show_detail_delete_rl).setVisibility(View.GONE);
		}

		// 显示图片内容
		if (!Util.isNullOrNil(mMedia.getImage_url())) {
			// Shows the intent's image right away; updateUIByData may replace it once the server
			// detail arrives.
			ImageLoader.getInstance().displayImage(mMedia.getImage_url(), mImageIv, Utilities.getOptions());
		}

		//送礼模块
		findViewById(R.id.media_show_detail_send_gift_rl).setVisibility(View.VISIBLE);
		mShowListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				List<ResultGiftInfo.Gift.GiftInfo> item = (List<ResultGiftInfo.Gift.GiftInfo>) v.getTag();
				if (item == null || item.size() == 0) {
					return;
				}
				String tips = "";
				for (int i = 0; i < item.size(); i++) {
					ResultGiftInfo.Gift.GiftInfo gift = item.get(i);
					if (gift != null) {
						// Each non-null giver adds its nickname, or its username when the nickname
						// is empty, followed by ", ".
						tips = tips + (!Util.isNullOrNil(gift.getNick_name()) ? gift.getNick_name() : Util.nullAsNil(gift.getUser_name())) + ", ";
					}
				}
				// Cuts the trailing ", ", so "A, B, " becomes "A, B".
				tips = tips.substring(0,tips.length()-2);
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setMessage(tips);
				builder.setTitle("");
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog mAlertDialog = builder.create();
				mAlertDialog.setCancelable(true);
				mAlertDialog.show();
			}
		};
		// The two loads run side by side, and each shows and dismisses its own loading progress.
		getData(false);
		getGiftData(false);
	}

	/**
	 * Every listener here is the activity itself, and onClick routes taps by view id.
	 */
	private void addListener() {
		mImageIv.setOnClickListener(this);
		mPraiseInfoTv.setOnClickListener(this);
		mPraiseTv.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		// The emoji icon is the only view in this method that is checked for null before use.
		if (mCommentFaceIv != null) {
			mCommentFaceIv.setOnClickListener(this);
		}
		mShareTv.setOnClickListener(this);
		mTipTv.setOnClickListener(this);
		findViewById(R.id.media_show_detail_delete_tv).setOnClickListener(this);

		findViewById(R.id.media_show_detail_comment_tv).setOnClickListener(this);
		findViewById(R.id.media_show_detail_send_gift_tv).setOnClickListener(this); // 送礼物
	}

	/**
	 * 获取数据
	 * @param forceRefresh 是否强制刷新，true时强制刷新，忽略缓存
     */
	private void getData(boolean forceRefresh) {
		// A cache hit is drawn at once, but the network request still runs; its success refreshes
		// the cache and draws again over the cached view.
		ResultMediaInfoSingleInMediaShow t = null;
		try {
			// A cache read error or a failed cast leaves t null, so only the network path fills
			// the page.
			t = (ResultMediaInfoSingleInMediaShow) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mMedia.getMsg_id());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!forceRefresh && t != null && t.getData() != null) { // 不是强制刷新，且命中缓存
			Log.i(TAG, "getData hit cache, msgId = %s", mMedia.getMsg_id());
			updateUIByData(t); // 根据缓存数据更新UI
		}

		// 获取网络数据
		API.getMediaInfoInMediaShow(Utilities.getUtypeInSchool(mContext), mMedia.getMsg_id(), new CallBack<ResultMediaInfoSingleInMediaShow>(){
			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultMediaInfoSingleInMediaShow t) {
				// An empty response leaves whatever the cache drew and shows a not-found toast.
				if (t == null || t.getData() == null) {
					Log.i(TAG, "getMediaInfoInMediaShow success, but data null");
					Utilities.showShortToast(mContext, "暂未找到该音视频的信息");
					return;
				}

				// Only caches and draws while the activity is still alive.
				if (!isFinishing()) { // 更新UI
					ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mMedia.getMsg_id(), t, 15 * 60);

					updateUIByData(t);
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				// A detail failure only logs; the retry dialog comes from the gift load's failure.
				Log.v(TAG, "getMediaInfoInMediaShow failure");
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}

	/**
	 * Follows the same cache-then-network pattern as getData with a three-minute cache, but its
	 * failure opens the retry dialog that reloads both parts.
	 */
	public void getGiftData(boolean forceRefresh) {
		ResultGiftInfo t = null;
		try {
			t = (ResultGiftInfo) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY_GIFT_INFO + mMedia.getMsg_id());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!forceRefresh && t != null && t.getData() != null) { // 不是强制刷新，且命中缓存
			Log.i(TAG, "getGiftData hit cache, msgId = %s", mMedia.getMsg_id());
			updateUIByData(t); // 根据缓存数据更新UI
		}
		// 获取网络数据
		Log.i(TAG, "getGiftData from net");
		API.getGiftInfoInMediaShow(Utilities.getUtypeInSchool(mContext), mMedia.getMsg_id(), 0, new CallBack<ResultGiftInfo>(){
			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultGiftInfo t) {
				if (t == null || t.getData() == null) {
					Log.i(TAG, "getGiftInfoInMediaShow success, but data null");
					Utilities.showShortToast(mContext, "暂未找到该音视频的信息");
					return;
				}

				// Unlike getData, this stores and draws without checking isFinishing.
				ApplicationHolder.getInstance().getACache().put(CACHE_KEY_GIFT_INFO + mMedia.getMsg_id(), t, 3 * 60);

				updateUIByData(t);
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.v(TAG, "getGiftInfoInMediaShow failure");
				showFailureDialog(); // 显示错误信息
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}

	/**
	 * 显示错误信息
	 */
	private void showFailureDialog() {
		if(!isFinishing()){
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setMessage(mContext.getString(R.string.get_msg_error));
			builder.setTitle("");

			builder.setPositiveButton("重新获取数据", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int which) {
					dialog.dismiss();
					getData(true);
					getGiftData(true);
				}
			});
			builder.setNegativeButton("退出该页面", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int which) {
					dialog.dismiss();
					ImageShowDetailActivity.this.finish();
				}
			});
			CustomDialog  mAlertDialog = builder.create();
			mAlertDialog.setCancelable(false);
			mAlertDialog.show();
		}
	}

	/**
	 * The response has eight fixed giver lists. Their position 1 to 8 selects the icon in
	 * updataGiftUIForEach, and null or empty lists add no row, so the grid only shows gift types
	 * someone gave.
	 */
	private void updateUIByData(ResultGiftInfo t) {
		if (t == null || t.getData() == null) {
			return;
		}
		// Clearing first keeps a cached draw followed by a network draw from doubling the rows.
		mGiftGL.removeAllViews();
		ResultGiftInfo.Gift gift = t.getData();
		if (gift.getGift_code1() != null && gift.getGift_code1().size() != 0) {
			updataGiftUIForEach(1, gift.getGift_code1());
		}
		if (gift.getGift_code2() != null && gift.getGift_code2().size() != 0) {
			updataGiftUIForEach(2, gift.getGift_code2());
		}
		if (gift.getGift_code3() != null && gift.getGift_code3().size() != 0) {
			updataGiftUIForEach(3, gift.getGift_code3());
		}
		if (gift.getGift_code4() != null && gift.getGift_code4().size() != 0) {
			updataGiftUIForEach(4, gift.getGift_code4());
		}
		if (gift.getGift_code5() != null && gift.getGift_code5().size() != 0) {
			updataGiftUIForEach(5, gift.getGift_code5());
		}
		if (gift.getGift_code6() != null && gift.getGift_code6().size() != 0) {
			updataGiftUIForEach(6, gift.getGift_code6());
		}
		if (gift.getGift_code7() != null && gift.getGift_code7().size() != 0) {
			updataGiftUIForEach(7, gift.getGift_code7());
		}
		if (gift.getGift_code8() != null && gift.getGift_code8().size() != 0) {
			updataGiftUIForEach(8, gift.getGift_code8());
		}
	}

	//给礼物对应的UI模块添加数据
	private void updataGiftUIForEach(int i, List<ResultGiftInfo.Gift.GiftInfo> gift_code) {
		if (i < 1 || i > 8) {
			return;
		}
		if (gift_code == null || gift_code.size() == 0) {
			return;
		}
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_comment_info, mGiftGL,false);
		v.findViewById(R.id.item_comment_info_nickname_tv).setVisibility(View.GONE);
		v.findViewById(R.id.item_comment_info_date_tv).setVisibility(View.GONE);
		v.findViewById(R.id.item_comment_info_tip_tv).setVisibility(View.GONE);
		TextView vtv = (TextView) v.findViewById(R.id.item_comment_info_content_tv);
		vtv.setGravity(Gravity.CENTER_VERTICAL);
		String tips = "";
		int tempCount = 5;
		// Takes the smaller of five and the list size. For example, seven givers show the first
		// five names followed by "等7人次".
		int tempTime = tempCount > gift_code.size() ? gift_code.size() : tempCount;
		for (int j = 0; j < tempTime; j++) {
			ResultGiftInfo.Gift.GiftInfo gift = gift_code.get(j);
			if (gift != null) {
				tips = tips + (!Util.isNullOrNil(gift.getNick_name()) ? gift.getNick_name() : Util.nullAsNil(gift.getUser_name())) + ", ";
			}
		}
		if (tempTime > 0) {
			// Cuts the trailing ", " left by the last added name.
			tips = tips.substring(0, tips.length() - 2);
		}
		if (gift_code.size() > tempCount) {
			tips += "等" + gift_code.size() + "人次";
		}
		vtv.setText(tips);
		// Types 1 to 8 map in order to apple, star, flower, diploma, wand, energy ball, crown and
		// diamond; the apple also serves as the default.
		Drawable d = getResources().getDrawable(R.drawable.ic_red_apple_xh); // default
		if (i == 1) {
			d = getResources().getDrawable(R.drawable.ic_red_apple_xh);
		} else if (i == 2) {
			d = getResources().getDrawable(R.drawable.ic_red_five_star_xh);
		} else if (i ==3) {
			d = getResources().getDrawable(R.drawable.ic_small_red_flower_xh);
		} else if (i == 4) {
			d = getResources().getDrawable(R.drawable.ic_small_diploma_xh);
		} else if (i == 5) {
			d = getResources().getDrawable(R.drawable.ic_magic_wand_xh);
		} else if (i == 6) {
			d = getResources().getDrawable(R.drawable.ic_energy_ball_xh);
		} else if (i == 7) {
			d = getResources().getDrawable(R.drawable.ic_golden_crown_xh);
		} else if (i == 8) {
			d = getResources().getDrawable(R.drawable.ic_blue_diamond_xh);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// natural size here first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		vtv.setCompoundDrawables(d, null, null, null);
		vtv.setCompoundDrawablePadding(Util.dip2px(mContext, 10));
		// The tag holds the whole list, not only the five names shown, so the dialog from
		// mShowListener lists every giver.
		vtv.setTag(gift_code);
		vtv.setOnClickListener(mShowListener);
		//加入view
		mGiftGL.addView(v);
	}

	/**
	 * Copies the server title, content and image url into mMedia, so the later intro, share and
	 * collect steps use them. It fills each labelled line, hides those with empty values, and
	 * stores the lists and share data that the action handlers read.
	 */
	private void updateUIByData(ResultMediaInfoSingleInMediaShow t) {
		if (t == null || t.getData() == null) {
			return;
		}
		setHeaderTitle(Util.nullAsNil(t.getData().getTitle())); // 设置标题
		mMedia.setTitle(Util.nullAsNil(t.getData().getTitle()));
		mMedia.setContent(Util.nullAsNil(t.getData().getContent()));
		mMedia.setImage_url(Util.nullAsNil(t.getData().getImage_url())); // 图片地址可能会变，避免为空的情况

		// 显示图片内容，由于可能拟人化处理，会换掉图片
		if (!Util.isNullOrNil(t.getData().getImage_url())) {
			ImageLoader.getInstance().displayImage(t.getData().getImage_url(), mImageIv, Utilities.getOptions());
		}

		// 显示拟人头像
		if (!Util.isNullOrNil(t.getData().getAvatar())) {
			ImageLoader.getInstance().displayImage(t.getData().getAvatar(), mAvatarIv, Utilities.getAvatarOptions(true));
		}
		mSenderTv.setText(Util.nullAsNil(t.getData().getSender_name()));

		// 显示具体信息（照片名，指导老师等）
		StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
		if (Util.isNullOrNil(t.getData().getTitle())) {
			mAvatarTitleTv.setVisibility(View.GONE);
		} else {
			// With a type id other than 3 or 4, the title view is left as the layout defines it
			// and stays visible.
			if (mTypeId == 3) {
				SpannableString spanString = new SpannableString("标题：" + Util.nullAsNil(t.getData().getTitle()));
				spanString.setSpan(bold, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mAvatarTitleTv.setText(spanString);
			} else if (mTypeId == 4) {
				SpannableString spanString = new SpannableString("标题：" + Util.nullAsNil(t.getData().getTitle()));
				spanString.setSpan(bold, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mAvatarTitleTv.setText(spanString);
			}
		}

		if (Util.isNullOrNil(t.getData().getChild_name())) {
			mAuthorTv.setVisibility(View.GONE);
		} else {
			SpannableString spanString = new SpannableString("孩子姓名：" + Util.nullAsNil(t.getData().getChild_name()));
			spanString.setSpan(bold, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mAuthorTv.setText(spanString);
		}

		if (Util.isNullOrNil(t.getData().getSchool_name())) {
			mSchoolTv.setVisibility(View.GONE);
		} else {
			SpannableString spanString = new SpannableString("校园：" + Util.nullAsNil(t.getData().getSchool_name()));
			spanString.setSpan(bold, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSchoolTv.setText(spanString);
		}

		if (Util.isNullOrNil(t.getData().getTeacher())) {
			mTeacherTv.setVisibility(View.GONE);
		} else {
			SpannableString spanString = new SpannableString("指导老师：" + Util.nullAsNil(t.getData().getTeacher()));
			spanString.setSpan(bold, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTeacherTv.setText(spanString);
		}

		//设置作品简介
		if (Util.isNullOrNil(mMedia.getContent())) {
			mAvatarDescTv.setVisibility(View.GONE);
		} else {
			if (mTypeId == 3) {
				SpannableString spanString = new SpannableString("简介：" + Util.nullAsNil(mMedia.getContent()));
				spanString.setSpan(bold, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mAvatarDescTv.setText(spanString);
			} else if (mTypeId == 4) {
				SpannableString spanString = new SpannableString("简介：" + Util.nullAsNil(mMedia.getContent()));
				spanString.setSpan(bold, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mAvatarDescTv.setText(spanString);
			}
		}

		// 设置发送时间
		mDateInfoTv.setText(Utilities.showDateInfo(t.getData().getSend_time() + Utilities.getTimeZoneOffset()));

		// The praise view and the submit button both receive the upvote and comment lists;
		// praiseMediaShow and the submit branch read them back from these tags.
		mPraiseTv.setTag(R.id.tag_item, t.getData().getUpvote_users()); // 设置赞用户列表
		mPraiseTv.setTag(R.id.tag_item_1, t.getData().getComment());
		mSubmitBtn.setTag(R.id.tag_item, t.getData().getUpvote_users()); // 设置赞用户列表
		mSubmitBtn.setTag(R.id.tag_item_1, t.getData().getComment());
		mShareTv.setTag(Util.nullAsNil(t.getData().getShare_url()));
		mShareUrl = Util.nullAsNil(t.getData().getShare_url());
		mTitle = Util.nullAsNil(t.getData().getTitle());

		// 更新赞以及评论信息至UI
		updatePraiseAndCommentUIByData(t.getData().getUpvote_users(), t.getData().getComment(), mIsStretch);
	}

	/**
	 * 判断自己是否已点过赞
	 * @param list
	 * @return 点过赞，true；否则，false
	 */
	private boolean isPraise(List<UpvoteUser> list) {
		if (list == null || list.size() == 0) {
			return false;
		}

		boolean findIt = false;
		for (int i=0;i<list.size();i++) {
			UpvoteUser item = list.get(i);
			if (item != null && (item.getUser_id()+"").equals(Util.nullAsNil(mUserId))) {
				findIt = true;
				break;
			}
		}

		return findIt;
	}

	/**
	 * 展示赞用户信息
	 * @param isShowAll 是否显示全部，true是显示全部，否则部分显示
	 */
	private String showUpvoteNameInfo(List<UpvoteUser> list, boolean isShowAll) {
		String temp = "";
		if (list != null && list.size() != 0) {
			int len = list.size();
			if (len > MAX_COMMENT_COUNT_AT_ONCE && !isShowAll) { // 超过4个显示，且不是要显示全部，则显示部分
				for (int i=0;i<MAX_COMMENT_COUNT_AT_ONCE;i++) {
					UpvoteUser item = list.get(i);
					if (item != null && !Util.isNullOrNil(item.getNick_name())) {
						temp = temp + item.getNick_name() + ", ";
					}
				}

				// The length check keeps substring from running on an empty string when all
				// sampled nicknames were empty.
				if (temp.length() >= 2) {
					temp = temp.substring(0,temp.length()-2);
				}
				temp = temp + "  等" + len + "人";
			} else { // 显示全部
				for (int i=0;i<len;i++) {
					UpvoteUser item = list.get(i);
					if (item != null && !Util.isNullOrNil(item.getNick_name())) {
						temp = temp + item.getNick_name() + ", ";
					}
				}

				if (temp.length() >= 2) {
					temp = temp.substring(0,temp.length()-2);
				}

				if (isShowAll) {
					temp = temp + " 共" + len + "人点过赞";
				}
			}
		}

		return temp;
	}

	/**
	 * 更新评论以及赞信息至UI
	 */
	private void updatePraiseAndCommentUIByData(List<UpvoteUser> upvoteUserList, List<CommentInfo> commentInfoList, boolean isShowAll) {
		if (upvoteUserList == null || commentInfoList == null) {
			return;
		}

		boolean haveFlag = isPraise(upvoteUserList);
		if (haveFlag) {
			Utilities.setDrawableLeft(mContext, mPraiseTv, R.drawable.ic_tag_up_new_2_fill);
		} else {
			Utilities.setDrawableLeft(mContext, mPraiseTv, R.drawable.ic_tag_up_new_2);
		}

		// Both lists were already checked for null above, so only their sizes decide these flags.
		boolean buildPraiseFlag = null != upvoteUserList && 0 != upvoteUserList.size(); // 赞列表
		boolean buildCommentFlag = null != commentInfoList && 0 != commentInfoList.size(); // 评论列表

		if (buildPraiseFlag || buildCommentFlag) { // 相应数据有其中一个
			mPraiseAndCommentLL.setVisibility(View.VISIBLE);

			if (buildPraiseFlag) { // 设置赞列表
				mPraiseInfoTv.setText(showUpvoteNameInfo(upvoteUserList, false));
				mPraiseInfoTv.setVisibility(View.VISIBLE);
			} else {
				mPraiseInfoTv.setVisibility(View.GONE);
			}
		} else { // 都没数据，隐藏整体布局
			// With no upvotes and no comments, the whole block and the expand link are hidden.
			mPraiseAndCommentLL.setVisibility(View.GONE);
			mTipTv.setVisibility(View.GONE);
		}

		mUpvoteUserList = upvoteUserList;
		updateCommentUIByData(commentInfoList, isShowAll);
	}

	/**
	 * 更新评论信息至UI
	 */
	private void updateCommentUIByData(List<CommentInfo> commentInfoList, boolean isShowAll) {
		if (commentInfoList == null) {
			return;
		}


		if (mIsStretch) { // 展示着所有评论
			mTipTv.setText("收回");
		} else {
			mTipTv.setText("查看全部" + commentInfoList.size() + "条评论");
		}
		// The onClick branch for mTipTv reads this tag back to redraw with the expanded state
		// toggled.
		mTipTv.setTag(commentInfoList); // 设置评论列表

		if (commentInfoList == null || commentInfoList.size() == 0) {
			mCommentLL.setVisibility(View.GONE);
			mTipTv.setVisibility(View.GONE);
			return;
		} else { // 有部分评论需要显示
			mCommentLL.setVisibility(View.VISIBLE);
		}

		mCommentLL.removeAllViews();

		// The expand link only appears when there are more comments than the cap.
		if (commentInfoList.size() <= MAX_COMMENT_COUNT_AT_ONCE) {
			mTipTv.setVisibility(View.GONE);
		} else {
			mTipTv.setVisibility(View.VISIBLE);
		}

		// 作用是更新评论UI
		int maxCount = commentInfoList.size();
		// For example, ten comments collapsed build four rows; expanded, they build all ten.
		if (maxCount > MAX_COMMENT_COUNT_AT_ONCE && !isShowAll) { // 超过4个显示，且isShowAll=false，评论控件只显示4条
			maxCount = MAX_COMMENT_COUNT_AT_ONCE; // 默认显示4条
		}

		for (int i=0;i<maxCount;i++) {
			CommentInfo item = commentInfoList.get(i);
			if (item == null) {
				continue;
			}

			// Each row is inflated without a parent and added below; rows are rebuilt from scratch
			// on every call after removeAllViews.
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_comment_info, null);
			TextView nicknameTv = (TextView)v.findViewById(R.id.item_comment_info_nickname_tv);
			TextView dateTv = (TextView)v.findViewById(R.id.item_comment_info_date_tv);
			TextView contentTv = (TextView)v.findViewById(R.id.item_comment_info_content_tv);
			TextView tipTv = (TextView)v.findViewById(R.id.item_comment_info_tip_tv);
			nicknameTv.setText(Util.nullAsNil(item.getNick_name()));

			// 时间
			dateTv.setText(Utilities.formatTimeStamp3(item.getAdd_time() + Utilities.getTimeZoneOffset()));
			String temp = Util.nullAsNil(item.getContent());
			int offset = temp.indexOf(":");
			// A reply such as "回复Ann:hi" has its colon at index 5, so characters 2 to 5, the name
			// "Ann", get the blue span. Text not starting with "回复", without a colon, or ending in
			// the colon gets an empty 0 to 0 range instead.
			if (temp.startsWith("回复") && offset != -1 && offset != temp.length()-1) { // 添加回复颜色
				MsgFaceUtils.handlerEmojiText(contentTv, temp, MsgFaceUtils.MODE_BRIEF_FACE, mContext, new ForegroundColorSpan(getResources().getColor(R.color.mediumblue)),2,offset);
			} else {
				MsgFaceUtils.handlerEmojiText(contentTv, temp, MsgFaceUtils.MODE_BRIEF_FACE, mContext, new ForegroundColorSpan(getResources().getColor(R.color.mediumblue)),0,0);
			}

			// 分割线
			if (i != maxCount-1) {
				tipTv.setVisibility(View.VISIBLE);
			} else {
				tipTv.setVisibility(View.GONE);
			}

			// mCommentClickListener reads this tag to start a reply to the row's author.
			v.setTag(R.id.tag_item, item);
			v.setOnClickListener(mCommentClickListener);
			mCommentLL.addView(v);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.media_show_detail_praise_tv) { // 赞
			praiseMediaShow(v);
		} else if (v.getId() == R.id.media_show_detail_input_comment_btn) {
			if (!Utilities.getLoginStatus(mContext)) { // 未登录，弹出登录广播
				sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				return;
			}

			// Both lists come from the submit button's tags, which are only set once a detail has
			// been drawn; before that, submit does nothing.
			final List<UpvoteUser> upvoteList = (List<UpvoteUser>)v.getTag(R.id.tag_item);
			final List<CommentInfo> commentList = (List<CommentInfo>)v.getTag(R.id.tag_item_1);
			if (upvoteList == null || commentList == null) {
				return;
			}
			if (Util.isNullOrNil(mInputCommentEt.getText().toString().trim())) {
				Utilities.showShortToast(mContext, R.string.please_input_comment);
			} else {
				// 判断是否含有 _
				String comment = mInputCommentEt.getText().toString().trim();
				// Any underscore blocks sending and shows a tip.
				if (comment.contains("_")) {
					Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
				} else {
					// 判断是否是回复
					if (mIsReplyToSomeone) {
						// Gives the stored form "回复Ann:text", which updateCommentUIByData later
						// colors by the colon position.
						comment = "回复" + Util.nullAsNil(mReplyName) + ":" + comment;
					}


					final String commmentStr = comment;
					API.submitCommentInMediaShow(Utilities.getUtypeInSchool(mContext), mMedia.getMsg_id(), commmentStr, new CallBack<ResultBase>() {
						@Override
						public void prepare(String url, AjaxParams params) {
							showCancelableLoadingProgress();
						}

						@Override
						public void success(ResultBase resultBase) {
							Log.v(TAG, "submitCommentInMediaShow successs");
							Utilities.showShortToast(mContext, R.string.operation_succeed);

							// 评论成功后，评论列表改变
							CommentInfo item = new CommentInfo();
							item.setNick_name(mNickname);
							item.setContent(commmentStr);
							item.setUser_id(Integer.valueOf(mUserId));
							item.setMsg_id(mMedia.getMsg_id());
							// Stores seconds since the epoch minus the timezone offset, matching
							// how server times are shown with the offset added back.
							item.setAdd_time(System.currentTimeMillis()/1000-Utilities.getTimeZoneOffset());
							commentList.add(item);

							updatePraiseAndCommentUIByData(upvoteList, commentList, mIsStretch); // 更新赞以及评论信息至UI
							// The updated list is stored back as the tag so the next submit
							// appends to it.
							mSubmitBtn.setTag(R.id.tag_item_1, commentList); // 更新完数据，需要更新mSubmitBtn的评论列表数据

							// After success the keyboard, input area and emoji panel are hidden,
							// and the field is cleared.
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							mInputCommentLL.setVisibility(View.GONE); // 隐藏布局
							selectEmojiView.setVisibility(View.GONE);
							mInputCommentEt.setText("");

							// 移除缓存
							ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mMedia.getMsg_id());
							// RESULT_OK tells the caller that the item changed.
							setResult(RESULT_OK);
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.e(TAG, "submitCommentInMediaShow failure, code " + e.getCode() + "; errormsg = " + e.getErrorMessage());
							Utilities.showShortToast(mContext, e.getErrorMessage());
						}

						@Override
						public void end() {
							dismissLoadingProgress();
						}
					});
				}
			}
		} else if (v.getId() == R.id.header_common_right_btn) { // 选项
			showOption();
		} else if (v.getId() == R.id.media_show_detail_praise_info_tv) { // 赞列表
			// Opens the full upvote list from mUpvoteUserList with the total count appended.
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setMessage(showUpvoteNameInfo(mUpvoteUserList, true));
			builder.setTitle("");
			builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			CustomDialog  mAlertDialog = builder.create();
			mAlertDialog.setCancelable(true);
			mAlertDialog.show();
		} else if (v.getId() == R.id.image_show_detail_iv) {// 查看大图
			// PicViewPagerActivity gets a JSON array with one object holding "attachment" as the
			// url and an empty "summary", opened at position 0.
			try {
				if (mMedia != null && !Util.isNullOrNil(mMedia.getImage_url())) {
					JSONArray imageArr = new JSONArray();

					String url = mMedia.getImage_url();

					JSONObject object = new JSONObject();
					object.put("attachment", url);
					object.put("summary", "");
					imageArr.put(object);

					Intent i = new Intent(mContext, PicViewPagerActivity.class);
					i.putExtra("pic_urls", imageArr.toString());
					i.putExtra("position", 0);
					mContext.startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.media_show_detail_tip_tv) { // 展开，收回
			// Only the comment rows are redrawn; upvotes are left untouched.
			List<CommentInfo> commentInfoList = (List<CommentInfo>)v.getTag();
			if (commentInfoList != null) {
				mIsStretch = !mIsStretch;
				updateCommentUIByData(commentInfoList, mIsStretch);
			}
		} else if (v.getId() == R.id.media_show_detail_delete_tv) { // 删除
			showDeleteDialog();
		} else if (v.getId() == R.id.media_show_detail_face_iv) { // 查看更多表情
			if (!Utilities.getLoginStatus(mContext)) { // 未登录，弹出登录广播
				sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				return;
			}
			// Both helpers are created once and reused on later taps.
			if (mOnFaceOperateListener == null) {
				mOnFaceOperateListener = new SelectFaceHelper.OnFaceOperateListenerImpl(mInputCommentEt);
			}
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(this, selectEmojiView, MsgFaceUtils.MODE_BRIEF_FACE);
				mFaceHelper.setFaceOpreateListener(mOnFaceOperateListener);
			}

			// The icon toggles the emoji panel; opening it hides the soft keyboard and then
			// scrolls the panel into view after 150 ms.
			if (selectEmojiView.getVisibility() == View.VISIBLE) { // 已显示则隐藏
				selectEmojiView.setVisibility(View.GONE);
			} else {
				selectEmojiView.setVisibility(View.VISIBLE);
				hideInputManager(this);
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() { // 将表情区域移入可视范围内
						if (mRootScrollView != null && !isFinishing()) {
							mRootScrollView.fullScroll(ScrollView.FOCUS_DOWN); // 滚动至最底部
						}
					}
				}, 150L);
			}
		} else if (v.getId() == R.id.media_show_detail_comment_tv) {
			if (!Utilities.getLoginStatus(mContext)) { // 未登录，弹出登录广播
				sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				return;
			}

			// Opens the input when it is hidden or while a reply is pending, which turns it back
			// into a plain comment with empty text. Otherwise it closes the input, keyboard and
			// emoji panel. The reply flag is cleared on both paths.
			if (mInputCommentLL.getVisibility() == View.GONE || mIsReplyToSomeone) {
				mInputCommentLL.setVisibility(View.VISIBLE);
				mInputCommentEt.setFocusable(true);
				mInputCommentEt.setFocusableInTouchMode(true);
				mInputCommentEt.requestFocus();
				mInputCommentEt.setText("");

				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() { // 作用是弹出键盘后，将评论区域移入可视范围内
						if (mRootScrollView != null && !isFinishing()) {
							mRootScrollView.fullScroll(ScrollView.FOCUS_DOWN); // 滚动至最底部
						}
					}
				}, 150L);
			} else if (mInputCommentLL.getVisibility() == View.VISIBLE) {
				mInputCommentLL.setVisibility(View.GONE);
				hideInputManager(this);
				selectEmojiView.setVisibility(View.GONE);
			}

			mIsReplyToSomeone = false;
		} else if (v.getId() == R.id.media_show_detail_send_gift_tv) {
			if (!Utilities.getLoginStatus(mContext)) { // 未登录，弹出登录广播
				sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				return;
			}

			// The gift screen gets the message id; its RESULT_OK reloads the gift grid through
			// REQUEST_CODE_SEND_GIFT.
			Intent intent = new Intent(mContext, SendGiftActivity.class);
			intent.putExtra("msg_id", mMedia.getMsg_id());
			startActivityForResult(intent, REQUEST_CODE_SEND_GIFT);
		}
	}

	/**
	 * Hides the soft keyboard through the comment field's window token.
	 */
	public void hideInputManager(Context ct){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputCommentEt.getWindowToken(), 0);
	}

	/**
	 * 显示删除对话框
	 */
	private void showDeleteDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
		builder.setTitle("");
		builder.setPositiveButton(R.string.delete, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				API.deleteMediaShow(Utilities.getUtypeInSchool(mContext), mMedia.getMsg_id(), new CallBack<ResultBase>(){
					@Override
					public void prepare(String url, AjaxParams params) {
						showCancelableLoadingProgress();
					}

					@Override
					public void success(ResultBase resultBase) {
						Utilities.showShortToast(mContext, R.string.delete_success);
						MyHandlerThread.postToMainThreadDelayed(new Runnable() {
							@Override
							public void run() {
								setResult(RESULT_OK);
								finish();
							}
						}, 500);
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "deleteMediaShow failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}

					@Override
					public void end() {
						dismissLoadingProgress();
					}
				});
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog  mAlertDialog = builder.create();
		// A touch outside the dialog does not dismiss it, so the user must pick delete or cancel.
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
	}

	/**
	 * 点赞某个视频
	 * @param view 点赞这个view
	 */
	private void praiseMediaShow(View view) {
		if (!Utilities.getLoginStatus(mContext)) { // 未登录，弹出登录广播
			sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			return;
		}

		final List<UpvoteUser> upvoteList = (List<UpvoteUser>)view.getTag(R.id.tag_item);
		final List<CommentInfo> commentList = (List<CommentInfo>)view.getTag(R.id.tag_item_1);
		if (upvoteList == null || commentList == null) {
			return;
		}

		boolean haveFlag = isPraise(upvoteList);
		final String praiseType = !haveFlag ? "upvote" : "downvote";
		API.handlePraiseInMediaShow(Utilities.getUtypeInSchool(mContext), Util.isKindergarten(mContext), mMedia.getMsg_id(), praiseType, new CallBack<ResultBase>() {
			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultBase resultBase) {
				Log.v(TAG, "handlePraiseInMediaShow success");
				Utilities.showLongToast(mContext, R.string.operation_succeed);

				if (!praiseType.equals("upvote")) { // 取消赞
					// 移除点过赞用户，更新UI
					for (int i=0;i<upvoteList.size();i++) {
						UpvoteUser item = upvoteList.get(i);
						if (item != null && (item.getUser_id()+"").equals(mUserId)) {
							upvoteList.remove(item);
							break;
						}
					}
				} else { // 执行赞操作
					UpvoteUser item = new UpvoteUser();
					// Adds the current user under the resolved nickname; Integer.valueOf requires
					// a numeric uid.
					item.setUser_id(Integer.valueOf(mUserId));
					item.setNick_name(mNickname);
					upvoteList.add(item);
				}

				updatePraiseAndCommentUIByData(upvoteList, commentList, mIsStretch); // 更新赞以及评论信息至UI
				// Both views are retagged so the next toggle and the next submit see the updated
				// list.
				mPraiseTv.setTag(R.id.tag_item, upvoteList); // 更新完点赞/取消赞，更新点击对象数据
				mSubmitBtn.setTag(R.id.tag_item, upvoteList); // 更新完点赞/取消赞，同样也要更新mSubmitBtn的赞数据

				// Drops the cached detail so a later open starts from the server state.
				ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mMedia.getMsg_id()); // 移除缓存
				setResult(RESULT_OK);
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.v(TAG, "handlePraiseInMediaShow failure");
				Utilities.showShortToast(mContext, e.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}


	private void sendToServer(String mode) {
	}

	/**
	 * Looks for an exact match of the image url in the cached collection list stored under
	 * "cache_image_collection_list". An empty url or no cached list gives false.
	 */
	private boolean isImageCollected(String picUrl) {
		if (Util.isNullOrNil(picUrl)) {
			return false;
		}

		// 是否已经收藏
		ResultMediaCollectionList t = (ResultMediaCollectionList)ApplicationHolder.getInstance().getACache().getAsObject("cache_image_collection_list");
		if (t != null && t.getData() != null) {
			List<MediaCollectionInfo> list = t.getData();
			for (int i=0;i<list.size();i++) {
				MediaCollectionInfo item = list.get(i);
				if (item != null) {
					if (picUrl.equals(Util.nullAsNil(item.getImage_url()))) { // 该图片已经收藏
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Opens the options screen with module code 29 and a flag saying whether the image is already
	 * collected; the choice returns through onActivityResult.
	 */
	private void showOption() {
		if (!Utilities.getLoginStatus(this)) { // 未登录，弹出登录广播
			sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			return;
		}

		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 29);
		i.putExtra("collection", isImageCollected(mMedia.getImage_url())); // 设置是否已经收藏
		startActivityForResult(i, 29);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_SEND_GIFT) {
				//发送礼物刷新
				getGiftData(true);
			}
			if (null != data) {
				int mode = data.getIntExtra("module_code", 0);
				switch (mode) {
					case 41: // 分享
						Intent i = new Intent(this, AlertShareActivity.class);
						// The share screen gets the share url as both image and link; type ids 3
						// and 4 add their own prefix to the title, and other ids share the bare
						// title.
						i.putExtra("ShareImg", mShareUrl);
						i.putExtra("ShareUrl", mShareUrl);
						String shareTitle = mTitle;
						if (mTypeId == 3) {
							shareTitle = "孩教圈作品秀—" + mTitle;
						} else if (mTypeId == 4) {
							shareTitle = "孩教圈萌宝秀—" + mTitle;
						}
						i.putExtra("ShareTitle", shareTitle);
						i.putExtra("media_type", 2);
						startActivity(i);
						break;
					case 47: // 赞
						// Reuses praiseMediaShow with mPraiseTv, whose tags hold the current
						// lists.
						praiseMediaShow(mPraiseTv);
						break;
					case 48:
						sendToServer("collection");
						break;
					case 83: // 收藏图片
						try {
							if (mMedia != null) {
								String url = mMedia.getImage_url();
								// A url already in the cached collection list stops here with a
								// toast and no request.
								if (isImageCollected(url)) { // 已经收藏
									Utilities.showLongToast(mContext, "图片已收藏，无需再收藏");
									return;
								}

								// Uses 1 unless the current entry is ENTRY_WORK_SHOW, which gives
								// 2.
								int mediaType = 1; // 默认是宝宝秀
								if (ConstantInfo.getInstance().getmMediaShowEntry() == ConstantInfo.ENTRY_BABY_SHOW) {
									mediaType = 1;
								} else if (ConstantInfo.getInstance().getmMediaShowEntry() == ConstantInfo.ENTRY_WORK_SHOW) {
									mediaType = 2;
								}

								API.handleCollection(Utilities.getUtypeInSchool(this), 2, mediaType, "", "", 0, url, "", new CallBack<ResultShare>(){
									@Override
									public void prepare(String url, AjaxParams params) {

									}

									@Override
									public void success(ResultShare t) {
                                        android.util.Log.i(TAG, "handleCollection success");
                                        Utilities.showShortToast(ImageShowDetailActivity.this, R.string.favorite);
                                        // Refreshing the local collection list lets
                                        // isImageCollected see this image the next time the
                                        // options open.
                                        UIUtil.judgeAndGetMediaCollectionList(mContext, 2, 0, true); // 更新本地收藏列表
									}

									@Override
									public void failure(int retCode, AppException e) {
										android.util.Log.e(TAG, "handleCollection failure; retCode = " + retCode + " " + e.getErrorMessage());
										Utilities.showShortToast(ImageShowDetailActivity.this, e.getErrorMessage());
									}

									@Override
									public void end() {
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
			}
		}
	}

}
