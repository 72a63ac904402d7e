/*
 * Shows a paged, pull-to-refresh list of share messages for one class and message type, with
 * likes, comments and placeholder rows for videos still uploading. init reads the arguments,
 * builds the adapter and its callbacks, and posts the first load. getData serves a page from the
 * cache unless a refresh is forced; otherwise it fetches the page through the API and caches page
 * 1. Both paths hand the result to updateUIByData, which puts uploading items at the head of page
 * 1 and tracks whether more pages exist. Like and comment callbacks edit the item in place, patch
 * or drop the page-1 cache, and redraw only that row, while a receiver registered in init and
 * unregistered in onDestroy reloads page 1 as uploads start, succeed or fail.
 */
package com.zennotra.kindergarten;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.entity.ResultSchoolShareMsg.CommentItem;
import com.brilemex.child.entity.ResultSchoolShareMsg.PraiseItem;
import com.brilemex.child.entity.ResultSchoolShareMsg.PraiseUser;
import com.brilemex.child.entity.ResultSchoolShareMsg.SchoolShareMessage;
import com.brilemex.child.fragment.base.BaseFragment;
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
import com.zennotra.kindergarten.ClassShareMsgActivity.CommentListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also handles clicks for the emoji button and the send-comment button, which addListener wires to
 * this fragment.
 */
public class ClassShareMsgTabFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "childedu.ClassShareMsgTabFragment";
	private static final String CACHE_KEY_SELF = "cache_key_class_share_msg_tab_self_";
	private static final String CACHE_KEY_NORMAL = "cache_key_class_share_msg_tab_normal_";
	/**
	 * Per instance, so each fragment keeps its own prefix, set by init(). Full keys are
	 * prefix + msgType + "_" + classId + "_" + page: type 8, class 12, page 1 with the normal
	 * prefix gives "cache_key_class_share_msg_tab_normal_8_12_1".
	 */
	private String CACHE_KEY = CACHE_KEY_NORMAL;

	private ClassShareMsgAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Set by the constructor or the arguments, and used both in every cache key and in the API
	 * request.
	 */
	private int mMsgType = 8;
	private TextView mTipsTv;
	/**
	 * True only while a pull-down load is in flight; the page-1 success path reads it to decide
	 * whether to toast that nothing is new.
	 */
	private boolean mIsPullDownRefresh;
	/**
	 * Comes from the arguments; when true, every getData call skips the cache, and nothing in this
	 * class resets it.
	 */
	private boolean mShouldRefreshData;
	/**
	 * The page number the server last returned with non-empty data; a pull-up asks for this plus
	 * one, so after page 2 it requests page 3. Cache hits leave it unchanged.
	 */
	private int mCurrentPage = 1;
	/**
	 * Cleared once the server reports is_continue other than 1; a pull-up then shows the no-more
	 * footer instead of loading.
	 */
	private boolean mHasNextPage = true;
	/**
	 * Newest msg id seen on page 1, compared on the next pull-down.
	 */
	private String mLatestMsgId;
	/**
	 * Footer added when paging ends; getData removes it before the next network load.
	 */
	private View mBottomV;
	private int mClassId;
	private boolean mIsSelfPublish;

	private int mMsgId;
	private LinearLayout mInputCommentLL;
	private EditText mInputCommentEt;
	/**
	 * Adapter position the comment box targets, or -1 before any tap; the send button checks it is
	 * still in range.
	 */
	private int mCommentIndex = -1;
	private String mUsername;
	private String mNickname;
	/**
	 * Whether the open box replies to a specific commenter, in which case mReplyName is prefixed
	 * to the text when it is sent.
	 */
	private boolean mIsReplyToSomeone;
	private String mReplyName;

	private UploadingVideoReceiver mReceiver;
	private SelectFaceHelper mFaceHelper;
	private android.view.View mSelectEmojiView;
	private OnFaceOperateListenerImpl mOnFaceOperateListener;
	/**
	 * The page-1 result from the last network load or cache hit; the like handler writes changed
	 * items back into it and stores it again.
	 */
	private ResultSchoolShareMsg mResultSchoolShareMsgInCache;

	public ClassShareMsgTabFragment() {
	}

	/**
	 * Values given here are overwritten in init whenever an arguments Bundle is present.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public ClassShareMsgTabFragment(int msgType, int classId,
			boolean isSelfPublish) {
		mMsgType = msgType;
		mClassId = classId;
		mIsSelfPublish = isSelfPublish;
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_class_share_msg;
	}

	@Override
	public void init() {
		// If a Bundle exists but lacks class_id or msg_type, getInt returns 0 and replaces the
		// constructor values.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mClassId = bundle.getInt("class_id");
			mMsgType = bundle.getInt("msg_type");
			mIsSelfPublish = bundle.getBoolean(
					"is_self_publish", false);
			mShouldRefreshData = bundle.getBoolean("is_refresh_data", false);
		}
		// The prefix must be chosen before the adapter key and any getData call build keys from
		// it.
		if (mIsSelfPublish) {
			CACHE_KEY = CACHE_KEY_SELF;
		} else {
			CACHE_KEY = CACHE_KEY_NORMAL;
		}
		mIsPullDownRefresh = false;
		mLatestMsgId = "";

		mTipsTv = (TextView) mRootView.findViewById(R.id.class_share_msg_tips);
		mListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.second_class_for_parent_listview);
		// BOTH enables pull-down and pull-up; it is narrowed to PULL_FROM_START once paging ends
		// and restored in getData.
		mListView.setMode(Mode.BOTH);
		mInputCommentLL = (LinearLayout) mRootView
				.findViewById(R.id.class_share_msg_input_comment_ll);
		mInputCommentEt = (EditText) mRootView
				.findViewById(R.id.class_share_msg_input_comment_et);
		mSelectEmojiView = mRootView
				.findViewById(R.id.class_share_msg_select_emoji);
		// The adapter receives true for every school user type except 1.
		boolean shoudDelete = Utilities.getUtypeInSchool(mActivity) != 1;
		// The adapter is given the full page-1 cache key for this type and class.
		mAdapter = new ClassShareMsgAdapter(mActivity, shoudDelete, CACHE_KEY
				+ mMsgType + '_' + mClassId + "_" + 1, mMsgType);
		mAdapter.setmIsManager(true);
		mListView.setAdapter(mAdapter);
		// On a JSONException, username and nickname stay null; indexInPraiseInfo then returns -1
		// and new likers carry null names.
		try {
			JSONObject jobj = new JSONObject(
					Utilities.getAccountFromSharedPreferences(this.getActivity()));
			mUsername = jobj.getString("username");
			mNickname = jobj.getString("nickname");
			// An empty nickname falls back to the username for likes and comments.
			if (Util.isNullOrNil(mNickname)) {
				mNickname = mUsername;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The first load runs after a 40 ms delay, reads the cache if it can, and shows the
		// loading dialog only if it goes to the network.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				getData(false, 1, true);
			}
		}, 40);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always forces a network load of page 1 with no dialog.
				mIsPullDownRefresh = true;
				mTipsTv.setVisibility(View.GONE);
				getData(true, 1, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = false;
				// A pull-up waits 50 ms, then either ends paging or forces a network load of the
				// next page; updateUIByData appends that page rather than clearing the list.
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						if (!mHasNextPage) {
							mListView.onRefreshComplete();
							Utilities.showShortToast(mActivity, R.string.class_album_is_last_page);
							// Narrowing the mode to pull-down only stops further pull-ups, so this
							// footer is added once until getData removes it.
							mBottomV = View.inflate(mActivity,
									R.layout.homepage_data_no_more, null);
							mListView.getRefreshableView()
									.addFooterView(mBottomV);
							mListView.setMode(Mode.PULL_FROM_START);
						} else {
							getData(true, mCurrentPage + 1, false);
						}
					}
				}, 50);
			}
		});
		// Flag "2" adds the current user as a liker and flag "4" removes them; any other flag only
		// runs the cache write-back and redraw below.
		mAdapter.setPraiseHandler(new PraiseHandler() {
			@Override
			public void onPraiseListener(String flag, int like_id,
					int position, boolean shouldRefresh) {
				ResultSchoolShareMsg.SchoolShareMessage item = mAdapter
						.getDataSource().get(position);
				boolean isCacheDataReplaceFlag = false;
				// The item is written back to the cache only if the cached page-1 list contains
				// it.
				if (mResultSchoolShareMsgInCache.getData().contains(item)) {
					isCacheDataReplaceFlag = true;
				}
				if (flag.equals("2")) {
					ResultSchoolShareMsg.PraiseUser user = new ResultSchoolShareMsg.PraiseUser();
					user.setUser_name(mUsername);
					user.setNick_name(mNickname);
					// With no like list yet, a new one is built holding this like id and the
					// current user as its only liker.
					if (item.getLike_list() == null) {
						PraiseItem praiseItem = new PraiseItem();
						praiseItem.setLike_id(like_id);
						List<PraiseUser> users = new ArrayList<ResultSchoolShareMsg.PraiseUser>();
						users.add(user);
						praiseItem.setLikers(users);
						item.setLike_list(praiseItem);
					} else {
						// When no refresh is wanted, only the like id is updated and no liker is
						// added.
						if (!shouldRefresh) {
							item.getLike_list().setLike_id(like_id);
						} else {
							// A matching id appends the user; otherwise the user is added to the
							// existing likers, or to a new list if there are none, and the id is
							// replaced unless it is 0.
							if (item.getLike_list().getLike_id() == like_id) {
								item.getLike_list().getLikers().add(user);
							} else {
								List<PraiseUser> users = item.getLike_list()
										.getLikers();
								if (users == null) {
									users = new ArrayList<ResultSchoolShareMsg.PraiseUser>();
								}
								users.add(user);
								if (like_id != 0) {
									item.getLike_list().setLike_id(like_id);
								}
								item.getLike_list().setLikers(users);
							}
						}
					}
				} else if (flag.equals("4")) {
					// Removes only the first liker whose name equals mUsername.
					int likerIndex = indexInPraiseInfo(item);
					if (likerIndex >= 0) {
						item.getLike_list().getLikers().remove(likerIndex);
					}
				}
				if (isCacheDataReplaceFlag) {
					// The adapter position is used as the index into the cached list, and page 1
					// is stored again with a save time of 14400 rather than the 3600 used in
					// getData.
					mResultSchoolShareMsgInCache.getData().set(position, item);
					ApplicationHolder
							.getInstance()
							.getACache()
							.put(CACHE_KEY + mMsgType + '_' + mClassId + "_"
									+ 1, mResultSchoolShareMsgInCache,
									14400);
				}
				
				// The row is redrawn only when the caller asks for it.
				if(shouldRefresh){
					updateSingleItemInListview(position);
				}
			}
		});

		mAdapter.setmCommentListener(new CommentListener() {
			@Override
			public void onComment(int position, CommentItem comment,
					boolean isReplayToSomeone) {
				// Taps on positions outside the adapter are ignored and leave the current target
				// unchanged.
				if (position >= 0 && position < mAdapter.getCount()) {
					// 回复指定的人
					if (isReplayToSomeone) {
						RegInfo memberInfo = Utilities
								.getMemberInfoFromSharedPreferences(ApplicationHolder
										.getInstance().getContext());
						// A reply is dropped when there is no comment, no member info, or the
						// comment's user_id equals the current user's uid.
						if (comment == null || memberInfo == null
								|| Util.getInt(Util.nullAsNil(memberInfo.uid)) == comment.getUser_id()) {
							return;
						}
						mReplyName = Util.nullAsNil(comment.getUser_name());
						mInputCommentLL.setVisibility(View.VISIBLE);
						mInputCommentEt.setHint("回复"
								+ Util.nullAsNil(comment.getUser_name()) + ":");
					}
					// 直接点击回复：评论该信息
					else {
						mInputCommentEt.setHint("");
						// Tapping a different item, or switching from reply mode, opens the box
						// with empty text; tapping the same item again toggles the box.
						if (mCommentIndex != position 
								|| mIsReplyToSomeone) {
							mInputCommentLL.setVisibility(View.VISIBLE);
							mInputCommentEt.setText("");  // clear EditText
						} else {
							if (mInputCommentLL.getVisibility() == View.VISIBLE) {
								mInputCommentLL.setVisibility(View.GONE);
								// The keyboard is hidden 500 ms after the box closes.
								MyHandlerThread.postToMainThreadDelayed(new Runnable() {
									@Override
									public void run() {
										InputMethodManager imm = (InputMethodManager) mActivity
										.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(mInputCommentEt.getWindowToken(), 0);
									}
								}, 500); // 魔法数
							} else {
								mInputCommentLL.setVisibility(View.VISIBLE);
							}
							
						}
					}
					// Not reached when a reply is dropped above, so the previous target and mode
					// stay in force.
					mCommentIndex = position;
					mIsReplyToSomeone = isReplayToSomeone;
				}
			}
		});
		// The receiver is registered here, so onDestroy must unregister it.
		mReceiver = new UploadingVideoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("childedu.action.ACTION_UPLOAD_VIDEO_INITIATE");  //开始上传视频时加载“正在上传”视图
		filter.addAction("childedu.action.ACTION_UPLOAD_VIDEO_SUCCESS"); // 上传视频成功的的广播，接收到广播发起刷新
		filter.addAction("childedu.action.ACTION_UPLOAD_VIDEO_FAIL"); // 上传视频失败的广播，接收到广播发起刷新
		mActivity.registerReceiver(mReceiver, filter);
		addListener();
	}
	
	/***
	 * 添加点击事件监听器
	 */
	private void addListener() {
		mRootView.findViewById(R.id.class_share_msg_face_iv).setOnClickListener(this);
		mRootView.findViewById(R.id.class_share_msg_input_comment_btn).setOnClickListener(this);
	}

	/**
	 * Forces a network load of page 1 and shows the loading dialog.
	 */
	public void refreshData() {
		getData(true, 1, true);
	}

	/**
	 * Removes only the page-1 entry; entries for other pages are not touched.
	 */
	public void clearCache() {
		if (CACHE_KEY != null) {
			ApplicationHolder
					.getInstance()
					.getACache()
					.remove(CACHE_KEY + mMsgType + '_' + mClassId + "_" + 1);
		}
	}

	/***
	 * 刷新单个界面项
	 * @param position
	 */
	private void updateSingleItemInListview(int position) {
		// 仅仅对可见区域的view进行更新。
		int visibleFirstPosi = mListView.getRefreshableView().getFirstVisiblePosition();
		int visibleLastPosi = mListView.getRefreshableView().getLastVisiblePosition();
		// Adapter position p sits at list position p + 1, so its child index is p - first + 1; for
		// example, with first visible 3 and position 5, child 3 is re-bound by getView in place.
		// Positions outside the range are skipped and refresh when scrolled into view.
		if (position >= visibleFirstPosi -1 && position < visibleLastPosi) {
			// 得到要更新的item的view
			View view = mListView.getRefreshableView()
					.getChildAt(position - visibleFirstPosi + 1);
			mAdapter.getView(position, view, (ViewGroup) mListView.getRefreshableView());
		}
	}

	/**
	 * Returns the index of the first liker whose name equals mUsername, or -1 when there is no
	 * username, item or like list, or no liker matches.
	 */
	private int indexInPraiseInfo(ResultSchoolShareMsg.SchoolShareMessage item) {
		int index = -1;
		if (Util.isNullOrNil(mUsername) || item == null || item.getLike_list() == null) {
			return -1;
		}
		for (int i = 0; i < item.getLike_list().getLikers().size(); i++) {
			if (Util.nullAsNil(item.getLike_list().getLikers().get(i).getUser_name()).equals(mUsername)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * shouldClear forces the network path; dataPage selects the page and its cache key; the dialog
	 * flag applies only to network loads.
	 */
	private void getData(boolean shouldClear, final int dataPage, boolean shoudLoadingDialog) {
		// Guards against calls after the fragment has lost its activity, for example from a
		// delayed runnable.
		if (mActivity == null) 
			return;
		ResultSchoolShareMsg msg = null;
		// Any cache read error is treated as a miss.
		try {
			msg = (ResultSchoolShareMsg) ApplicationHolder
					.getInstance()
					.getACache()
					.getAsObject(
							CACHE_KEY + mMsgType + '_' + mClassId + "_"
									+ dataPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Goes to the network if refresh is forced by argument or caller, or the cache has no
		// usable page; otherwise the cached page is shown.
		if (mShouldRefreshData || shouldClear || msg == null || msg.getData() == null) {
			Log.i(TAG, "getData from net utype=%s, classId=%s, msgType=%s", 
					Utilities.getUtypeInSchool(mActivity), mClassId, mMsgType);
			if (shoudLoadingDialog) {
				showLoadingDialog(getString(R.string.loading));
			}
			// Before fetching, the footer is removed and pull-up is re-enabled, so paging can
			// resume after a refresh.
			if (mListView.getMode() == Mode.PULL_FROM_START) {
				if (mBottomV != null) {
					mListView.getRefreshableView()
							.removeFooterView(mBottomV);
				}
				mListView.setMode(Mode.BOTH);
			}
			API.getSchoolShareMsg(Utilities.getUtypeInSchool(mActivity), mIsSelfPublish, mClassId, mMsgType, dataPage,
					new CallBack<ResultSchoolShareMsg>() {
						@Override
						public void prepare(String url, AjaxParams params) {
						}

						@Override
						public void success(ResultSchoolShareMsg result) {
							if (result != null && result.getData() != null) {
								Log.i(TAG,
										"getClassShareMsg success, page=%s, is_continue=%s",
										result.getPage(),
										result.getIs_continue());
								// An empty page leaves mCurrentPage alone, so the next pull-up
								// asks for the same page number again.
								if (result.getData().size() > 0) {
									mCurrentPage = result.getPage();
								}
								// Only page 1 is cached: non-empty results are saved and kept in
								// memory, while an empty page 1 deletes the cached entry.
								if (dataPage == 1) {
									if (result.getData().size() > 0) {
										Log.i(TAG, "save cache " + CACHE_KEY
												+ mMsgType);
										ApplicationHolder
												.getInstance()
												.getACache()
												.put(CACHE_KEY + mMsgType + '_'
														+ mClassId + "_"
														+ dataPage, result,
														3600);
										mResultSchoolShareMsgInCache = result;
										// mIsPullDownRefresh is true only after a pull-down. It
										// toasts when the newest msg id matches the one seen last
										// time. mLatestMsgId starts as "" so the first load never
										// toasts.
										if (mIsPullDownRefresh
												&& mLatestMsgId
														.equals(result.getData()
																.get(0)
																.getMsg_id())) {
											Utilities.showShortToast(mActivity,
													R.string.no_latest_message);
										}
										// Saved for comparison on the next pull-down.
										mLatestMsgId = result.getData().get(0)
												.getMsg_id();
									} else {
										ApplicationHolder
												.getInstance()
												.getACache()
												.remove(CACHE_KEY + mMsgType
														+ '_' + mClassId + "_"
														+ dataPage);
									}
								}
								// The in-memory cache refers to this same object, so the uploading
								// items prepended by updateUIByData also appear in it.
								updateUIByData(result, dataPage);
							} else {
								Log.i(TAG,
										"getSchoolShareMsg success, but data null");
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.e(TAG, "getSchoolShareMsg failure; retCode = "
									+ retCode + " " + e.getErrorMessage());
							Utilities.showShortToast(mActivity,
									e.getErrorMessage());
							// A failed non-forced load replaces the list with this class's
							// uploading placeholders, if any; forced loads keep the current list.
							if (!shouldClear
									&& UploadingVideoManager.getInstance() != null
									&& UploadingVideoManager.getInstance()
											.getmUploadingMap() != null
									&& UploadingVideoManager.getInstance()
											.getmUploadingMap().get(mClassId) != null
									&& UploadingVideoManager.getInstance()
											.getmUploadingMap().get(mClassId)
											.size() != 0) {
								mAdapter.clear();
								mAdapter.addData(UploadingVideoManager
										.getInstance().getmUploadingMap()
										.get(mClassId));
							}
						}

						@Override
						public void end() {
							// Runs for both outcomes, stopping the loading dialog and the
							// pull-to-refresh spinner.
							dismissLoadingDialog();
							mListView.onRefreshComplete();
						}
					});
		} else {
			Log.i(TAG, "getData hit cache, msgType = %s", mMsgType);
			// A cache hit on page 1 refreshes the in-memory copy but changes neither mCurrentPage
			// nor mLatestMsgId.
			if (dataPage == 1) {
				mResultSchoolShareMsgInCache = msg;
			}
			updateUIByData(msg, dataPage);
		}
	}
	
	/**
	 * Treats the result as the first page when either the server page or the requested page is 1.
	 * In that case it clears the adapter and sets mHasNextPage from is_continue; later pages can
	 * only clear the flag. In every case the data is then appended.
	 */
	private void updateUIByData(ResultSchoolShareMsg result, int dataPage) {
		if (result != null && result.getData() != null) {
			if (result.getPage() == 1 || dataPage == 1) {
				//将正在上传的视频信息临时视图插入到正常显示的信息集合头部
				if (UploadingVideoManager.getInstance() != null
						&& UploadingVideoManager.getInstance().getmUploadingMap() != null
						&& UploadingVideoManager.getInstance().getmUploadingMap().get(mClassId) != null
						&& UploadingVideoManager.getInstance().getmUploadingMap().get(mClassId).size() != 0) {
					// Uploading items are inserted into the result's own list, so they head the
					// list and count toward the empty check below.
					result.getData().addAll(0,
							UploadingVideoManager.getInstance().getmUploadingMap().get(mClassId));
				}
				// The empty-list tip shows only when page 1 has no items, even after uploading
				// items are added.
				if (result.getData().size() == 0) {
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
			mAdapter.addData(result.getData());
		} else {
			// A null result or missing data list only toasts and leaves the list as it was.
			Utilities.showShortToast(mActivity, R.string.no_message);
		}
		
	}

	/**
	 * Success forces a network load of page 1 without a dialog; initiate or fail reloads page 1,
	 * from the cache if possible, with a dialog. Either way the current uploading items are placed
	 * at the head again.
	 */
	private class UploadingVideoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("childedu.action.ACTION_UPLOAD_VIDEO_SUCCESS")) {
				getData(true, 1, false);
			} else if (intent.getAction().equals("childedu.action.ACTION_UPLOAD_VIDEO_FAIL")
					|| intent.getAction().equals("childedu.action.ACTION_UPLOAD_VIDEO_INITIATE")) {
				getData(false, 1, true);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in init.
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.class_share_msg_face_iv) {
			// The face listener and helper are created on the first tap and reused afterwards.
			if (mOnFaceOperateListener == null) {
				mOnFaceOperateListener = new OnFaceOperateListenerImpl(mInputCommentEt);
			}
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(
						mActivity, mSelectEmojiView, MsgFaceUtils.MODE_BRIEF_FACE);
				mFaceHelper.setFaceOpreateListener(mOnFaceOperateListener);
			}
			// Toggles the emoji panel and hides the keyboard when the panel opens.
			if (mSelectEmojiView.getVisibility() == View.VISIBLE) {
				mSelectEmojiView.setVisibility(View.GONE);
			} else {
				mSelectEmojiView.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mInputCommentEt.getWindowToken(), 0);
			}
		}
		else if (v.getId() == R.id.class_share_msg_input_comment_btn) {
			// Sending needs a target still within the adapter, set by the comment listener.
			if (mCommentIndex >= 0 && mCommentIndex < mAdapter.getCount()) {
				SchoolShareMessage item = mAdapter.getItem(mCommentIndex);
				if (item != null) {
					// Converts the item's msg_id string with Util.getInt.
					int msgId = Util.getInt(item.getMsg_id());
					String comment = mInputCommentEt.getText().toString().trim();
					// Blank text after trimming and any text with an underscore are rejected with
					// a toast, and nothing is sent.
					if (comment.length() == 0) {
						Utilities.showShortToast(mActivity,
								R.string.please_input_comment);
					} else if (comment.contains("_")){
						Utilities.showShortToast(mActivity, R.string.some_special_chars_tip);
					} else {
						// A reply gets the reply prefix and target name before the text, in the
						// same format as the input hint.
						if (mIsReplyToSomeone) {
							comment = "回复" + Util.nullAsNil(mReplyName) + ":"
									+ comment;
						}
						final String commmentStr = comment;
						API.addComment(
								Utilities.getUtypeInSchool(mActivity), mNickname, "",
								true, msgId, commmentStr, 0,
								new CallBack<ResultBase>() {
									@Override
									public void prepare(String url,
											AjaxParams params) {
										showLoadingDialog("");
									}

									@Override
									public void success(ResultBase result) {
										Log.v(TAG, "addComment success");
										Utilities.showShortToast(mActivity,
												R.string.operation_succeed);
										RegInfo memberInfo = Utilities
												.getMemberInfoFromSharedPreferences(ApplicationHolder
														.getInstance().getContext());
										// Without member info the request still succeeds, but no
										// local update is made and the box stays open.
										if (memberInfo != null) {
											CommentItem commentItem = new CommentItem();
											commentItem.setUser_id(Util.getInt(Util.nullAsNil(memberInfo.uid)));
											commentItem.setUser_name(mNickname);
											commentItem.setContent(commmentStr);
											// add_time is in seconds, shifted back by
											// Utilities.getTimeZoneOffset().
											commentItem.setAdd_time(System.currentTimeMillis() / 1000 - Utilities.getTimeZoneOffset());
											List<CommentItem> commentList = item
													.getComment_list();
											if (commentList == null) {
												commentList = new ArrayList<ResultSchoolShareMsg.CommentItem>();
												item.setComment_list(commentList);
											}
											commentList.add(commentItem);
											// The row is redrawn from the edited item, and page 1
											// is dropped from the cache so the next load fetches
											// the server's copy.
											updateSingleItemInListview(mCommentIndex);
											ApplicationHolder
													.getInstance()
													.getACache()
													.remove(CACHE_KEY
															+ mMsgType
															+ "_" + mClassId
															+ "_1");
											// After a send, the input is cleared and both the
											// keyboard and the box are closed.
											mInputCommentEt.setText("");
											InputMethodManager imm = (InputMethodManager) mActivity
													.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(mInputCommentEt.getWindowToken(), 0);
											mInputCommentLL.setVisibility(View.GONE);
										}
									}

									@Override
									public void failure(int retCode,
											AppException e) {
										Log.e(TAG,
												"addComment failure, code = "
														+ e.getCode()
														+ "; errormsg = "
														+ e.getErrorMessage());
										// On failure the typed text is kept, so the user can send
										// again.
										Utilities.showShortToast(mActivity,
												e.getErrorMessage());
									}

									@Override
									public void end() {
										dismissLoadingDialog();
									}
								});
					}
				}
			}
		}
	}
}
