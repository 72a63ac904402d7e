/*
 * Shows a paged list of class share messages for one message type. Pulling down reloads page 1 and
 * pulling up loads the next page; rows support likes, comments and replies. getData reads a page
 * from ACache under CACHE_KEY + type + "_" + page, unless a forced or intent-requested refresh
 * sends it to API.getSchoolShareMsg. Cache hits and non-null network results both go through
 * updateUIByData, which on page 1 puts videos still uploading (UploadingVideoManager map entry 0)
 * ahead of the server items. Likes and sent comments change the shown item in place, rebind its
 * row, and either rewrite or drop the cached page 1. Video upload broadcasts and results from the
 * publish screens trigger page 1 reloads.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.entity.ResultSchoolShareMsg.CommentItem;
import com.brilemex.child.entity.ResultSchoolShareMsg.PraiseItem;
import com.brilemex.child.entity.ResultSchoolShareMsg.PraiseUser;
import com.brilemex.child.entity.ResultSchoolShareMsg.SchoolShareMessage;
import com.brilemex.child.entity.UserFlags;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.UploadingVideoManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.brilemex.child.view.emoji.SelectFaceHelper.OnFaceOperateListenerImpl;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the emoji button and the comment send button, both wired in addListener.
 */
public class ClassShareMsgActivity extends NewBaseActivity implements
		OnClickListener {

	public static final String TAG = "childedu.ClassShareMsgActivity";

	private Context mContext;

	private PullToRefreshListView mListView;
	private ClassShareMsgAdapter mAdapter;

	private UploadingVideoReceiver mReceiver;

	private View mBottomV;

	private boolean mShouldRefreshData; // 强制从网络获取数据

	/**
	 * Default used until initView reads the "msg_type" extra. The value is part of every cache key
	 * and of the list and upload requests.
	 */
	private int mMsgType = 8;

	/**
	 * Updated only from non-empty server results, so an empty page does not advance it. A pull-up
	 * asks for mCurrentPage + 1.
	 */
	private int mCurrentPage = 1;
	/**
	 * A page 1 load sets this from is_continue == 1, while later pages can only clear it. Once
	 * false, the next pull-up shows the no-more footer instead of requesting.
	 */
	private boolean mHasNextPage = true;
	private boolean mIsPullDownRefresh; // 区分上拉下拉
	private String mLatestMsgId; // 上次刷新得到的最新ID
	private boolean mIsSelfPublish; // 是否是我发表
	/**
	 * Separate prefixes keep the self-published list and the normal list from overwriting each
	 * other's cached pages.
	 */
	private static final String CACHE_KEY_NORMAL = "cache_key_class_share_msg_normal_";
	private static final String CACHE_KEY_SELF = "cache_key_class_share_msg_self_";
	/**
	 * Static, so the value chosen by the most recently created or resumed instance applies to every reader of
	 * this field. Example key: normal list, type 8, page 1 gives
	 * "cache_key_class_share_msg_normal_8_1".
	 */
	public static String CACHE_KEY = CACHE_KEY_NORMAL;

	// 请求码
	private final int REQUEST_CODE_UPLOAD_IMAGE = 102;
	/**
	 * On RESULT_OK, both upload request codes scroll to the top and force a network reload of page
	 * 1.
	 */
	private static final int REQUEST_CODE_UPLOAD_VIDEO = 103;

	private String mUsername;
	private String mNickname;

	/**
	 * Adapter position of the item whose comment box was opened last, or -1 before any. The send
	 * button ignores the click when this is out of range.
	 */
	private int mCommentIndex = -1;
	/**
	 * Set by the last onComment call. When true, the sent text is prefixed with the reply marker
	 * and mReplyName.
	 */
	private boolean mIsReplyToSomeone;
	private String mReplyName;
	private EditText mInputCommentEt;
	private LinearLayout mInputCommentLL;
	private View mSelectEmojiView;
	private SelectFaceHelper mFaceHelper;
	private OnFaceOperateListenerImpl mOnFaceOperateListener;
    private TextView mTipsTv;

	/**
	 * Page 1 data as last read from cache or network. The praise handler looks items up in its
	 * list and writes it back to the cache after a like change.
	 */
	private ResultSchoolShareMsg mResultSchoolShareMsgInCache;
	private String mTitle;

	/**
	 * Called by the adapter with the tapped item's position, the tapped comment when replying, and
	 * whether it is a reply.
	 */
	public interface CommentListener {
		public void onComment(int position, CommentItem comment,
				boolean isReplayToSomeone);
	}

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_class_share_msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initView, which uses mContext for preferences, the adapter and
		// toasts.
		mContext = this;

		initView();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CACHE_KEY is static, so another instance in the other mode may have replaced it.
		// Restoring it on resume keeps this screen's cache reads and writes under its own prefix.
		CACHE_KEY = mIsSelfPublish ? CACHE_KEY_SELF : CACHE_KEY_NORMAL;
	}

	private void initView() {
		mIsPullDownRefresh = false;
		mLatestMsgId = "";

		mMsgType = getIntent().getIntExtra("msg_type", 8);
		mIsSelfPublish = getIntent().getBooleanExtra("is_self_publish", false);
		mShouldRefreshData = getIntent().getBooleanExtra("is_refresh_data",
				false);

        mTipsTv = (TextView) findViewById(R.id.class_share_msg_tips);
		mListView = (PullToRefreshListView) findViewById(R.id.second_class_for_parent_listview);
		// BOTH lets pull-down reload page 1 and pull-up load more. The no-more case switches to
		// PULL_FROM_START, and getData switches back.
		mListView.setMode(Mode.BOTH);

		mInputCommentLL = (LinearLayout) findViewById(R.id.class_share_msg_input_comment_ll);
		mInputCommentEt = (EditText) findViewById(R.id.class_share_msg_input_comment_et);
		mSelectEmojiView = findViewById(R.id.class_share_msg_select_emoji);

		// Chosen before the adapter is built, because the adapter receives the page-1 key at
		// construction.
		if (mIsSelfPublish) {
			CACHE_KEY = CACHE_KEY_SELF;
		} else {
			CACHE_KEY = CACHE_KEY_NORMAL;
		}

		try {
			// If the stored account lacks either field, JSONException leaves the names null.
			// indexInPraiseInfo then finds nothing, and new likes and comments carry a null name.
			mUsername = new JSONObject(
					Utilities.getAccountFromSharedPreferences(mContext))
					.getString("username");
			mNickname = new JSONObject(
					Utilities.getAccountFromSharedPreferences(mContext))
					.getString("nickname");
			// An empty nickname falls back to the username, so likes and comments always show some
			// name when the username exists.
			if (Util.isNullOrNil(mNickname)) {
				mNickname = mUsername;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		boolean isShowComment = true; // 有无评论功能
		// utype 1 时读取评论开关
		if (Utilities.getUtypeInSchool(mContext) == 1) {
			UserFlags userFlags;
			try {
				userFlags = (UserFlags) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_user_switch");
				isShowComment = userFlags.checkFlag(262144);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean isUtype2 = Utilities.getUtypeInSchool(this) == 2;
		// Example key: normal list, type 8 gives "cache_key_class_share_msg_normal_8_1", the same
		// key the praise handler rewrites.
		mAdapter = new ClassShareMsgAdapter(mContext, isUtype2, CACHE_KEY+mMsgType+"_1", mMsgType);
		mAdapter.setmIsManager(false);
		mAdapter.setmIsShowComment(isShowComment);
		mListView.setAdapter(mAdapter);

		mTitle = Util.nullAsNil(getIntent().getStringExtra("title"));
		setHeaderTitle(mTitle);

		// Only utype 2 gets the publish button, which opens the image/video menu.
		if (Utilities.getUtypeInSchool(this) == 2) {
			setHeaderRightButton(getString(R.string.publish_publish),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							showPopupWindow(v);
						}
					});
		}

		// First load is deferred by 100 ms. It may be served from cache and shows the loading
		// dialog.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {

			@Override
			public void run() {
				getData(false, 1, true);
			}
		}, 100l);

		mListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Marks this load as a pull-down so the success path can toast when the
						// newest message ID has not changed. forceRefresh bypasses the cache.
						mIsPullDownRefresh = true;
						mTipsTv.setVisibility(View.GONE);
						getData(true, 1, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsPullDownRefresh = false;

						// Runs after 50 ms so onRefreshComplete takes effect on the
						// pull-to-refresh view rather than being called during the pull callback.
						MyHandlerThread.postToMainThreadDelayed(
								new Runnable() {

									@Override
									public void run() {
										if (!mHasNextPage) {
											mListView.onRefreshComplete();
											Utilities
													.showShortToast(
															mContext,
															R.string.class_album_is_last_page);
											mBottomV = View
													.inflate(mContext,
															R.layout.homepage_data_no_more,
															null);
											mListView.getRefreshableView()
													.addFooterView(mBottomV);
											// Disables pull-up after the last page. getData
											// removes mBottomV and restores BOTH the next time it
											// goes to the network, so the footer is not added
											// twice.
											mListView
													.setMode(Mode.PULL_FROM_START);
										} else {
											// forceRefresh is true here, so later pages are always
											// fetched from the network even when cached.
											getData(true, mCurrentPage + 1,
													false);
										}
									}
								}, 50l);
					}
				});

		// flag "2" adds the current user as a liker and flag "4" removes them. When shouldRefresh
		// is false, an existing like list only gets its like_id updated and the row is not
		// rebound.
		mAdapter.setPraiseHandler(new PraiseHandler() {

			@Override
			public void onPraiseListener(String flag, int like_id,
					int position, boolean shouldRefresh) {
				// position is the adapter position; the item's own index is used in the cached
				// page-1 list further down.
				SchoolShareMessage item = mAdapter.getDataSource().get(
						position);
				// Recorded before the item is changed, so the same item can be found again by
				// indexOf afterwards.
				boolean isCacheDataReplaceFlag = false;

				// 不允许修改缓存数组, 所以使用一个boolean值记录item是否在缓存数组中，后面修改后再放回数组中

				if (mResultSchoolShareMsgInCache.getData().contains(item)) {
					isCacheDataReplaceFlag = true;
				}
				if (flag.equals("2")) { // 赞
					PraiseUser user = new PraiseUser();
					user.setUser_name(mUsername);
					user.setNick_name(mNickname);
					// First like on an item: a new PraiseItem is built with this like_id and a
					// single liker, the current user.
					if (item.getLike_list() == null) {
						PraiseItem praiseItem = new PraiseItem();
						praiseItem.setLike_id(like_id);
						List<PraiseUser> users = new ArrayList<PraiseUser>();
						users.add(user);
						praiseItem.setLikers(users);
						item.setLike_list(praiseItem);
					} else {
						if (!shouldRefresh) { // 刷新缓存的时候
							item.getLike_list().setLike_id(like_id);
						} else {
							// Same like_id means the current like list is extended. Otherwise the
							// user is still appended, and like_id is replaced unless the new one
							// is 0.
							if (item.getLike_list().getLike_id() == like_id) {
								item.getLike_list().getLikers().add(user);
							} else {
								List<PraiseUser> users = item.getLike_list()
										.getLikers();
								if (users == null) {
									users = new ArrayList<PraiseUser>();
								}
								users.add(user);
								if (like_id != 0) {
									item.getLike_list().setLike_id(like_id);
								}
								item.getLike_list().setLikers(users);
							}
						}
					}
				} else if (flag.equals("4")) { // 从点赞列表中移除自己
					// Removal is by username, matching the user_name set on the PraiseUser added
					// for flag "2".
					int index = indexInPraiseInfo(item);
					if (index >= 0) {
						item.getLike_list().getLikers().remove(index);
					}
				}
				if (isCacheDataReplaceFlag) {
					// The changed page-1 data is written back with a lifetime argument of 3 * 60,
					// the same value the network path uses last.
					mResultSchoolShareMsgInCache.getData().set(
							mResultSchoolShareMsgInCache.getData().indexOf(item), item);
					ApplicationHolder
							.getInstance()
							.getACache()
							.put(CACHE_KEY + mMsgType+ "_1",
									mResultSchoolShareMsgInCache, 3 * 60);
				}
				if (shouldRefresh) { // 刷新缓存的时候shouldRefresh为false, 不刷新界面
					updateSingleItemInListview(position);
				}
			}
		});

		mAdapter.setmCommentListener(new CommentListener() {

			@Override
			public void onComment(int position, CommentItem comment,
					boolean isReplayToSomeone) {

				// Guards against stale positions after the list was cleared or reloaded.
				if (position < 0 || position >= mAdapter.getCount()) {
					return;
				}

				if (isReplayToSomeone) { // 回复某人
					RegInfo memberInfo = Utilities
							.getMemberInfoFromSharedPreferences(ApplicationHolder
									.getInstance().getContext());
					// Replying is skipped for a missing comment, missing member info, or a comment
					// whose user_id equals the member's own uid, so nobody replies to themselves.
					// The input text is kept in this path.
					if (comment == null
							|| memberInfo == null
							|| Util.getInt(Util.nullAsNil(memberInfo.uid)) == comment
									.getUser_id()) {
						return;
					}
					mReplyName = Util.nullAsNil(comment.getUser_name());
					mInputCommentLL.setVisibility(View.VISIBLE);
					mInputCommentEt.setHint("回复"
							+ Util.nullAsNil(comment.getUser_name())
							+ ":");
				} else {
					mInputCommentEt.setHint(""); // 这里想通过hint给出是回复自己还是评论

					// 再次点击同一条的评论时切换输入框显示
					if (mCommentIndex == position && !mIsReplyToSomeone) {
						if (mInputCommentLL.getVisibility() == View.VISIBLE) {
							mInputCommentLL.setVisibility(View.GONE);
							// The keyboard is hidden 500 ms after the box is hidden, using the
							// edit text's window token.
							MyHandlerThread.postToMainThreadDelayed(
									new Runnable() {

										@Override
										public void run() {
											InputMethodManager imm = (InputMethodManager) mContext
													.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													mInputCommentEt
															.getWindowToken(),
													0);
										}
									}, 500l);

						} else {
							mInputCommentLL.setVisibility(View.VISIBLE);
						}
					} else {
						mInputCommentLL.setVisibility(View.VISIBLE);
						// Opening the box for a different item clears any text typed for the
						// previous one.
						mInputCommentEt.setText("");
					}
				}
				mCommentIndex = position;
				mIsReplyToSomeone = isReplayToSomeone;
			}
		});

		// Registered here and unregistered in onDestroy, so broadcasts are received for the whole
		// life of the activity.
		mReceiver = new UploadingVideoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("childedu.action.ACTION_UPLOAD_VIDEO_INITIATE");
		filter.addAction("childedu.action.ACTION_UPLOAD_VIDEO_SUCCESS");
		filter.addAction("childedu.action.ACTION_UPLOAD_VIDEO_FAIL");
		registerReceiver(mReceiver, filter);
	}

	private void addListener() {
		findViewById(R.id.class_share_msg_face_iv).setOnClickListener(this);
		findViewById(R.id.class_share_msg_input_comment_btn).setOnClickListener(this);
	}

	private void showPopupWindow(final View view) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_add_delete_album, null);
		TextView publishImageTv = (TextView) convertView
				.findViewById(R.id.add_album_tv);
		TextView publishVideoTv = (TextView) convertView
				.findViewById(R.id.delete_album_tv);
		publishImageTv.setText("发布图文");
		publishVideoTv.setText("发布视频");
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.ic_image_symbol);

		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		publishImageTv.setCompoundDrawables(drawable, null, null, null);

		drawable = this.getResources().getDrawable(R.drawable.ic_video_symbol);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		publishVideoTv.setCompoundDrawables(drawable, null, null, null);

		final PopupWindow popupWindow = new PopupWindow(convertView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		// A background drawable is set because PopupWindow needs one to be dismissed by outside
		// touches and the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAsDropDown(view);

		publishImageTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				Intent intent = new Intent(ClassShareMsgActivity.this,
						ClassShareMsgUploadActivity.class);
				intent.putExtra("msg_type", mMsgType);
				intent.putExtra("title", mTitle);
				startActivityForResult(intent, REQUEST_CODE_UPLOAD_IMAGE);
			}
		});

		publishVideoTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();

				Intent intent = new Intent(mContext, AlertButtonActivity.class);
				// The video option goes through AlertButtonActivity with module code 84 and the
				// message type. Its result returns as REQUEST_CODE_UPLOAD_VIDEO.
				intent.putExtra("module_code", 84);
				intent.putExtra("msg_type", mMsgType);
				ClassShareMsgActivity.this.startActivityForResult(intent, REQUEST_CODE_UPLOAD_VIDEO);
			}
		});
	}

	/**
	 * Rebinds one row in place through adapter.getView instead of notifying the whole list. Rows
	 * off screen are left alone and rebind when scrolled into view.
	 */
	private void updateSingleItemInListview(int position){
		int visibleFirstPosi = mListView.getRefreshableView().getFirstVisiblePosition();
		int visibleLastPosi = mListView.getRefreshableView().getLastVisiblePosition();

		// Assumes one header row ahead of the adapter items, so adapter position p is list
		// position p + 1. Example: first visible 3, last 7, position 4 gives child index 2.
		if( position >= visibleFirstPosi - 1 && position < visibleLastPosi ){
			View view = mListView.getRefreshableView().getChildAt(position - visibleFirstPosi + 1);
			mAdapter.getView(position, view, (ViewGroup)mListView.getRefreshableView());

		}
	}

	/**
	 * Linear search for the current username among the likers. It returns -1 when the username is
	 * empty, the item is null, or it has no like list.
	 */
	private int indexInPraiseInfo(SchoolShareMessage item) {

		int index = -1;
		if (Util.isNullOrNil(mUsername) || item == null
				|| item.getLike_list() == null) {
			return index;
		}

		for (int i = 0; i < item.getLike_list().getLikers().size(); i++) {
			if (Util.nullAsNil(item.getLike_list().getLikers().get(i)
					.getUser_name()).equals(mUsername)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * forceRefresh or mShouldRefreshData skip the cache. mShouldRefreshData is only set from the
	 * intent, so when true every load goes to the network.
	 */
	private void getData(final boolean forceRefresh, final int dataPage,
			final boolean showLoadingDlg) {

		ResultSchoolShareMsg cacheData = null;
		try {
			cacheData = (ResultSchoolShareMsg) ApplicationHolder
					.getInstance().getACache()
					.getAsObject(CACHE_KEY + mMsgType+ "_" + dataPage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!mShouldRefreshData
				&& forceRefresh == false && cacheData != null // 如果从文件读取数据失败，cacheData为null
				&& cacheData.getData() != null) {
			Log.i(TAG, "getData hit cache, msgType = %s", mMsgType);

			// Only page 1 is kept in mResultSchoolShareMsgInCache, since the praise handler only
			// rewrites the page 1 cache entry.
			if (dataPage == 1) {
				mResultSchoolShareMsgInCache = cacheData;
			}
			updateUIByData(cacheData, dataPage);

		} else {
			// Undoes the last-page state before a network load, so a reload can discover more
			// pages again.
			if (mListView.getMode() == Mode.PULL_FROM_START) {
				if (mBottomV != null)
					mListView.getRefreshableView()
							.removeFooterView(mBottomV);

				mListView.setMode(Mode.BOTH);
			}
			API.getSchoolShareMsg(Utilities.getUtypeInSchool(this),
					mIsSelfPublish, 0, mMsgType, dataPage,
					new CallBack<ResultSchoolShareMsg>() {

						@Override
						public void prepare(String url, AjaxParams params) {
							if (showLoadingDlg) {
								showCancelableLoadingProgress();
							}
						}

						@Override
						public void success(ResultSchoolShareMsg result) {

							// A null result or null data list leaves the list and paging state
							// unchanged. end still stops the refresh spinner.
							if (result == null || null == result.getData()) {
								Log.i(TAG,
										"getSchoolShareMsg success, but data null");
								return;
							} else {
								Log.i(TAG,
										"getClassShareMsg success, page=%s, is_continue=%s",
										result.getPage(),
										result.getIs_continue());
								// 当从网络获取的数据中data为空时,不应刷新current_page
								if (result.getData().size() > 0) {
									mCurrentPage = result.getPage();
								}
								if (dataPage == 1) {
									if (result.getData().size() > 0) {
										Log.i(TAG,
												"save cache " + CACHE_KEY
														+ mMsgType);
										ApplicationHolder
												.getInstance()
												.getACache()
												.put(CACHE_KEY + mMsgType+ "_" + dataPage,
														result, 60 * 60);

										mResultSchoolShareMsgInCache = result;
										ApplicationHolder
												.getInstance()
												.getACache()
												.put(CACHE_KEY + mMsgType+ "_" + dataPage,
														result, 3 * 60);

										// 当从网络获取的数据中data为空时,不能set最新消息ID
										if (mIsPullDownRefresh
												&& mLatestMsgId
														.equals(result
																.getData()
																.get(0)
																.getMsg_id())) {
											Utilities.showShortToast(mContext,
													R.string.no_latest_message);
										}
										mLatestMsgId = result.getData()
												.get(0).getMsg_id();
									} else {
										// An empty page 1 drops its cache entry, so the next
										// non-forced load goes to the network instead of showing
										// stale items.
										ApplicationHolder
												.getInstance()
												.getACache()
												.remove(CACHE_KEY
														+ mMsgType+ "_"
														+ dataPage);
									}
								}
								updateUIByData(result, dataPage);
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.e(TAG, "getSchoolShareMsg failure; retCode = "
									+ retCode + " " + e.getErrorMessage());
							Utilities.showShortToast(mContext,
									e.getErrorMessage());

							// 刷新的时候出错，不需要移除上传失败的item
							if (!forceRefresh
									&& UploadingVideoManager.getInstance() != null
									&& UploadingVideoManager.getInstance()
											.getmUploadingMap() != null
									&& UploadingVideoManager.getInstance()
											.getmUploadingMap().get(0) != null
									&& UploadingVideoManager.getInstance()
											.getmUploadingMap().get(0).size() != 0) {

								mAdapter.clear();
								mAdapter.addData(UploadingVideoManager
										.getInstance().getmUploadingMap()
										.get(0));
							}
						}

						@Override
						public void end() {
							mListView.onRefreshComplete();
							dismissLoadingProgress();
						}
					});
		}
	}

	/**
	 * A null result only toasts and leaves the current rows. Page 1 replaces the adapter contents,
	 * and any other page appends to them.
	 */
	private void updateUIByData(ResultSchoolShareMsg result, int dataPage) {
		if (result == null || null == result.getData()) {
			Utilities.showShortToast(mContext, R.string.no_message);
		} else {

			List<SchoolShareMessage> dataList = result.getData();
			// Example: two videos uploading and ten server items on page 1 give twelve rows, with
			// the uploads first. The server list itself is not modified.
			if (result.getPage() == 1 || dataPage == 1) {

				// 第一页时把正在上传的视频放在列表最前面
				if (UploadingVideoManager.getInstance() != null
						&& UploadingVideoManager.getInstance()
								.getmUploadingMap() != null
						&& UploadingVideoManager.getInstance()
								.getmUploadingMap().get(0) != null
						&& UploadingVideoManager.getInstance()
								.getmUploadingMap().get(0).size() != 0) {

					// Uploading videos are put in front of a copy of result's list, so they
					// appear first on page 1.
					dataList = new ArrayList<SchoolShareMessage>(
							UploadingVideoManager.getInstance()
									.getmUploadingMap().get(0));
					dataList.addAll(result.getData());
				}
				
				// The empty tip counts uploading items, so pending uploads alone hide it.
				if(dataList.size()==0) {
                    mTipsTv.setVisibility(View.VISIBLE);
                } else {
                    mTipsTv.setVisibility(View.GONE);
                }
				mAdapter.clear();
				if (result.getIs_continue() == 1) {
					mHasNextPage = true;
				} else {
					mHasNextPage = false;
				}
			} else {

				if (result.getIs_continue() == 0) {
					mHasNextPage = false;
				}
			}
			mAdapter.addData(dataList);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_UPLOAD_IMAGE || requestCode == REQUEST_CODE_UPLOAD_VIDEO) {
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.getRefreshableView()
								.setSelection(0);

						getData(true, 1, false);
					}
				}, 100l);
			} else if (requestCode == 999) {
				// After request 999, the page-1 cache is dropped before the non-forced load, so
				// that load misses the cache and fetches from the network with the dialog.
				mAdapter.notifyDataSetChanged();
				ApplicationHolder.getInstance().getACache()
						.remove(CACHE_KEY + mMsgType+ "_" + 1);
				getData(false, 1, true);
			} else if (requestCode == 10089) {
				// Request 10089 forces a page 1 reload with the dialog and scrolls to the top.
				getData(true, 1, true);
				mListView.getRefreshableView()
						.setSelection(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in initView.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private class UploadingVideoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Success forces a network reload so the uploaded video arrives from the server.
			// Initiate and fail may reuse the cache, and updateUIByData still re-reads the current
			// uploading entries.
			if (intent.getAction().equals("childedu.action.ACTION_UPLOAD_VIDEO_SUCCESS")) { // 视频上传成功，刷新数据

				getData(true, 1, false);
			} else if (intent.getAction().equals("childedu.action.ACTION_UPLOAD_VIDEO_FAIL") || intent.getAction().equals("childedu.action.ACTION_UPLOAD_VIDEO_INITIATE")) {
				getData(false, 1, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.class_share_msg_face_iv) {
			// The emoji listener and SelectFaceHelper are created on first use and reused
			// afterwards.
			if (mOnFaceOperateListener == null) {
				mOnFaceOperateListener = new OnFaceOperateListenerImpl(mInputCommentEt);
			}

			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(this, mSelectEmojiView, MsgFaceUtils.MODE_BRIEF_FACE);
				mFaceHelper.setFaceOpreateListener(mOnFaceOperateListener);
			}
			if (mSelectEmojiView.getVisibility() == View.VISIBLE) {
				mSelectEmojiView.setVisibility(View.GONE);
			} else {
				mSelectEmojiView.setVisibility(View.VISIBLE);
				// Showing the emoji panel hides the soft keyboard so the two do not overlap.
				// Hiding the panel leaves the keyboard as it is.
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mInputCommentEt.getWindowToken(), 0);
			}
		} else if (v.getId() == R.id.class_share_msg_input_comment_btn) { // 上传评论
			if (mCommentIndex < 0 || mCommentIndex >= mAdapter.getCount()) {
				return;
			}

			final SchoolShareMessage item = mAdapter.getItem(mCommentIndex);
			if (item == null) {
				return;
			}
			// Util.getInt converts the string ID for the API.
			int msgId = Util.getInt(item.getMsg_id());
			String comment = mInputCommentEt.getText().toString().trim();
			if (comment.length() == 0) {
				Utilities.showShortToast(mContext, R.string.please_input_comment);
			} else if (comment.contains("_")) {
				Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
			} else {
				// 回复内容,加一个回复某人的标记
				// 【回复XXX: 内容】
				if (mIsReplyToSomeone) {
					// Example: a reply to a user named "A" with text "hi" is sent as "回复A:hi".
					comment = "回复" + Util.nullAsNil(mReplyName) + ":" + comment;
				}
				final String commmentStr = comment;
				API.addComment(Utilities.getUtypeInSchool(mContext), mNickname, "",
						true, msgId, commmentStr, 0, new CallBack<ResultBase>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						showCancelableLoadingProgress();
					}

					@Override
					public void success(ResultBase result) {
						Log.v(TAG, "addComment success");
						Utilities.showShortToast(mContext, R.string.operation_succeed);

						RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
						if (memberInfo != null) {
							// Appends the sent comment locally, with the member's uid, nickname,
							// text and time, instead of reloading. add_time is seconds since the
							// epoch minus Utilities.getTimeZoneOffset().
							CommentItem newComment = new CommentItem();
							newComment.setUser_id(Util.getInt(Util.nullAsNil(memberInfo.uid)));
							newComment.setUser_name(mNickname);
							newComment.setContent(commmentStr);
							newComment.setAdd_time((System.currentTimeMillis()/1000) - Utilities.getTimeZoneOffset());

							List<CommentItem> commentList = item.getComment_list();
							if (commentList == null) {
								commentList = new ArrayList<>();
								item.setComment_list(commentList);
							}
							commentList.add(newComment);

							updateSingleItemInListview(mCommentIndex);

							// Drops cached page 1, so the next non-forced load fetches it with the
							// new comment rather than the older copy.
							ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mMsgType + "_" + 1);
							mInputCommentEt.setText("");
							InputMethodManager imm = (InputMethodManager) mContext
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mInputCommentEt.getWindowToken(), 0);
							// Clearing the text and hiding the box only happens when member info
							// exists. Otherwise the success toast is the only visible change.
							mInputCommentLL.setVisibility(View.GONE);
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "addComment failure, code = "+ e.getCode() + "; errormsg = " + e.getErrorMessage());
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}

					@Override
					public void end() {
						dismissLoadingProgress();
					}
				});
			}
		}
	}
}
