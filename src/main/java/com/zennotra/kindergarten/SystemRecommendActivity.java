/*
 * Lists recommendation entries from API.getClassMsgList in a pull-to-refresh list. A delayed first
 * load may use the per-page cache, pull-down forces a reload of page 1, and pull-up asks for the
 * page after mCurrentPage. A class list passed in the launching intent goes to
 * SystemRecommendAdapter, which opens the share screen for a result. When that share screen
 * returns success, this screen reports RESULT_OK to its own caller and closes.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClassNotice;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class SystemRecommendActivity extends NewBaseActivity implements View.OnClickListener{

    private static final String TAG = "childedu.SystemRecommendActivity";

    private Context mContext;
    private final int REQUEST_CODE_UPLOAD_IMAGE = 103;
    private PullToRefreshListView mListView;
    private SystemRecommendAdapter mAdapter;
    private TextView mTipsTv;
    private int mCurrentPage = 1;
	private boolean mHasNextPage = true;
	private View mBottomV;
	private static final String CACHE_KEY = "system_recommend_cache";
	private boolean mIsPullDownRefresh;
	/**
	 * Starts at -1 and then holds the first message id of the last non-empty page 1 from the
	 * server, for the pull-down "nothing new" check.
	 */
	private int mLatestMsgId;
	/**
	 * Optional list from the "key_class_list" extra; when present it goes to the adapter, which
	 * forwards it with each share intent.
	 */
	private ArrayList<TabCode> tabCodes;
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_system_recommend;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.publish_teacher_recommend);
		mContext = this;
		mIsPullDownRefresh = false;
		mLatestMsgId = -1;
		mListView = (PullToRefreshListView) findViewById(R.id.system_recommend_listview);
		mListView.setMode(Mode.BOTH);
		mTipsTv = (TextView) findViewById(R.id.system_recommend_tip_tv);
		mAdapter = new SystemRecommendAdapter(this);
		mListView.setAdapter(mAdapter);
		tabCodes = (ArrayList<TabCode>) getIntent().getSerializableExtra("key_class_list");
		if(tabCodes != null)
		mAdapter.setTabCodes(tabCodes);
		// First load of page 1 with a loading dialog unless a cached page 1 is used.
		MyHandlerThread.postToMainThreadDelayed(
				new Runnable() {
					@Override
					public void run() {
						getData(false, 1, true);
					}
				},
				100
				);

		mListView.setOnRefreshListener(
				new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						mIsPullDownRefresh = true;
						mTipsTv.setVisibility(View.GONE);
						getData(true, 1, false);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
												// Only pull-down triggers the "no latest message" toast.
						mIsPullDownRefresh = false;
						MyHandlerThread.postToMainThreadDelayed(
								new Runnable() {

									@Override
									public void run() {
										// With no page left nothing is requested, so the refresh
										// is completed here. The footer plus PULL_FROM_START mode
										// block further pull-ups until a network load in getData
										// restores BOTH.
										if (!mHasNextPage) {
											mListView.onRefreshComplete();
											Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
											mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
											mListView.getRefreshableView().addFooterView(mBottomV);
											mListView.setMode(Mode.PULL_FROM_START);
										}else {
											getData(true, mCurrentPage + 1, false);
										}
									}
								},
								50
								);
					}
				});
	}

	private void getData(boolean forceRefresh, final int dataPage, final boolean showLoadingDlg) {
		ResultClassNotice cacheData = null;
		try {
			// Each page has its own key, e.g. "system_recommend_cache_2" for page 2. Failures are
			// printed and leave cacheData null, which falls through to the server.
			cacheData = (ResultClassNotice) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + "_" + dataPage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A cached page counts as soon as its data list exists, even an empty one.
		if (forceRefresh || cacheData == null || cacheData.getData() == null) {
			// Removes the last-page footer and re-enables pull-up before each server request.
			if (mListView.getMode() == Mode.PULL_FROM_START) {
				if (mBottomV != null) {
					mListView.getRefreshableView().removeFooterView(mBottomV);
				}
				mListView.setMode(Mode.BOTH);
			}
			int msgType = 3;
			int uType = Utilities.getUtypeInSchool(mContext);
			API.getClassMsgList(uType, false, msgType, 0, "1", dataPage, new CallBack<ResultClassNotice>() {
				@Override
				public void prepare(String url, AjaxParams params) {
					// The dialog appears only when the request is prepared and only for the first
					// load; end() hides it.
					if (showLoadingDlg)
						showCancelableLoadingProgress();
				}

				@Override
				public void success(ResultClassNotice t) {
					if (t != null && t.getData() != null) {
						Log.i(TAG, "getSystemRecommend success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
						// mCurrentPage moves only on a non-empty page; e.g. an empty page 4 leaves
						// it at 3, so the next pull-up asks for page 4 again.
						if (t.getData().size() > 0) {
							mCurrentPage = t.getPage();
						}

						updateUIByData(t, dataPage);

						// Only a non-empty page 1 is cached with lifetime argument 14400. Its
						// first id is compared with mLatestMsgId to toast on a pull-down that
						// brought nothing new, and is then stored.
						if (t.getData().size() > 0 && dataPage == 1) {
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY + "_" + dataPage, t, 4 * 60 * 60);
							if(mIsPullDownRefresh && mLatestMsgId == t.getData().get(0).getMsg_id()){
								Utilities.showShortToast(mContext, R.string.no_latest_message);
							}
							mLatestMsgId = t.getData().get(0).getMsg_id();
						}
					} else {
						Log.i(TAG, "getSystemRecommend success, but data null");
					}
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.e(TAG, "getSystemRecommend failure; retCode = " + retCode + " " + e.getErrorMessage());
					Utilities.showShortToast(mContext, e.getErrorMessage());
				}

				@Override
				public void end() {
					mListView.onRefreshComplete();
					dismissLoadingProgress();
				}
			});
		} else {
			updateUIByData(cacheData, dataPage);
		}
	}

	/**
	 * Resets the list when either the reported or the requested page is 1, so a page 2 request
	 * answered as page 1 replaces the list rather than appending to it. On reset, an empty result
	 * hides the list and shows the tip, and mHasNextPage mirrors is_continue. Later pages are
	 * appended and can only clear mHasNextPage.
	 */
	private void updateUIByData(ResultClassNotice t, int dataPage) {
		if (t != null && t.getData() != null) {
			if (t.getPage() == 1 || dataPage == 1) {
				if (t.getData().size() == 0) {
					mListView.setVisibility(View.GONE);
					mTipsTv.setVisibility(View.VISIBLE);
				}else {
					mListView.setVisibility(View.VISIBLE);
					mTipsTv.setVisibility(View.GONE);
				}

				mAdapter.clear();

				if (t.getIs_continue() == 1) {
					mHasNextPage = true;
				}else {
					mHasNextPage = false;
				}
			}else {
				if(t.getIs_continue() == 0) mHasNextPage = false;
			}

			mAdapter.addData(t.getData());
		}else {
			Utilities.showShortToast(mContext, R.string.no_message);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, and only the share screen's code makes this screen
		// pass RESULT_OK to its caller and close.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			// request code used by SystemRecommendAdapter for the share screen
			case 681:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
