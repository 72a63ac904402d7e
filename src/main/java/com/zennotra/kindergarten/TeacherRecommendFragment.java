/*
 * Shows a paged notice list for one message type in a pull-to-refresh list, using a per-type cache
 * for page 1 and the server otherwise. init reads the type from the intent, builds the adapter,
 * posts a first load and wires pull-down to reload page 1 and pull-up to load the next page.
 * getData serves from cache or requests a page, and success updates currentPage, the list through
 * updateUIByData and the one-hour cache. A static shouldRefresh flag makes a fragment that becomes
 * visible again scroll to the top and reload page 1 from the server; seListViewtRefresh does the
 * same on demand.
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

public class TeacherRecommendFragment extends BaseFragment {
    private final static String TAG = "childedu.TeacherRecommendFragment";
    private final int REQUEST_CODE_UPLOAD_IMAGE = 103;
    private String title;

    private ClassNoticeAdapter adapter;

    private PullToRefreshListView listView;

    private int uType;
    private int msgType;

    private int currentPage = 1;
    private boolean hasNextPage = true;

    private TextView tipsTv;

    @Override
    public int getLayoutID() {
        return R.layout.activity_class_notice;
    }

    @Override
    public void init() {
        // From the launching intent's "msg_type" extra, default 1; it is part of every cache key
        // and of each request.
        msgType = mActivity.getIntent().getIntExtra("msg_type", 1);
        listView = (PullToRefreshListView) mActivity.findViewById(R.id.class_notice_listview);
        tipsTv = (TextView) mActivity.findViewById(R.id.class_notice_tip_tv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter gets the same page-1 key getData reads and writes, e.g. msgType 1 gives
        // "class_notice_cache_1_1".
        adapter = new ClassNoticeAdapter(mActivity, uType, CACHE_KEY + msgType + "_1", msgType);
        listView.setAdapter(adapter);
        // The first load runs 100 ms later, may come from cache, and shows the loading dialog.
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
                // Pull-down hides the tip and forces a server load of page 1 without a dialog.
                tipsTv.setVisibility(View.GONE);
                getData(true, 1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Checks hasNextPage 50 ms later; on the last page it ends the pull and shows a
                // toast, since no request will end it.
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
        // msgType sits between CACHE_KEY and the page, so each message type keeps its own cached
        // first page; the cache is skipped when forceRefresh is true.
        final ResultClassNotice cache = (ResultClassNotice) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + msgType + "_" + dataPage);
        if (!forceRefresh && cache != null && cache.getData() != null) {
            updateUIByData(cache, dataPage);
            return;
        }
        if(showLoadingDlg){
            showLoadingDialog("");
        }
        API.getClassMsgList(Utilities.getUtypeInSchool(mActivity), false, msgType, 0, "", dataPage, new CallBack<ResultClassNotice>() {
            @Override
            public void prepare(String url, AjaxParams param) {
            }

            @Override
            public void success(ResultClassNotice t) {
                // A null result or null data returns with nothing changed.
                if (t == null || (t.getData() == null)) {
                    Log.i(TAG, "getClassNotice success, but data null");
                    return;
                }
                Log.i(TAG, "getClassNotice success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
                // Empty pages leave currentPage alone, so pull-up asks for the same next page
                // again.
                if(t.getData().size() > 0) {
                    currentPage = t.getPage();
                }
                updateUIByData(t, dataPage);

                if (t.getData().size() > 0 && dataPage == 1) {
                    // Non-empty first pages are cached for 3600 seconds (one hour).
                    ApplicationHolder.getInstance().getACache().put(CACHE_KEY + msgType + "_" + dataPage, t, 3600);
                }
            }


            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "getClassNotice failure; retCode = " + retCode + " " + e.getErrorMessage());
                Utilities.showShortToast(mActivity, e.getErrorMessage());
            }

            @Override
            public void end() {
                // Ends the pull indicator and dismisses the dialog, even when none was shown.
                listView.onRefreshComplete();
                dismissLoadingDialog();
            }
        });
    }

    private void updateUIByData(ResultClassNotice t, int dataPage) {
        // Null data gives a no-message toast and leaves the list untouched.
        if (t == null || (t.getData() == null)) {
            Utilities.showShortToast(mActivity, R.string.no_message);
            return;
        }
        // For page 1 the list is cleared, the tip shows only on an empty page and hasNextPage is
        // set from is_continue == 1. Later pages only clear it on is_continue 0, e.g. pages 1 and
        // 2 with 1 then 0 end with false.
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
        // Adds the page in both cases; after the clear, page 1 becomes the whole list.
        adapter.addData(t.getData());
    }

    private static final String CACHE_KEY = "class_notice_cache_";

    @Override
    protected String getPageName() {
        return null;
    }


    /**
     * Static, so one flag is shared by every instance, and nothing in this class sets it true; the
     * first instance shown while it is true clears it and reloads.
     */
    public static boolean shouldRefresh = false;
    /**
     * Scrolls to the top and forces a server reload of page 1 with the loading dialog, skipping
     * the cache.
     */
    public void seListViewtRefresh() {
        listView.getRefreshableView().setSelection(0);
        getData(true, 1, true);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible; the flag is cleared before the reload, so a
        // later show does not reload again.
        if (!hidden && shouldRefresh) {
            shouldRefresh = false;
            listView.getRefreshableView().setSelection(0);
            getData(true, 1, true);
        }
    }
}
