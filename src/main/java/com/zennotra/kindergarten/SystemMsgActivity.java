/*
 * Shows system messages page by page in a pull-to-refresh list. onCreate schedules a first load of
 * page 1 that may come from the cache, pull-down forces a reload of page 1, and pull-up requests
 * the page after mCurrentPage. getData either reads the per-page cache entry or calls the server,
 * and both routes end in updateUIByData, which resets or appends the adapter and tracks whether
 * more pages exist. Only a non-empty page 1 from the server is written to the cache and used to
 * detect whether anything newer arrived.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.entity.ResultDailyMsg.DailyContentMsg.ClassContentMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.adapter.SystemMsgAdapter;

import net.tsz.afinal.http.AjaxParams;

public class SystemMsgActivity extends NewBaseActivity {
	private static final String TAG = "childedu.SystemMsgActivity";
	private static final String CACHE_KEY = "system_msg_cache";
	/**
	 * Passed unchanged as the first argument of every API.getDailyMsg call.
	 */
	private int mAtype = 11;
	private Context mContext;
	/**
	 * Last page the server reported with at least one message. Pull-up asks for mCurrentPage + 1,
	 * so after page 2 loads with items the next pull-up requests page 3.
	 */
	private int mCurrentPage = 1;
	/**
	 * Follows the response's is_continue flag; false makes pull-up show the last-page footer
	 * instead of sending a request.
	 */
	private boolean mHasNextPage = true;
	
	private PullToRefreshListView mListView;
	private SystemMsgAdapter mAdapter;
	private View mBottomV;
	private TextView mTipsTv;
	/**
	 * First message id of the last non-empty page 1 from the server; it stays 0 until one arrives.
	 */
	private int mLatestMsgId;
	private String mFromChildedu = "";
	private boolean mIsPullDownRefresh;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_system_msg;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderTitle(Util.nullAsNil(getIntent().getStringExtra(
				"title")));
		mLatestMsgId = 0;
		mTipsTv = (TextView) findViewById(R.id.system_msg_tips_tv);
		mListView = (PullToRefreshListView) findViewById(R.id.system_msg_listview);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new SystemMsgAdapter(mContext);
        
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    	// success() uses the flag to
                    	// toast when the newest message id has not changed since the last load.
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
								// No request runs on this branch, so onRefreshComplete is called
								// here to end the pull-up indicator. The footer and
								// PULL_FROM_START mode block further pull-ups until a network load
								// in getData restores BOTH.
								if (!mHasNextPage) {
									mListView.onRefreshComplete();
		                        	Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
		        					mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
		        					mListView.getRefreshableView().addFooterView(mBottomV);
		        					mListView.setMode(Mode.PULL_FROM_START);
		                        }else {
			                        getData(true, mCurrentPage+1, false);
		                        }
							}
						},50);
                    }
                });
		// First load of page 1 with a loading dialog, served from the cache instead when a usable
		// entry exists.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {

			@Override
			public void run() {
				getData(false, 1, true);
			}
		}, 100);
	}
	
	/**
	 * Loads a page of system messages, from the cache unless forceRefresh is set.
	 */
	private void getData(boolean forceRefresh, final int dataPage, final boolean showLoadingDlg) {
		ResultDailyMsg cacheData = null;
		try {
			// Each page has its own entry, e.g. page 1 lives under "system_msg_cache_1". A read or
			// cast failure is only printed and leaves cacheData null, which sends the call to the
			// server.
			cacheData = (ResultDailyMsg)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + "_" + dataPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A cached page is used only when both its data and its message list are present;
		// otherwise, or when forced, the server is asked.
		if (forceRefresh || cacheData == null || cacheData.getData() == null || cacheData.getData().getSys_msg_list() == null) {
			if (showLoadingDlg)
				showCancelableLoadingProgress();
			
            // Undo the last-page state before a new request: remove the footer and re-enable
            // pull-up, since the new result may report more pages.
            if (mListView.getMode() == Mode.PULL_FROM_START) {
                if (mBottomV != null) {
                	mListView.getRefreshableView().removeFooterView(mBottomV);
                }
                mListView.setMode(Mode.BOTH);
            }
            
            int uType = Utilities.getUtypeInSchool(mContext);
			API.getDailyMsg(mAtype, uType, mFromChildedu, dataPage, new CallBack<ResultDailyMsg>() {
				@Override
				public void prepare(String url, AjaxParams params) {
	                
				}

				@Override
				public void success(ResultDailyMsg t) {
					// A response without a message list changes no list state; only a log line is
					// written.
					if (t != null && t.getData() != null && t.getData().getSys_msg_list() != null) {
						if(t.getData().getSys_msg_list().size()>0) {
	                        // An empty page leaves mCurrentPage unchanged, so the next pull-up
	                        // asks for the same page number again.
	                        mCurrentPage = t.getPage();
                        }
						
						updateUIByData(t, dataPage);
						
						// Only a non-empty page 1 is cached (the lifetime argument 4*60*60 is
						// 14400) and compared with the previous newest message.
						if(t.getData().getSys_msg_list().size()>0 && dataPage == 1) {
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY + "_" + dataPage, t, 4*60*60);
							ClassContentMsg latestMsg = t.getData().getSys_msg_list().get(0);
        					// On pull-down, a first message id equal to the stored one means
        					// nothing new arrived, e.g. 57 before and 57 now gives the toast.
        					if(mIsPullDownRefresh && latestMsg != null && mLatestMsgId == latestMsg.getMsg_id()){
								Utilities.showShortToast(mContext, R.string.no_latest_message);
							}
							
							if (latestMsg != null && !Util.isNullOrNil(latestMsg.getMsg_id()))
							{
								mLatestMsgId = latestMsg.getMsg_id();
							}
                        }
					} else {
						Log.i(TAG, "getSystemMsg success, but data null");
					}
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.e(TAG, "getSystemMsg failure; retCode = " + retCode + " " + e.getErrorMessage());
                    Utilities.showShortToast(mContext, e.getErrorMessage());
				}
				
				@Override
				public void end() {
					// For a server load, the pull indicator and the loading dialog are both
					// cleared only here.
					mListView.onRefreshComplete();
					dismissLoadingProgress();
				}
			});
		}else {
			Log.v(TAG, "hit the cache");
            updateUIByData(cacheData, dataPage);
        }
	}


	/**
	 * Resets the list only when both the requested and the reported page are 1. In that case it
	 * shows the empty tip for an empty list, clears the adapter and copies is_continue into
	 * mHasNextPage. Other pages are appended and can only clear mHasNextPage, never set it; e.g.
	 * is_continue 0 on page 3 stops further pull-ups.
	 */
	private void updateUIByData(ResultDailyMsg t, int dataPage) {
        if (t != null && t.getData() != null && t.getData().getSys_msg_list() != null) {
        	if (t.getPage() == 1 && dataPage == 1) {
            	if (t.getData().getSys_msg_list().size() == 0) {
            		mTipsTv.setVisibility(View.VISIBLE);
            	}else {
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
			
			mAdapter.addData(t.getData().getSys_msg_list());
        }else {
        	Utilities.showShortToast(mContext, R.string.no_message);
        }
    }
}
