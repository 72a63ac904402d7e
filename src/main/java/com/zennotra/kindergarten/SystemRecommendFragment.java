/*
 * Fills a pull-to-refresh list page by page, taking page 1 from a cache when it can and otherwise
 * from the server. init sets up the adapter, posts a first load 100 ms later, and wires pull-down
 * to reload page 1 and pull-up to ask for the next page. getData either feeds a cached result to
 * updateUIByData or sends a request whose success moves currentPage, updates the list and caches a
 * non-empty page 1. updateUIByData replaces the list for page 1, appends for later pages, and
 * keeps hasNextPage in step with the server's is_continue value.
 */
package com.zennotra.kindergarten;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClassNotice;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class SystemRecommendFragment extends BaseFragment {
    private final static String TAG = "childedu.SystemRecommendFragment";
    private final int REQUEST_CODE_UPLOAD_IMAGE = 103;
    private String title;

    private SystemRecommendAdapter adapter;

    private PullToRefreshListView listView;

    private int uType;
    private int msgType;

    /**
     * Page of the last non-empty result; pull-up asks for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * Cleared when the server sends is_continue 0; pull-up then shows a last-page toast instead of
     * loading.
     */
    private boolean hasNextPage = true;

    private TextView tipsTv;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_system_recommend;
    }

    @Override
    public void init() {
        msgType = mActivity.getIntent().getIntExtra("msg_type", 1);
        listView = (PullToRefreshListView) mActivity.findViewById(R.id.system_recommend_listview);
        tipsTv = (TextView) mActivity.findViewById(R.id.system_recommend_tip_tv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new SystemRecommendAdapter(mActivity);
        listView.setAdapter(adapter);
        // The first load is posted 100 ms later, may come from cache, and shows the loading
        // dialog.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                //for auto refresh
                getData(false, 1, true);
            }
        }, 100);


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down hides the empty tip and always goes to the server for page 1, with no
                // dialog.
                tipsTv.setVisibility(View.GONE);
                getData(true, 1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // hasNextPage is read when the runnable runs, 50 ms later. With no next page it
                // ends the pull itself, because no request is sent to end it.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasNextPage) {
                            listView.onRefreshComplete();
                            Utilities.showShortToast(mActivity, R.string.class_album_is_last_page);
                            return;
                        }
                        getData(true, currentPage + 1, false);
                    }
                }, 50);


            }
        });
    }

    private void getData(boolean forceRefresh, final int dataPage, boolean showLoadingDlg) {
        // Key is CACHE_KEY, "_" and the page, e.g. "system_recommend_cache_1". A hit with non-null
        // data is used only when forceRefresh is false, and then no request is sent.
        final ResultClassNotice cache = (ResultClassNotice) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + "_" + dataPage);
        if (!forceRefresh && cache != null && cache.getData() != null) {
            updateUIByData(cache, dataPage);
            return;
        }
        if(showLoadingDlg){
            showLoadingDialog("");
        }
        API.getClassMsgList(Utilities.getUtypeInSchool(mActivity), false, msgType, 0, "1", dataPage, new CallBack<ResultClassNotice>() {
            @Override
            public void prepare(String url, AjaxParams param) {
            }

            @Override
            public void success(ResultClassNotice t) {
                // A null result or null data leaves the list and paging state unchanged.
                if (t == null || (t.getData() == null)) {
                    Log.i(TAG, "getSystemRecommend success, but data null");
                    return;
                }
                Log.i(TAG, "getSystemRecommend success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
                // currentPage moves only on a non-empty page, so an empty page 3 after page 2
                // keeps it at 2 and the next pull-up asks for 3 again.
                if(t.getData().size() > 0) {
                    currentPage = t.getPage();
                }
                updateUIByData(t, dataPage);

                // Only non-empty first pages are cached, here for 14400 seconds (four hours);
                // later pages are never written.
                if (t.getData().size() > 0 && dataPage == 1) {
                    ApplicationHolder.getInstance().getACache().put(CACHE_KEY + "_" + dataPage, t, 14400);
                }
            }


            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "getSystemRecommend failure; retCode = " + retCode + " " + e.getErrorMessage());
                Utilities.showShortToast(mActivity, e.getErrorMessage());
            }

            @Override
            public void end() {
                // Stops the pull indicator and closes the dialog, whether or not a dialog was
                // opened.
                listView.onRefreshComplete();
                dismissLoadingDialog();
            }
        });
    }

    private void updateUIByData(ResultClassNotice t, int dataPage) {
        // Null data shows a no-message toast and keeps the list as it is.
        if (t == null || (t.getData() == null)) {
            Utilities.showShortToast(mActivity, R.string.no_message);
            return;
        }
        // A first page, by the server's page or the page asked for, replaces the list: the tip
        // shows only when it is empty and hasNextPage follows is_continue == 1. Later pages can
        // only clear hasNextPage, e.g. page 1 with is_continue 1 then page 2 with 0 leaves it
        // false.
        if (t.getPage() == 1 || dataPage == 1) {
            if (t.getData().size() == 0) {
                tipsTv.setVisibility(View.VISIBLE);
            } else {
                tipsTv.setVisibility(View.GONE);
            }
            adapter.clear();
            if (t.getIs_continue() == 1) {
                hasNextPage = true;
            } else {
                hasNextPage = false;
            }
        } else {
            if (t.getIs_continue() == 0) {
                hasNextPage = false;
            }
        }
        // Appends in both cases; after the clear above, the first page becomes the whole list.
        adapter.addData(t.getData());
    }

    private static final String CACHE_KEY = "system_recommend_cache";

    @Override
    protected String getPageName() {
        return null;
    }
}
