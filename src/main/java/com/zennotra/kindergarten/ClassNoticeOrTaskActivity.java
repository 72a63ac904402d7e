package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClassNotice;
import com.brilemex.child.helper.UnreadHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 班级通知
 */
public class ClassNoticeOrTaskActivity extends NewBaseActivity {
	private static final String TAG = "childedu.ClassNoticeOrTaskActivity";
	public final static int REQUEST_CODE_SUBMIT_HOMEWORK = 555;
	private final int REQUEST_CODE_UPLOAD_IMAGE = 103;

	private int mMsgType;
	private int mLatestMsgId;
	private boolean mIsPullDownRefresh;
	private TextView mTipsTv;
	private PullToRefreshListView mListView;
	private Context mContext;
	private ClassNoticeAdapter mAdapter;
	private boolean mIsSelfPublish;
	private int mUType;
	private String mTitle;
	private int mCurrentPage = 1;
	private boolean mHasNextPage = true;
	private View mBottomV;
	private ResultClassNotice mResultClassNoticeInCache;
	private RelativeLayout mBottomRL;
	private GridLayout mReminderGL;
	private TextView mReminderTipTv;
	private List<UserInfo> mUserList = new ArrayList<>();
	private View.OnClickListener mReminderListener;

	/**
	 * Per instance, set in initView. Every cache key is CACHE_KEY + msg_type + "_" + page,
	 * e.g. a self-published list of type 2, page 1, reads "cache_key_class_notice_self_2_1".
	 */
	private String CACHE_KEY = "cache_key_class_notice_normal_";

	private static final String CACHE_KEY_NORMAL = "cache_key_class_notice_normal_";
	private static final String CACHE_KEY_SELF = "cache_key_class_notice_self_";

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_class_notice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitle = this.getIntent().getStringExtra("title");
		setHeaderTitle(this.mTitle);
		initView();
	}

	private void initView() {
		mContext = this;
		mIsPullDownRefresh = false;
		mLatestMsgId = -1;
		mMsgType = this.getIntent().getIntExtra("msg_type", 1);
		mIsSelfPublish = this.getIntent().getBooleanExtra("is_self_publish", false);
		mUType = Utilities.getUtypeInSchool(mContext);
		// Utype 1 gets no publish button; type 3 publishes through a different screen.
		if (mUType == 1) {
			setHeaderRightButtonVisibility(View.GONE);
		} else {
			setHeaderRightButton(R.string.post_confirm, 0, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ClassNoticePublishActivity.class);
					if (mMsgType == 3) {
						intent = new Intent(mContext, TeacherRecommendPublishActivity.class);
					}
					intent.putExtra("msg_type", mMsgType);
					intent.putExtra("title", mTitle);
					startActivityForResult(intent, REQUEST_CODE_UPLOAD_IMAGE);
				}
			});
		}

		if (mIsSelfPublish) {
			CACHE_KEY = CACHE_KEY_SELF;
		} else {
			CACHE_KEY = CACHE_KEY_NORMAL;
		}

		mBottomRL = (RelativeLayout) findViewById(R.id.class_notice_bottom_rl);
		mReminderGL = (GridLayout) findViewById(R.id.class_notice_reminder_gl);
		mReminderTipTv = (TextView) findViewById(R.id.class_notice_reminder_tip_tv);
		mListView = (PullToRefreshListView) findViewById(R.id.class_notice_listview);
		mTipsTv = (TextView) findViewById(R.id.class_notice_tip_tv);

		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new ClassNoticeAdapter(mContext, mUType, CACHE_KEY + mMsgType + "_1", mMsgType);
		mAdapter.setmIsManager(false);
		mListView.setAdapter(mAdapter);
		// Delayed so the first page-1 load, with its dialog, runs after the view is set up.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {

			@Override
			public void run() {
				getData(true, 1, true);
			}
		}, 100);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// True means pull-down here; success() reads it to decide on the "no latest
				// message" toast.
				mIsPullDownRefresh = true;
				mTipsTv.setVisibility(View.GONE);
				getData(true, 1, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = false;

				MyHandlerThread.postToMainThreadDelayed(new Runnable() {

					@Override
					public void run() {
						// On the last page no request is made; a footer is added and pull-up is
						// disabled until the next page-1 load.
						if (!mHasNextPage) {
							mListView.onRefreshComplete();
							Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
							mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
							mListView.getRefreshableView().addFooterView(mBottomV);
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							getData(true, mCurrentPage + 1, false);
						}
					}
				}, 50);
			}
		});

		mAdapter.setUnreadHandler(new UnreadHandler() {

			@Override
			public void onClick(int position, String flag) {
				ResultClassNotice.ClassNoticeData item = mAdapter.getDataSource().get(position);
				String unreadUser = item.getUnread_user();
				int unreadCount = item.getUnread_count();

				boolean isCacheDataReplaceFlag = false;
				if (mResultClassNoticeInCache.getData().contains(item)) {
					isCacheDataReplaceFlag = true;
				}

				RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance()
						.getContext());
				boolean isUnread = mAdapter.isClassNoticeUnread(item);
				if (flag.equals("has_read")) {// 已读
					if (isUnread && unreadUser.contains(Util.nullAsNil(memberInfo.uid))) {// 只有未读时才做更改
						// unread_user is a comma-separated uid list. Removing uid 34 from
						// "12,34,56" gives "12,,56" and then "12,56". Removing 12 gives ",34,56",
						// which the next step trims to "34,56".
						unreadUser = unreadUser.replace(Util.nullAsNil(memberInfo.uid), "").replace(",,", ",");
						if (unreadUser.startsWith(",") && unreadUser.length() > 1) {
							unreadUser = unreadUser.substring(1, unreadUser.length());
						}
						// Handles the uid that was last in the list, e.g. "12,34" minus 34 leaves
						// "12,".
						if (unreadUser.endsWith(",")) {
							unreadUser = unreadUser.substring(0, unreadUser.length() - 1);
						}
					}
					unreadCount--;
				} else if (flag.equals("unread")) {// 未读
					if (Util.isNullOrNil(unreadUser)) {// 无人未读时直接赋值为当前用户的uid
						unreadUser = Util.nullAsNil(memberInfo.uid);
					} else {
						unreadUser += "," + Util.nullAsNil(memberInfo.uid);
					}

					unreadCount++;
				}

				item.setUnread_count(unreadCount);
				item.setUnread_user(unreadUser);
				// 同时更新缓存数据
				if (isCacheDataReplaceFlag) {
					// Only page 1 is ever cached, so the edited item is written back under the
					// page-1 key, with the same lifetime of 180 used in getData.
					mResultClassNoticeInCache.getData().set(mResultClassNoticeInCache.getData().indexOf(item), item);
					ApplicationHolder.getInstance().getACache()
							.put(CACHE_KEY + mMsgType + "_1", mResultClassNoticeInCache, 180);
				}
				updateSingleItemInListview(position);
			}
		});

		mReminderListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResultClassNotice.ClassNoticeData item = (ResultClassNotice.ClassNoticeData) v.getTag();
				// No request is sent when the panel was built from a notice with no unread users.
				if (mUserList != null && mUserList.size() != 0 && item != null) {
					API.remindParentHomework(Utilities.getUtypeInSchool(mContext), item.getMsg_id(),
							new CallBack<ResultBase>() {

								@Override
								public void prepare(String url, AjaxParams params) {
									showCancelableLoadingProgress();
								}

								@Override
								public void success(ResultBase t) {
									Log.i(TAG, "remindParentHomework success");
									Utilities.showShortToast(mContext, R.string.remind_success);
								}

								@Override
								public void failure(int retCode, AppException e) {
									Log.e(TAG, "remindParentHomework fail, code = " + e.getCode() + ", errorMsg = "
											+ e.getErrorMessage());
									Utilities.showShortToast(mContext, e.getErrorMessage());
								}

								@Override
								public void end() {
									dismissLoadingProgress();
								}
							});

				}
			}
		};

		mAdapter.setmUnSubmitListener(new UnSubmitListener() {

			@Override
			public void confirm(int position) {
				// A second confirm on any item toggles the panel closed instead of rebuilding it.
				if (mBottomRL.getVisibility() == View.VISIBLE) {
					mBottomRL.setVisibility(View.GONE);
				} else {
					mBottomRL.setVisibility(View.VISIBLE);

					ResultClassNotice.ClassNoticeData item = mAdapter.getDataSource().get(position);
					if (item != null) {
						mUserList.clear();

						if (!Util.isNullOrNil(item.getUnread_user())) {
							String[] usernames = item.getUnread_user().split(",");
							for (int j = 0; j < usernames.length; j++) {
								UserInfo user = new UserInfo();
								user.setUsername(Util.nullAsNil(usernames[j]));
								mUserList.add(user);
							}
						}

						// Nicknames pair with unread usernames by index. Extras beyond the
						// username count are ignored, and missing ones fall back to the username
						// below.
						if (!Util.isNullOrNil(item.getUnread_user_nick())) {
							String[] nicknames = item.getUnread_user_nick().split(",");
							for (int j = 0; j < nicknames.length; j++) {
								if (j < mUserList.size()) {
									UserInfo user = mUserList.get(j);
									user.setNickname(Util.nullAsNil(nicknames[j]));
								}
							}
						}

						mReminderGL.removeAllViews();
						for (int i = 0; i < mUserList.size(); i++) {
							View reminderView = LayoutInflater.from(mContext).inflate(
									R.layout.item_pupopwindow_reminder, mReminderGL, false);
							CheckBox reminderName = (CheckBox) reminderView
									.findViewById(R.id.item_pupopwindow_reminder_name_cb);
							// Every name but the last gets a trailing comma, so the grid reads as
							// one list.
							if (i < mUserList.size() - 1) {
								reminderName.setText(!Util.isNullOrNil(mUserList.get(i).getNickname()) ? mUserList
										.get(i).getNickname() + "," : Util.nullAsNil(mUserList.get(i).getUsername())
										+ ",");
							} else {
								reminderName.setText(!Util.isNullOrNil(mUserList.get(i).getNickname()) ? mUserList
										.get(i).getNickname() : Util
										.nullAsNil(mUserList.get(i).getUsername()));
							}
							mReminderGL.addView(reminderView);
						}
						// The reminder click reads the notice back from this tag, so it must be
						// set before the listener fires.
						mReminderTipTv.setTag(item);
						mReminderTipTv.setOnClickListener(mReminderListener);
					}
				}
			}

			@Override
			public void cancel() {
				mBottomRL.setVisibility(View.GONE);
			}
		});
	}

	private void updateSingleItemInListview(int position) {
		int visibleFirstPosi = mListView.getRefreshableView().getFirstVisiblePosition();
		int visibleLastPosi = mListView.getRefreshableView().getLastVisiblePosition();

		// The inner ListView holds the pull-to-refresh header at position 0, so adapter position p
		// sits at list position p + 1. The child index is therefore p + 1 - first; for example,
		// with first visible 3 and position 5, child 3 is rebound in place.
		if (position >= visibleFirstPosi - 1 && position < visibleLastPosi) {
			View view = mListView.getRefreshableView().getChildAt(position - visibleFirstPosi + 1);
			mAdapter.getView(position, view, mListView.getRefreshableView());
		}

	}

	/**
	 * The int named getData is the page number to load. Cache is read only when forceRefresh is
	 * false; every caller here passes true, so the network is always hit.
	 */
	private void getData(boolean forceRefresh, final int getData, final boolean showLoadingDlg) {
		mTipsTv.setVisibility(View.GONE);
		ResultClassNotice classNoticeData = null;
		try {
			classNoticeData = (ResultClassNotice) ApplicationHolder.getInstance().getACache()
					.getAsObject(CACHE_KEY + mMsgType + "_" + getData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (forceRefresh || classNoticeData == null || classNoticeData.getData() == null) {
			if (showLoadingDlg) {
				showCancelableLoadingProgress();
			}
			// Pull-up at the last page added a "no more" footer and limited the list to pull-down.
			// A fresh load removes that footer and restores both directions, so paging can resume.
			if (mListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				if (mBottomV != null) {
					mListView.getRefreshableView().removeFooterView(mBottomV);
				}
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			API.getClassMsgList(Utilities.getUtypeInSchool(this), mIsSelfPublish, mMsgType, 0, "", getData,
					new CallBack<ResultClassNotice>() {
						@Override
						public void prepare(String url, AjaxParams params) {
						}

						@Override
						public void success(ResultClassNotice result) {
							if (result != null && result.getData() != null) {
								Log.i(TAG, "getClassNotice success, page=%s, is_continue=%s", result.getPage(),
										result.getIs_continue());

								// The page cursor moves only on a non-empty result, so an empty
								// page leaves the next pull-up asking for the same page + 1.
								if (result.getData().size() > 0) {
									mCurrentPage = result.getPage();
								}

								updateUIByData(result, getData);
								// Only a non-empty first page is cached and becomes the source for
								// unread edits.
								if (result.getData().size() > 0 && getData == 1) {
									ApplicationHolder.getInstance().getACache()
											.put(CACHE_KEY + mMsgType + "_" + getData, result, 180);
									mResultClassNoticeInCache = result;
									// This flag is set true by pull-down. If the newest msg_id is
									// unchanged since the last load, the user is told there is
									// nothing new. mLatestMsgId starts at -1, so the first load
									// never matches.
									if (mIsPullDownRefresh
											&& mLatestMsgId == result.getData().get(0).getMsg_id()) {
										Utilities.showShortToast(mContext, R.string.no_latest_message);
									}
									mLatestMsgId = result.getData().get(0).getMsg_id();
								}
							} else {
								Log.i(TAG, "getClassNotice success, but data null");
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.e(TAG, "getClassNotice failure; retCode = " + retCode + " " + e.getErrorMessage());
							Utilities.showShortToast(mContext, e.getErrorMessage());

							// The tip replaces the list only when nothing is shown, so a failed
							// refresh keeps existing items visible.
							if (mAdapter.getDataSource().size() == 0) {
								mTipsTv.setText("获取数据失败，请下拉刷新重试");
								mTipsTv.setVisibility(View.VISIBLE);
							}

						}

						@Override
						public void end() {
							// Runs after both success and failure, so the pull indicator and
							// progress dialog always close.
							mListView.onRefreshComplete();
							dismissLoadingProgress();
						}
					});
		} else {
			if (getData == 1) {
				mResultClassNoticeInCache = classNoticeData;
			}
			updateUIByData(classNoticeData, getData);
		}

	}

	private void updateUIByData(ResultClassNotice result, int getData) {
		if (result != null && result.getData() != null) {
			// A first page replaces the list and fully resets mHasNextPage. Later pages can only
			// turn it off, so one missing is_continue never re-enables paging.
			if (result.getPage() == 1 || getData == 1) {
				mAdapter.clear();
				if (result.getIs_continue() == 1) {
					// has next page
					mHasNextPage = true;
				} else {
					mHasNextPage = false;
				}
			} else {
				if (result.getIs_continue() == 0) {
					// no next page
					mHasNextPage = false;
				}
			}

			List<ResultClassNotice.ClassNoticeData> realList = new ArrayList<>();
			// if是老师推荐的，由接口拉下来后，进行type过滤
			if (mMsgType == 3) {
				for (int i = 0; i < result.getData().size(); i++) {
					ResultClassNotice.ClassNoticeData item = result.getData().get(i);
					if (item != null
							&& (item.getShow_type() == 4 || item.getShow_type() == 2 || item.getShow_type() == 1 || item
									.getShow_type() == 3)) {
						realList.add(item);
					}
				}
			} else {
				realList = result.getData();
			}

			if (realList.size() == 0) {
				mTipsTv.setVisibility(View.VISIBLE);
			} else {
				mTipsTv.setVisibility(View.GONE);
			}
			mAdapter.addData(realList);
		} else {
			Utilities.showShortToast(mContext, R.string.no_message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A publish or homework submission returning OK scrolls to the top and reloads page 1
		// without a dialog.
		if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_UPLOAD_IMAGE || requestCode == REQUEST_CODE_SUBMIT_HOMEWORK)) {
			MyHandlerThread.postToMainThreadDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.getRefreshableView().setSelection(0);
					getData(true, 1, false);
				}
			}, 100);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback stops when the screen is hidden; full release waits for onDestroy, before super
		// tears the activity down.
		mAdapter.stopPlayerAndTimer();
	}

	@Override
	protected void onDestroy() {
		mAdapter.releasePlayerAndTimer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isEventDispatched = true;
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		// Only on type 5 do volume keys drive the music stream directly. They are reported as
		// handled, so the base activity never sees them.
		if (mMsgType == 5 && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			} else {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			}
		} else {
			isEventDispatched = super.onKeyDown(keyCode, event);
		}
		return isEventDispatched;
	}

	public interface UnSubmitListener {
		public void confirm(int position);

		public void cancel();
	}

	public static class UserInfo {
		private String username;
		private String nickname;

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

	}
}
