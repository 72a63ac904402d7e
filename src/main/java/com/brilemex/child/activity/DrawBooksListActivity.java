/*
 * Shows a pull-to-refresh list of picture-book entries in one of two modes chosen by the
 * "get_personal" extra: the user's own dubbing list, or search results for the "item" text. Every
 * load goes through getData, which in the personal mode may first show a cached page and then
 * always requests the page from the network; updateUIByData merges each result into the adapter.
 * Pull-down reloads page 1, and pull-up asks for mCurrentPage + 1 while mHasNextPage holds.
 * Non-empty page-1 results of the personal mode are cached for later opens.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.DrawBooksAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawBooks;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class DrawBooksListActivity extends NewBaseActivity {
	private static final String  TAG = "childedu.DrawBooksListActivity";
	/**
	 * Prefix of the cache key, with the page number appended: page 1 is stored under the prefix
	 * followed by "1".
	 */
	private static final String CACHE_KEY_MINE_DUB = "cache_key_mine_dub_";
	
	/**
	 * msg_id of the first item of the last non-empty page-1 result, compared on the next
	 * pull-down.
	 */
	private int mLatestId;
	private DrawBooksAdapter mAdapter;
	private PullToRefreshListView mListView;
	private TextView mTipTv;
	private Context mContext;
	/**
	 * Lets the success callback know whether the request came from a pull-down, so the "no latest
	 * message" toast appears only then.
	 */
	private boolean mIsPullDownRefresh;
	private String mFlag;
	private String mSearchStr = "";
	/**
	 * Sent to the API unchanged; a value of 1 also replaces the search title with a fixed string.
	 */
	private int mIsGetAll;

	/**
	 * Page number the server reported in the last non-empty result; pull-up requests the page
	 * after it.
	 */
	private int mCurrentPage = 1;
	/**
	 * Becomes false when a result reports is_continue of 0; while it is false, pull-up only ends
	 * the refresh and shows the last-page toast.
	 */
	private boolean mHasNextPage = true;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_draw_books_story_show;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The extras are read before initView, because initView and getData both branch on mFlag
		// and use mSearchStr.
		getIntentValues();
		initView();
	}

	private void getIntentValues() {
		mFlag = getIntent().getStringExtra("get_personal");
		mSearchStr = Util.nullAsNil(getIntent().getStringExtra("item"));
		mIsGetAll = getIntent().getIntExtra("get_all", 0);
		
	}

	private void initView() {

		if (mFlag.equals("flag_mine_dub")){
			setHeaderTitle(R.string.mine_dub);
			// The adapter's second argument is the only difference between the modes: false for
			// the personal list, true for search.
			mAdapter = new DrawBooksAdapter(mContext,false, false, 0);
		} else if (mFlag.equals("flag_search")){
			setHeaderTitle("\"" + mSearchStr + "\" 搜索结果");
			mAdapter = new DrawBooksAdapter(mContext,true, false, 0);
			// When get_all is 1, the fixed title overrides the search title set just above.
			if (mIsGetAll==1) {
				setHeaderTitle(R.string.xx_title);
			}
		}

		mTipTv = (TextView) findViewById(R.id.draw_books_story_show_tip_tv);
		mListView = (PullToRefreshListView) findViewById(R.id.draw_books_story_show_listview);
		// BOTH enables the pull-down and pull-up gestures, which reach the two listener methods
		// below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);
		
		// Converts 20dp to pixels, and adding 0.5 before the int cast rounds the result: density
		// 2.625 gives 52.5 + 0.5, which becomes 53.
		float heightPix = 20 * getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams headerIconParams = (RelativeLayout.LayoutParams) mTipTv
				.getLayoutParams();
		headerIconParams.topMargin = (int) (heightPix + 0.5);
		mTipTv.setLayoutParams(headerIconParams);

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						mIsPullDownRefresh = true;
						mTipTv.setVisibility(View.GONE);
						getData(true, false, 1);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						mIsPullDownRefresh = false;
						// Even when there is no next page, onRefreshComplete must be called here;
						// no request is made, so no end callback would stop the pull-up indicator.
						MyHandlerThread.postToMainThreadDelayed(
								new Runnable() {
									@Override
									public void run() {
										if (mHasNextPage == false) {
											mListView.onRefreshComplete();
											Utilities
													.showShortToast(
															mContext,
															R.string.class_album_is_last_page);
										} else {
											getData(true,
													false,
													mCurrentPage + 1);
										}
									}
								}, 50);
					}
				});

		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				// The first load shows the loading dialog and, because forceRefresh is false, may
				// show cached page 1 before the network result arrives.
				getData(false, true, 1);
			}
		});
	}

	/**
	 * forceRefresh only skips showing cached data, and both gestures pass true. showLoadingDlg
	 * only affects prepare. dataPage decides whether updateUIByData replaces the list or appends
	 * to it.
	 */
	private void getData(boolean forceRefresh, final boolean showLoadingDlg, final int dataPage) {
		// Selector sent to the server: "1" for the personal list, "0" for search.
		String flag = "0";
		if (mFlag.equals("flag_mine_dub")){
			flag = "1";
			ResultDrawBooks cacheData = null;
			
			try {
				// A failed or missing cache read leaves cacheData null, and the code goes on to
				// the network request.
				cacheData = (ResultDrawBooks) ApplicationHolder
						.getInstance().getACache()
						.getAsObject(CACHE_KEY_MINE_DUB+dataPage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A cache hit does not return early: the request below still runs, and its page-1
			// result clears the adapter and replaces the cached rows.
			if (cacheData != null && cacheData.getData() != null && forceRefresh == false) {
				updateUIByData(cacheData, dataPage);
				Log.v(TAG, "get data hit cache");
			}
		}
		
		Log.v(TAG, "get data from net");
		API.getDrawBooksListData(
				Utilities.getUtypeInSchool(mContext), flag, mSearchStr, dataPage, mIsGetAll,
				new CallBack<ResultDrawBooks>() {
					@Override
					public void prepare(String url, AjaxParams params) {
						if (showLoadingDlg) {
							showCancelableLoadingProgress();
						}
					}

					@Override
					public void success(final ResultDrawBooks t) {
						if (t != null && t.getData() != null) {
							Log.i(TAG,
									"getDrawBooksListData success, page=%s, is_continue=%s",
									t.getPage(), t.getIs_continue());
							// An empty page leaves mCurrentPage unchanged, so the next pull-up
							// asks for the same page again.
							if (t.getData().size() > 0) {
								mCurrentPage = t.getPage();
							}
							updateUIByData(t, dataPage);
							if (t.getData().size() > 0 && dataPage == 1) {
								if (mFlag.equals("flag_mine_dub"))
									ApplicationHolder.getInstance().getACache()
											.put(CACHE_KEY_MINE_DUB+dataPage, t,
													7200);
								// mIsPullDownRefresh is set by the pull-down handler. When a refresh
								// brings the same first msg_id as before, nothing newer exists.
								// mLatestId starts at 0.
								if (mIsPullDownRefresh
										&& mLatestId == t.getData().get(0)
												.getMsg_id()) {
									Utilities.showShortToast(mContext,
											R.string.no_latest_message);
								}
								// Updated after the comparison, so the next pull-down compares
								// against this result.
								mLatestId = t.getData().get(0)
										.getMsg_id();
							}
						} else {
							Log.v(TAG, "getDrawBooksListData success, but data null");
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "getDrawBooksListData failure, code = "
								+ e.getCode() + "; errormsg = "
								+ e.getErrorMessage());
						
						// A failure only shows the message; the list keeps its earlier content,
						// and end still stops the indicators.
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}
					@Override
					public void end() {
						mListView.onRefreshComplete();
						dismissLoadingProgress();
					}
				});
	}

	private void updateUIByData(final ResultDrawBooks t, int dataPage) {
		if (t != null && t.getData() != null) {
			// Either condition marks a first page. A first page clears the adapter, and the tip
			// view is shown only when that page is empty. Later pages are appended, and for them
			// mHasNextPage can only turn false, never back to true.
			if (t.getPage() == 1 || dataPage == 1) {
				if (t.getData().size() == 0) {
					mTipTv.setVisibility(View.VISIBLE);
				} else {
					mTipTv.setVisibility(View.GONE);
				}
				mAdapter.clear();
				if (t.getIs_continue() == 1) {
					mHasNextPage = true;
				} else {
					mHasNextPage = false;
				}
			} else {
				if (t.getIs_continue() == 0) {
					mHasNextPage = false;
				}
			}
			
			mAdapter.addData(t.getData());			
		} 
	}
}
