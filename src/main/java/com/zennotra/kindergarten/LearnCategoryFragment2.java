/*
 * Shows a pull-to-refresh list of the link subtypes fetched for type 392. init finds the list in
 * the fragment's root view, queues the first load on the main thread and makes a pull-down reload
 * the data. getData sends the request: a response with data replaces the list's adapter, and the
 * callback's end() stops the refresh indicator.
 */
package com.zennotra.kindergarten;

import android.view.View;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter.LearnCategoryListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class LearnCategoryFragment2 extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "childedu.LearnCategoryFragment";
    private static final String CACHE_KEY = "learn_category_fragment_cache_key";
    private PullToRefreshListView mListView;

    @Override
    public void onClick(View view) {

    }

    @Override
    public void init() {

        mListView = (PullToRefreshListView)mRootView.findViewById(R.id.learn_category_list_lv);

        // The first fetch is posted to the main thread rather than called inline, so it runs after
        // init has finished wiring the list and its refresh listener.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(true, true);
            }
        });

        // Only pull-down reloads anything; pull-up is accepted but does nothing.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_learn_category2;
    }

    /**
     * The same request for type 392 is sent on every call. The spinner is stopped in end() rather
     * than in success or failure, so one place covers both outcomes.
     */
    private void getData(boolean bForce, boolean bShowDlg) {
        API.schoolGetLinksSubTypes(392, new CallBack<ResultSchoolLinksType>() {
            @Override
            public void prepare(String url, AjaxParams params) {

            }

            @Override
            public void success(ResultSchoolLinksType t) {
                // A null response or a null data list is only logged, so the list keeps whatever
                // adapter it already had.
                if (t != null && t.getData() != null) {
                    Log.i(TAG, "getTypeInfo success");
                    updateRecyclerViewByData(t);
                } else {
                    Log.e(TAG, "getTypeInfo resp error");
                }
            }

            @Override
            public void failure(int errorNo, AppException e) {
                Log.e(TAG, "getTypeInfo failure");
            }

            @Override
            public void end() {
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Each response gets a new adapter instead of updating the old one, so a reload replaces every
     * row.
     */
    private void updateRecyclerViewByData(ResultSchoolLinksType t) {
        LearnCategoryListAdapter adapter = new LearnCategoryListAdapter(mActivity, false);
        adapter.addData(t.getData());
        mListView.setAdapter(adapter);
    }
}
