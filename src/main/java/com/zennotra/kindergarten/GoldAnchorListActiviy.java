/*
 * Lists anchors in a pull-to-refresh list that pages its data. Page 1 loads on start, pulling down
 * reloads page 1 bypassing the cache, and pulling up asks for the page after mCurrentPage. Page 1
 * responses with items are cached for 15 minutes and are reused only when a load is not forced.
 * updateUIByData resets the adapter for a first page and appends otherwise, and tracks the
 * server's is_continue flag in mHasNextPage. The pull-up handler reads that flag to choose between
 * another request and a "no more" footer. Tapping a row opens GoldAnchorInfoActivity with that
 * row's anchor.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGoldAnchorInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

/**
 * Description:金牌园丁列表
 */

public class GoldAnchorListActiviy extends NewBaseActivity{

    private final static String TAG = "childedu." + GoldAnchorListActiviy.class.getSimpleName();

    private final static String CACHE_KEY = "cache_key_gold_anchor_list";

    private PullToRefreshListView mListView;
    /**
     * "No more data" footer, added when pull-up finds no next page and removed when a later
     * network load restores both pull directions.
     */
    private View mBottomV;
    private GoldAnchorListAdapter mAdapter;

    private Context mContext;

    /**
     * Last page that returned items; pull-up requests mCurrentPage + 1.
     */
    private int mCurrentPage = 1;

    private TextView mTipTv;

    /**
     * True while the running load came from a pull-down, so the "nothing new" toast fires only for
     * that gesture.
     */
    private boolean mIsPullDownRefresh;
    /**
     * Id of the first anchor on the last page 1 fetched from the network. It is compared on
     * pull-down to detect an unchanged list.
     */
    private int mLatestAnchorId;

    /**
     * 下一页是否还有数据，默认为true
     */
    private boolean mHasNextPage = true;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_gold_anchor_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setHeaderTitle(R.string.gold_anchor);

        initView();
        addListener();
    }

    private void initView() {
        mTipTv = (TextView) findViewById(R.id.gold_anchor_list_tip_tv);

        mListView = (PullToRefreshListView)findViewById(R.id.gold_anchor_list_listview);
        // BOTH enables pull-down for refresh and pull-up for the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new GoldAnchorListAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = true;
                mTipTv.setVisibility(View.GONE);
                // Forced, so page 1 always comes from the network. No dialog is shown, because the
                // list's own refresh header is visible.
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no further pages, the refresh is ended at once, a footer is added
                        // and pull-up is disabled, so the footer is added only once until a new
                        // load resets the mode.
                        if(!mHasNextPage) {
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                            mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
                            mListView.getRefreshableView().addFooterView(mBottomV);
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            // Forced as well, so later pages are never served from the cache.
                            getData(true, false, mCurrentPage + 1);
                        }
                    }
                }, 50);
            }
        });

        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Initial load: not forced, so a cached page 1 can be shown, and a loading dialog
                // is shown if a request is made.
                getData(false, true, 1);
            }
        });
    }

    private void getData(final boolean forceRefresh, boolean showLoadingDlg, final int dataPage) {

        ResultGoldAnchorInfo info = null;
        try {
            info = (ResultGoldAnchorInfo) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + "_" + dataPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only page 1 is ever stored, so in practice only the initial load can hit the cache.
        if(!forceRefresh && info != null && info.getData() != null) {
            Log.i(TAG, "getData hit cache");
            updateUIByData(info, dataPage);
        } else {
            // A network load re-enables pull-up: it removes the footer and returns to BOTH, so for
            // example a pull-down after the last page makes paging possible again.
            if(mListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                if(mBottomV != null) {
                    mListView.getRefreshableView().removeFooterView(mBottomV);
                }
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // Final copy so the anonymous callback can read the flag.
            final boolean showDlg = showLoadingDlg;
            API.getAnchorListInfo(dataPage, new CallBack<ResultGoldAnchorInfo>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                    if(showDlg) {
                        showCancelableLoadingProgress();
                    }
                }

                @Override
                public void success(ResultGoldAnchorInfo t) {
                    if(t != null && t.getData() != null) {
                        Log.i(TAG, "getAnchorListInfo success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
                        // mCurrentPage moves only when the page has items, e.g. a page 3 with 10
                        // rows sets it to 3, while an empty page 3 leaves it at 2.
                        if(t.getData().size() > 0) {
                            mCurrentPage = t.getPage();
                        }
                        updateUIByData(t, dataPage);
                        // A non-empty page 1 is cached for 60 * 15 = 900 seconds and updates
                        // mLatestAnchorId.
                        if(t.getData().size() > 0 && dataPage == 1) {
                            Log.i(TAG, "save cache " + CACHE_KEY);
                            ApplicationHolder.getInstance().getACache().put(CACHE_KEY + "_" + dataPage, t, 60 * 15);
                            // If a pull-down returns the same first anchor as before, the user is
                            // told there is nothing new.
                            if(mIsPullDownRefresh && mLatestAnchorId == t.getData().get(0).getAnchor_id()) {
                                Utilities.showShortToast(mContext, R.string.no_latest_message);
                            }
                            mLatestAnchorId = t.getData().get(0).getAnchor_id();
                        }
                    } else {
                        Log.i(TAG, "getAnchorListInfo success, but data null");
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Log.v(TAG, "getAnchorListInfo failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                }

                @Override
                public void end() {
                    dismissLoadingProgress();
                    // Called at the end of every request so the pull-to-refresh header or footer
                    // stops spinning.
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    private void updateUIByData(ResultGoldAnchorInfo t, int pageIndex) {
        if (t != null && t.getData() != null) {
            //检查page参数
            if (t.getPage() == 1 || pageIndex == 1) {
                // A first page replaces the list. An empty first page shows the tip text, and
                // is_continue == 1 is the only value that allows paging on.
                if(t.getData().size() == 0) {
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
            } else if ((t.getPage() != 1 || pageIndex != 1) && t.getIs_continue() == 0) {
                //如果返回的不是第一页，而且不允许继续了，则设置不允许继续
                mHasNextPage = false;
            }

            // Rows are appended after the optional clear, so a first page replaces the list and
            // later pages extend it.
            mAdapter.addData(t.getData());

        } else {
            // A response without data leaves the list as it was and only shows a toast.
            Utilities.showShortToast(mContext, R.string.no_message);
        }
    }

    private void addListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list adds a header row to the wrapped ListView, so positions
                // are one ahead of the data. The bounds check also drops clicks on the header and
                // footer.
                int index = position - 1;
                if (index >= 0 && index < mAdapter.getDataSource().size()) {
                    ResultGoldAnchorInfo.GoldAnchorInfo item = mAdapter.getDataSource().get(index);
                    if (item != null) {
                        Intent intent = new Intent(mContext, GoldAnchorInfoActivity.class);
                        intent.putExtra("item", item);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }
}
