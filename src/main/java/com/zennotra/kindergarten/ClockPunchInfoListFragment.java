/*
 * Shows a paged list of clock-punch records in a pull-to-refresh list, loading each page either
 * from the local cache or from the server. The first load runs 100 ms after init. Pull-down
 * reloads page 1 from the server. Pull-up requests the page after mCurrentPage, or, when
 * mHasNextPage is false, shows a last-page toast, adds a footer and allows only pulling from the
 * start. Every result goes through updateUIByData, which replaces the list on the first page,
 * appends on later pages and updates mHasNextPage. The server callback caches only non-empty first
 * pages and compares the newest id with mLatestId to report when a pull-down brought nothing new.
 */
package com.zennotra.kindergarten;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClockPunch;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

/**
 * Clock punch information list fragment.
 */
public class ClockPunchInfoListFragment extends BaseFragment {
    private static final String TAG = "childedu.ClockPunchInfoListFragment";
    private static final String CACHE_KEY = "clock_punch_info_list";

    private PullToRefreshListView mListView;
    private TextView mTipsTv;

    private ClockPunchAdapter mAdapter;
    private View mBottomV;
    /**
     * Page number of the last server response that had rows; a pull-up asks for this plus one.
     */
    private int mCurrentPage = 1;
    /**
     * Set on every first page from is_continue; on later pages it is only ever cleared, when
     * is_continue is 0.
     */
    private boolean mHasNextPage = true;
    /**
     * Id of the first row of the last cached first page; it starts at 0 and is compared on the
     * next pull-down.
     */
    private int mLatestId;
    /**
     * Set before each pull so the success callback knows whether to run the no-new-message check;
     * the initial load leaves it false.
     */
    private boolean mIsPullDownRefresh;

    private boolean mIsFromNotification;

    @SuppressLint({ "NewApi", "ValidFragment" })
    public ClockPunchInfoListFragment() {
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_clock_punch_info_list;
    }

    @Override
    public void init() {
        initView();
    }

    /**
     * Initialize views.
     */
    private void initView() {
        // Reset on every init so a re-created view does not compare against ids or pull state from
        // before.
        mLatestId = 0;
        mIsPullDownRefresh = false;

        mListView = (PullToRefreshListView) mActivity.findViewById(R.id.clock_punch_list_listview);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mTipsTv = (TextView) mActivity.findViewById(R.id.clock_punch_list_tip_tv);

        mAdapter = new ClockPunchAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mIsFromNotification = mActivity.getIntent().getBooleanExtra("is_from_notification", false);
        // The first load skips the cache only when opened from a notification, and it is the only
        // load that shows the loading dialog.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {

            @Override
            public void run() {
                getData(mIsFromNotification, 1, true);

            }
        }, 100);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = true;
                mTipsTv.setVisibility(View.GONE);
                // pull down need update list even if it's not the last page
                getData(true, 1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                // No request is sent when there is no next page, so onRefreshComplete must be
                // called here or the pull-up indicator would keep spinning.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mHasNextPage) {
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mActivity, R.string.class_album_is_last_page);

                            mBottomV = View.inflate(mActivity, R.layout.homepage_data_no_more, null);
                            mListView.getRefreshableView().addFooterView(mBottomV);
                            // Disables further pull-up; getData switches back to BOTH and removes
                            // this footer on the next server fetch.
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            getData(true, mCurrentPage + 1, false);
                        }
                    }
                }, 50);
            }
        });
    }

    /**
     * Gets data from server or local.
     */
    private void getData(boolean forceRefresh, final int dataPage, final boolean showLoadingDlg) {
        // Cache entries are keyed per page, for example page 1 reads "clock_punch_info_list_1";
        // any exception from the read or the cast leaves this null and counts as a miss.
        ResultClockPunch cacheData = null;
        try {
            cacheData = (ResultClockPunch) ApplicationHolder.getInstance().getACache()
                    .getAsObject(CACHE_KEY + "_" + dataPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A forced load always goes to the server; pull-down and pull-up both force it, so only a
        // non-forced first load can use the cache.
        if (!forceRefresh && (cacheData != null) && (cacheData.getData() != null)) {
            Log.i(TAG, "getData hit cache");
            updateUIByData(cacheData, dataPage);
        } else {
            if (mListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                // pull to refresh need remove footer
                if (mBottomV != null) {
                    mListView.getRefreshableView().removeFooterView(mBottomV);
                }

                // Re-enables pull-up so more pages can be fetched after the list had been marked
                // as ending.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // The callback runs prepare first, then success or failure, then end.
            API.getClockPunchMsg(Utilities.getUtypeInSchool(mActivity), dataPage,
                    new CallBack<ResultClockPunch>() {

                        @Override
                        public void prepare(String api, AjaxParams params) {
                            if (showLoadingDlg) {
                                showLoadingDialog("");
                            }
                        }

                        @Override
                        public void success(ResultClockPunch t) {
                            if (t != null && t.getData() != null) {
                                Log.i(TAG, "getClockPunch success, page=%s, is_continue=%s", t.getPage(),
                                        t.getIs_continue());
                                if (t.getData().size() > 0) { // Check data is not empty.
                                    // An empty page leaves the counter alone; for example, if page
                                    // 2 comes back empty, mCurrentPage stays 1 and the next
                                    // pull-up asks for page 2 again.
                                    mCurrentPage = t.getPage();
                                }
                                updateUIByData(t, dataPage);

                                // Only a non-empty first page is cached.
                                if ((t.getData().size() > 0) && (dataPage == 1)) {
                                    Log.i(TAG, "save cache clock_punch_info_list");
                                    // Stored with a save time of 180 for the cache, so a later
                                    // non-forced load of page 1 can skip the network.
                                    ApplicationHolder.getInstance().getACache()
                                            .put(CACHE_KEY + "_" + dataPage, t, 180);

                                    // Check have new message if it is pull down
                                    // refresh.
                                    if (mIsPullDownRefresh && (mLatestId == t.getData().get(0).getId())) {
                                        Utilities.showShortToast(mActivity, R.string.no_latest_message);
                                    }

                                    // Recorded only from a non-empty first page, so later pages
                                    // never change the id used by the pull-down check.
                                    mLatestId = t.getData().get(0).getId();
                                }
                            } else {
                                Log.i(TAG, "getClockPunch success, but data null");
                            }
                        }

                        @Override
                        public void failure(int errorNo, AppException e) {
                            Log.e(TAG, "getSchoolShareMsg failure; retCode = " + errorNo + " "
                                    + e.getErrorMessage());
                            Utilities.showShortToast(mActivity, e.getErrorMessage());
                        }

                        @Override
                        public void end() {
                            // Runs after both success and failure; the dialog is dismissed only
                            // while the activity is still alive.
                            mListView.onRefreshComplete();
                            if (!mActivity.isFinishing()) {
                                dismissLoadingDialog();
                            }
                        }
                    });
        }
    }

    /**
     * Updates the UI by input data.
     */
    private void updateUIByData(ResultClockPunch data, int dataPage) {
        // Both callers pass only data with a non-null list.
        if (data != null && data.getData() != null) {
            // 如果是第一页，清除数据重新加载
            if ((data.getPage() == 1) || (dataPage == 1)) {
                // An empty first page swaps the list for the tips view; a non-empty one swaps them
                // back.
                if (data.getData().size() == 0) {
                    mTipsTv.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mTipsTv.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }

                mAdapter.clear();

                // Check have more data.
                if (data.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else if (data.getIs_continue() == 0) {
                mHasNextPage = false;
            }

            // On later pages the rows are appended after the existing ones.
            mAdapter.addData(data.getData());
        } else {
            Utilities.showShortToast(mActivity, R.string.no_message);
        }
    }
}
