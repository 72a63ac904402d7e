/*
 * Shows paged clock punch records with pull-down to reload page 1 and pull-up to load the next
 * page. getData serves a page from the cache key "clock_punch_info_list_<page>" unless refresh is
 * forced or nothing is cached. It writes the cache only for a non-empty page 1, which in practice
 * means a fresh start can reuse only page 1. updateUIByData resets or appends rows and keeps
 * mHasNextPage from is_continue, and the pull-up handler reads that flag to decide between loading
 * mCurrentPage + 1 and adding a "no more" footer. mLatestId remembers the first id of page 1 so
 * that a pull-down returning the same top record shows a "no latest message" toast.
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
import com.brilemex.child.entity.ResultClockPunch;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class ClockPunchInfoListActivity extends NewBaseActivity
{
	private static final String TAG = "childedu.ClockPunchInfoListActivity";
    private static final String CACHE_KEY = "clock_punch_info_list";

	private PullToRefreshListView mListView;
	private TextView mTipsTv;
	private View mBottomV;

	private ClockPunchAdapter mAdapter;
	private Context mContext;
	/**
	 * Set to the page number the server reports, and only when that page has records, so an empty
	 * page never moves the next pull-up forward.
	 */
	private int mCurrentPage = 1;
	/**
	 * The id of the first record in the last page 1 fetched from the server; 0 until that first
	 * fetch.
	 */
	private int mLatestId;
	private boolean mHasNextPage = true;
	/**
	 * True after a pull-down and false after a pull-up; success() reads it to decide on the "no
	 * latest message" toast.
	 */
	private boolean mIsPullDownRefresh;
    private boolean mIsFromNotification;

	@Override
	protected int getContainerLayout()
	{
		return R.layout.activity_clock_punch_info_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHeaderTitle(R.string.kindergarten_attenance);
		initView();
	}

	private void initView()
	{
		mContext = this;

		mLatestId = 0;
		mIsPullDownRefresh = false;

		mListView = (PullToRefreshListView)findViewById(R.id.clock_punch_list_listview);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		mTipsTv = (TextView)findViewById(R.id.clock_punch_list_tip_tv);

		mAdapter = new ClockPunchAdapter(mContext);
		mListView.setAdapter(mAdapter);

        // When opened from a notification, the first load skips the page-1 cache.
        mIsFromNotification = getIntent().getBooleanExtra("is_from_notification", false);

        MyHandlerThread.postToMainThreadDelayed(new Runnable() {

            @Override
            public void run()
            {
                getData(mIsFromNotification, 1, true);
            }
        }, 100);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			    mIsPullDownRefresh = true;
                // The tip is hidden while reloading, and updateUIByData shows it again if page 1
                // comes back empty.
                mTipsTv.setVisibility(View.GONE);
				getData(true, 1, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
                mIsPullDownRefresh = false;
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {

					@Override
					public void run()
					{
						// No request is made on this branch, so end() will not run, and
						// onRefreshComplete has to be called here. Switching the mode to
						// PULL_FROM_START stops further pull-ups until getData sets it back to
						// BOTH.
						if (!mHasNextPage)
						{
							mListView.onRefreshComplete();
							Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
							mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
							mListView.getRefreshableView().addFooterView(mBottomV);
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						else
						{
							// Pull-ups always go to the server, and the page asked for is one past
							// the last non-empty page.
							getData(true, mCurrentPage + 1, false);
						}
					}
				}, 50);
			}

		});
	}

    private void getData(boolean forceRefresh, final int dataPage, final boolean showLoadingDlg)
    {
        ResultClockPunch cacheData = null;
        try
        {
            cacheData = (ResultClockPunch) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + "_" + dataPage);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        if (forceRefresh || cacheData == null || cacheData.getData() == null)
        {
            // A network load first removes the footer and turns pull-up back on, so more pages can
            // be asked for after a reload.
            if (mListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START)
            {
                if (mBottomV != null)
                {
                    mListView.getRefreshableView().removeFooterView(mBottomV);
                }
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            API.getClockPunchMsg(Utilities.getUtypeInSchool(this), dataPage,
                    new CallBack<ResultClockPunch>() {

                        @Override
                        public void prepare(String url, AjaxParams params)
                        {
                            if (showLoadingDlg)
                            {
                                showCancelableLoadingProgress();
                            }
                        }

                        @Override
                        public void success(ResultClockPunch t)
                        {
                            if (t != null && t.getData() != null)
                            {
                                Log.i(TAG, "getClockPunch success, page=%s, is_continue=%s",
                                        t.getPage(), t.getIs_continue());
                                if (t.getData().size() > 0)
                                {
                                    // For example, page 1 with is_continue 1 leaves mHasNextPage
                                    // true. The next pull-up asks for page 2, and a reply of
                                    // page=2 with is_continue 0 sets it false, so the pull-up
                                    // after that only adds the footer.
                                    mCurrentPage = t.getPage();
                                }
                                updateUIByData(t, dataPage);

                                // Only a non-empty page 1 is cached, with 900 as the lifetime
                                // argument, and only that page refreshes mLatestId.
                                if (t.getData().size() > 0 && dataPage == 1)
                                {
                                    Log.i(TAG, "save cache " + CACHE_KEY);
                                    ApplicationHolder.getInstance().getACache().put(CACHE_KEY + "_" + dataPage, t, 900);
                                    // The toast needs mLatestId to match, and a cache hit never
                                    // sets it. So if the cached top id is 57 and a pull-down
                                    // returns 57, mLatestId is still 0 and no toast shows; it only
                                    // shows on the next pull-down that returns 57.
                                    if (mIsPullDownRefresh && mLatestId == t.getData().get(0).getId())
                                    {
                                        Utilities.showShortToast(mContext, R.string.no_latest_message);
                                    }
                                    mLatestId = t.getData().get(0).getId();
                                }
                            }
                            else
                            {
                                Log.i(TAG, "getClockPunch success, but data null");
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e)
                        {
                            Log.e(TAG, "getSchoolShareMsg failure; retCode = " + retCode + " " + e.getErrorMessage());
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                        }

                        @Override
                        public void end()
                        {
                            mListView.onRefreshComplete();
                            // The dialog is dismissed only while the activity is not finishing.
                            if (!isFinishing())
                            {
                                dismissLoadingProgress();
                            }
                        }
                    });
        }
        else
        {
            Log.i(TAG, "getData hit cache");
            updateUIByData(cacheData, dataPage);
        }
    }

	/**
	 * Decides between replacing and appending, then adds the new rows to the adapter.
	 */
	private void updateUIByData(final ResultClockPunch t, int dataPage)
	{
		if (t != null && t.getData() != null)
		{
			// A reply is treated as the first page when either the server or the caller says page
			// 1. The adapter is then cleared, and is_continue fully decides mHasNextPage: 1 sets
			// it true, any other value sets it false.
			if ((t.getPage() == 1) || (dataPage == 1))
			{
				if (t.getData().size() == 0)
				{
					mTipsTv.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				else
				{
					mTipsTv.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				mAdapter.clear();

				if (t.getIs_continue() == 1)
				{
					mHasNextPage = true;
				}
				else
				{
					mHasNextPage = false;
				}
			}
			else
			{
				// For later pages, is_continue 0 can only turn mHasNextPage off, and any other
				// value leaves it unchanged.
				if (t.getIs_continue() == 0)
				{
					mHasNextPage = false;
				}
			}
	        mAdapter.addData(t.getData());
		}
		else
		{
			Utilities.showShortToast(mContext, R.string.no_message);
		}
	}

}
