/*
 * Shows a paged, pull-to-refresh list of daily story messages and opens a tapped item either in a
 * media player or on a lock screen. initView wires the list, schedules the first load of page 1
 * after 100 ms, and registers a receiver that reloads page 1 when an unlock broadcast arrives.
 * getData reads a cached first page or calls API.getDailyMsg, and both routes feed updateUIByData.
 * That method replaces the rows for page 1 or appends history messages for later pages, and
 * rebuilds mMediaList through generateMediaList so row positions map to media entries.
 * mCurrentPage, mHasNextPage and mLatestMsgId carry paging and "nothing new" state between
 * callbacks.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.JudgeUtil;
import com.zennotra.kindergarten.DailyStoryAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class DailyStoryActivity extends NewBaseActivity {

	private final static String TAG = "childedu.DailyStoryActivity";
	/**
	 * Prefix of the cache key; getData appends "_" and the page number, so page 1 is stored under
	 * "daily_story_cache_1".
	 */
	private final static String CACHE_KEY = "daily_story_cache";
	/**
	 * Page number the server reported in the last non-empty response; pull-up asks for
	 * mCurrentPage + 1.
	 */
	private int mCurrentPage = 1;
	private View mBottomV;
	/**
	 * Set from the response's is_continue flag; when false, pull-up shows a toast and a footer
	 * instead of loading.
	 */
	private boolean mHasNextPage = true;
	private Context mContext;
	private PullToRefreshListView mListView;
	private DailyStoryAdapter mAdapter;
	/**
	 * On page 1, generateMediaList is built from this list, so its indexes match mMediaList.
	 */
	private List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> mList;
	/**
	 * Playable entries in row order; the clicked position, after the header is subtracted, indexes
	 * into it, and the whole list goes to the player.
	 */
	private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;

	/**
	 * Page-1 content, kept so that history messages from later pages can be appended and handed to
	 * the adapter again.
	 */
	private ResultDailyMsg.DailyContentMsg mDailyContentMsg;

	/**
	 * msg_id of the leading message of the last non-empty page-1 response; a pull-down that
	 * returns the same id shows a toast.
	 */
	private int mLatestMsgId;

	/**
	 * True only during a pull-down, so the repeated-id check runs only for pull-down refreshes.
	 */
	private boolean mIsPullDownRefresh;

	private UnlockBroadcastReceiver mBroadcastReceiver;

	/**
	 * Stays empty in kindergarten mode; otherwise getData sets it to "1".
	 */
	private String mFromChildedu;

	private int mAtype;
	private boolean mIsFromKindergarten;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_daily_story;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeaderTitle(getIntent().getStringExtra("title"));

		initView();
	}

	private void initView() {
		mContext = this;
		mIsPullDownRefresh = false;
		mLatestMsgId = 0;

		mFromChildedu = "";

		mIsFromKindergarten = getIntent().getBooleanExtra(
				"is_from_kindergarten", false);
		// Fixed value, sent as the first argument of API.getDailyMsg.
		mAtype = 2;

		mListView = (PullToRefreshListView) findViewById(R.id.daily_story_listview);
		// BOTH allows pull-down (reload page 1) and pull-up (next page); the mode is narrowed to
		// PULL_FROM_START once the last page is reached.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new DailyStoryAdapter(mContext);
		mListView.setAdapter(mAdapter);

		mList = new ArrayList<ResultDailyMsg.DailyContentMsg.ClassContentMsg>();

		// The first load is deferred 100 ms and shows the loading dialog; refresh is false, so a
		// cached page 1 is shown without a network call.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				getData(false, 1, true);
			}
		}, 100);

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsPullDownRefresh = true;
						// refresh true bypasses the cache and always fetches page 1 from the
						// network.
						getData(true, 1, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsPullDownRefresh = false;
						if (!mHasNextPage) {
							Utilities.showShortToast(mContext,
									R.string.class_album_is_last_page);
							// onRefreshComplete is posted, so the indicator is reset on a later
							// main-thread pass, after this pull callback returns.
							MyHandlerThread
									.postToMainThread(new Runnable() {
										@Override
										public void run() {
											mListView.onRefreshComplete();
										}
									});

							// Adds a "no more data" footer and disables pull-up; the next network
							// load in getData removes this footer and restores BOTH.
							mBottomV = View
									.inflate(mContext,
											R.layout.homepage_data_no_more,
											null);
							mListView.getRefreshableView()
									.addFooterView(mBottomV);
							mListView
									.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

						} else {
							// Example: after page 2 has loaded, mCurrentPage is 2, so this
							// requests page 3.
							getData(true, mCurrentPage + 1, false);
						}
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list has a pull-to-refresh header at position 0
				position = position - 1;

				// header and footer views have no media item
				if (mMediaList == null || position < 0
						|| position >= mMediaList.size()) {
					return;
				}

				ResultSchoolMediaInfo.Data item = mMediaList
						.get(position);

				if (item != null) {
					// The lock screen opens only for an item that is locked (share-locked or
					// locked state 3) and is a VIP resource, while the user is not a VIP member;
					// every other item goes through the playback checks.
					if ((item.isShareLocked() || item.getLocked() == 3)
							&& item.getIs_vip_member() == 0
							&& item.getIs_vip_res() == 1) {
						Intent intent = new Intent(mContext,
								ShowLockActivity.class);
						intent.putExtra(
								"is_from_kindergarten",
								com.brilemex.child.sdk.Util
										.isKindergarten(mContext));

						intent.putExtra("key_is_play_pos", position);
						intent.putExtra("key_is_play_new", true);

						intent.putExtra("item", mMediaList);
						startActivity(intent);
					} else {
						long currentTime = System.currentTimeMillis();
						// Playback is refused when Utilities reports the current time as
						// forbidden, and the user is sent to ParentCenterActivity instead.
						if (Utilities
								.judgeCurrentTimeIsInForbidTime(mContext,
										currentTime)) {
							Utilities.showShortToast(mContext,
									"\u5f53\u524d\u65f6\u95f4\u6bb5\u7981\u6b62\u64ad\u653e");

							Intent intent = new Intent(mContext,
									ParentCenterActivity.class);
							mContext.startActivity(intent);

						} else {

							// Second check, on the daily play-time limit; if it fails, only a
							// toast is shown.
							if (!JudgeUtil.JudgePlayTimeIsCanPlay(mContext)) {
								Utilities.showShortToast(mContext,
										"\u6bcf\u5929\u89c2\u770b\u65f6\u95f4\u5df2\u8d85\u9650");
							} else {
								// The shared media application is given the list and the start
								// index before the player activity is launched with the same
								// index.
								MediaApplication.getInstance(mContext)
										.setMediaListAndPlayPos(
												mMediaList, position);

								Intent intent = new Intent(mContext,
										MediaPlayerActivity.class);
								intent.putExtra("is_from_kindergarten",
										mIsFromKindergarten);
								intent.putExtra("key_is_play_pos", position);
								intent.putExtra("key_is_play_new", true);
								mContext.startActivity(intent);
							}
						}
					}
				}

			}
		});

		// An unlock broadcast reloads page 1 from the network with the dialog shown; onDestroy
		// unregisters this receiver.
		mBroadcastReceiver = new UnlockBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * Converts each class content message into a ResultSchoolMediaInfo.Data, copying the favorite
	 * flag, the story id as the media id, the title, content, audio flag and image url, with
	 * nullAsNil applied to the strings. With init true the list is recreated; otherwise entries
	 * are appended, keeping mMediaList in step with the adapter rows.
	 */
	private void generateMediaList(
			boolean init,
			List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> list) {

		if(init){
			mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
		}
		
		for (int i = 0; i < list.size(); ++i) {
			ResultSchoolMediaInfo.Data data = new ResultSchoolMediaInfo.Data();
			data.setIs_favorite(list.get(i).getIs_favorite());

			data.setMedia_id(list.get(i).getStory_id());
			data.setName(Util.nullAsNil(list.get(i).getTitle()));
			data.setShort_desc(Util.nullAsNil(list.get(i).getContent()));
			data.setIs_audio(list.get(i).getIs_audio());
			data.setThumb_img(Util.nullAsNil(list.get(i).getImage_url()));
			mMediaList.add(data);
		}
	}

	/**
	 * Null-safe size, so a missing list counts as empty.
	 */
	private static int sizeOf(List<?> list) {
		return list == null ? 0 : list.size();
	}

	/**
	 * Loads page dataPage. It uses the network when refresh is set, when the cache has no entry,
	 * or when the cached data has neither last nor history messages; otherwise it shows the cached
	 * result. visibleDialog decides whether the cancelable progress dialog appears.
	 */
	private void getData(boolean refresh,
			final int dataPage, boolean visibleDialog) {
		ResultDailyMsg result = null;
		// A failed cache read is printed and leaves result null, which forces a network load.
		try {
			result = (ResultDailyMsg) ApplicationHolder
					.getInstance().getACache()
					.getAsObject(CACHE_KEY + "_" + dataPage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (refresh
				|| result == null
				|| result.getData() == null
				|| ((result.getData().getHistory_msg_list() == null || result
						.getData().getHistory_msg_list().size() == 0) && (result
						.getData().getLast_msg_list() == null || result
						.getData().getLast_msg_list().size() == 0))) {

			if (visibleDialog) {
				showCancelableLoadingProgress();
			}
			// Undoes the last-page state set by pull-up, so paging works again after a reload.
			if(mListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START){
				if(mBottomV != null){
					mListView.getRefreshableView().removeFooterView(mBottomV);
				}
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			int uType = Utilities
					.getUtypeInSchool(mContext);

			// Outside kindergarten mode, uType is forced to 1 and the "1" flag is sent; in
			// kindergarten mode the school utype and an empty flag are used.
			if (!mIsFromKindergarten) {
				uType = 1;
				mFromChildedu = "1";
			}

			API.getDailyMsg(mAtype, uType, mFromChildedu,
					dataPage, new CallBack<ResultDailyMsg>() {

						@Override
						public void prepare(String url, AjaxParams params) {
						}

						@Override
						public void success(ResultDailyMsg result) {
							// A response is accepted when either list is non-null, even if both
							// are empty; updateUIByData still runs in that case.
							if (result != null
									&& result.getData() != null
									&& (result.getData()
											.getLast_msg_list() != null || result
											.getData()
											.getHistory_msg_list() != null)) {
								if (sizeOf(result.getData()
										.getLast_msg_list()) > 0 || sizeOf(result
										.getData()
										.getHistory_msg_list()) > 0) {
									// The page counter moves only on non-empty responses, so an
									// empty page does not advance the next pull-up request.
									mCurrentPage = result.getPage();
								}
								updateUIByData(result,
										dataPage);

								// only the first page is cached
								if ((sizeOf(result.getData()
										.getLast_msg_list()) > 0 || sizeOf(result
										.getData()
										.getHistory_msg_list()) > 0)
										&& dataPage == 1) {
									// Stored with 900 as the ACache lifetime, so a non-refresh
									// load of page 1 within that time skips the network.
									ApplicationHolder
											.getInstance()
											.getACache()
											.put(CACHE_KEY
															+ "_"
															+ dataPage,
													result,
													900);
									// The newest message is the first one in last_msg_list, or the
									// first history message when last_msg_list is empty.
									ResultDailyMsg.DailyContentMsg.ClassContentMsg
									lastContentMsg = null;
									if (sizeOf(result.getData()
											.getLast_msg_list()) > 0) {
										lastContentMsg = result
												.getData()
												.getLast_msg_list()
												.get(0);
									} else if (result
											.getData()
											.getHistory_msg_list()
											.size() > 0) {
										lastContentMsg = result
												.getData()
												.getHistory_msg_list()
												.get(0);
									}

									if (mIsPullDownRefresh
											&& lastContentMsg != null) {
										if (mLatestMsgId == lastContentMsg
												.getMsg_id()) {
											Utilities
													.showShortToast(
															mContext,
															"\u6ca1\u6709\u66f4\u65b0\u7684\u4fe1\u606f\u4e86");
										}
									}

									// mLatestMsgId is updated only after the comparison above, so
									// the toast fires when two page-1 loads in a row return the
									// same leading id.
									if (lastContentMsg != null && 
											!Util.isNullOrNil(lastContentMsg
													.getMsg_id())) {
										mLatestMsgId = lastContentMsg
												.getMsg_id();
									}
								}

							} else {
								Log.i(TAG,
										"getDailyStoryMsg success, but data null");
							}

						}

						@Override
						public void failure(int retCode,
								AppException e) {
							Log.e(TAG, "getDailyStoryMsg failure; retCode = "
									+ retCode + " " + e.getErrorMessage());
							Utilities.showShortToast(mContext,
									e.getErrorMessage());

						}

						@Override
						public void end() {
							// Stops the pull indicator and closes the dialog.
							mListView.onRefreshComplete();
							dismissLoadingProgress();
						}

					});
		} else {
			// A cached result is shown directly; no request is made and mCurrentPage is not
			// changed.
			updateUIByData(result, dataPage);
		}
	}

	/**
	 * Merges a response by page. When both the requested and the returned page are beyond 1,
	 * history messages are appended; when both are 1, everything is replaced. Any other mix only
	 * updates mHasNextPage. Example: dataPage 3 with result page 3 appends, and dataPage 1 with
	 * result page 1 rebuilds the list.
	 */
	private void updateUIByData(ResultDailyMsg result,
			int dataPage) {

		if (result == null || result.getData() == null) {
			Utilities.showShortToast(mContext,
					R.string.no_message);
			return;
		}
		if ((result.getPage() != 1 && dataPage != 1)) {
			if (result.getIs_continue() == 0) {
				mHasNextPage = false;
			}

			// On later pages last_msg_list is ignored; only history messages are appended.
			if (result.getData().getHistory_msg_list() == null) {
				return;
			}
			if (mDailyContentMsg.getHistory_msg_list() == null) {
				mDailyContentMsg.setHistory_msg_list(
						new ArrayList<ResultDailyMsg.DailyContentMsg.ClassContentMsg>());
			}
			// The formatted history messages go to mDailyContentMsg, the adapter and mMediaList,
			// keeping row and media indexes aligned.
			mDailyContentMsg.getHistory_msg_list().addAll(
					UIUtil.formatMediaInfoData(result.getData()
							.getHistory_msg_list()));
			mAdapter.setDailyContentMsg(mDailyContentMsg);
			mList.addAll(result.getData()
					.getHistory_msg_list());
			mAdapter.addData(UIUtil.formatMediaInfoData(result
					.getData().getHistory_msg_list()));
			
			generateMediaList(
					false,
					UIUtil.formatMediaInfoData(result.getData()
							.getHistory_msg_list()));
		} else if (result.getPage() == 1 && dataPage == 1) {

			// Page 1 clears the adapter and mList before refilling them, so a pull-down does not
			// duplicate rows.
			mAdapter.clear();
			mList.clear();

			if (result.getIs_continue() == 1) {
				mHasNextPage = true;
			} else {
				mHasNextPage = false;
			}

			mDailyContentMsg = result.getData();

			mAdapter.setDailyContentMsg(mDailyContentMsg);

			// Last messages are added before history messages, so they take the first rows and the
			// first media indexes.
			if (result.getData().getLast_msg_list() != null) {
				mList.addAll(UIUtil.formatMediaInfoData(result
						.getData().getLast_msg_list()));
			}
			if (result.getData().getHistory_msg_list() != null) {
				mList.addAll(UIUtil.formatMediaInfoData(result
						.getData().getHistory_msg_list()));
			}

			generateMediaList(
					true,
					mList);
			
			mAdapter.addData(mList);
		} else if (result.getIs_continue() == 0) {
			// A page mismatch only records whether more pages exist.
			mHasNextPage = false;
		}
	}

	private class UnlockBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the unlock action is handled; it reloads page 1, bypassing the cache.
			if (action.equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
				getData(true, 1, true);
			}
		}

	}

	@Override
	public void onDestroy() {

		// Pairs with the registerReceiver call in initView.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

}
