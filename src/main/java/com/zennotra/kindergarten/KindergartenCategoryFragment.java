/*
 * Shows a two-pane category browser: the left list holds top-level categories and the right
 * pull-to-refresh list shows the sub-types of the selected one. getData first tries the page data
 * cached under CACHE_KEY and otherwise requests it from the server, caching a valid response
 * before handing it to updateUIByPageData. A pull-down calls getData(true), which skips the cache
 * and always goes to the network. updateUIByPageData builds both adapters anew on each call.
 */
package com.zennotra.kindergarten;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.KindergartenCategoryListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class KindergartenCategoryFragment extends BaseFragment  {
    private static final String TAG = "childedu.KindergartenCategoryFragment";

    private ListView leftList;
    private PullToRefreshListView rightList;
    private KindergartenCategoryListAdapter forumMainListAdapter;
    private KindergartenSubCategoryListAdapter adapter;

    /**
     * Key shared by the cache read in getData and the cache write after a successful request.
     */
    private static final String CACHE_KEY = "category_cache_key_page_data";

    @Override
    public int getLayoutID() {
        return R.layout.fragment_category;
    }

    @Override
    public void init() {
        leftList = (ListView) mFragmentView.findViewById(R.id.left_lv);
        rightList = (PullToRefreshListView) mFragmentView.findViewById(R.id.right_lv);

        rightList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        //40ms后才调用getData
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getData(false);
            }
        }, 40);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * When t.getData() is non-empty, the right list starts with the entry at index 0.
     * The left click handler uses adapter, which is assigned below; no click can arrive before
     * this method returns.
     */
    private void updateUIByPageData(final ResultHomePageData t) {

        // 自定义适配器
        forumMainListAdapter = new KindergartenCategoryListAdapter(mActivity);
        // Each call creates new adapters, so after a refresh both lists are replaced and the right
        // side shows the first category's sub-types again.
        forumMainListAdapter.addData(t.getData());
        leftList.setAdapter(forumMainListAdapter);

        leftList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                // The handler keeps the page data t it was built with; it marks the tapped row as
                // selected, redraws the left list and replaces the right list with that row's
                // sub-types.
                forumMainListAdapter.selected = pos;
                forumMainListAdapter.notifyDataSetChanged();
                adapter.clear();
                adapter.addLinksTypeData(t.getData().get(pos).getSub_types());
            }
        });
        adapter = new KindergartenSubCategoryListAdapter(mActivity);
        if (!t.getData().isEmpty()) {
            adapter.addLinksTypeData(t.getData().get(0).getSub_types());
        }
        rightList.setAdapter(adapter);
    }

    private void getData(boolean forceRefresh) {
        // An error while reading the cache is logged and falls through to the network request
        // instead of ending the load.
        try {

            ResultHomePageData cacheData = (ResultHomePageData) ApplicationHolder.getInstance().getACache()
                    .getAsObject(CACHE_KEY);

            // forceRefresh true always bypasses the cache; a cached object with null data is also
            // treated as a miss.
            if (!forceRefresh && cacheData != null && cacheData.getData() != null) {
                Log.i(TAG, "getData hit cache");
                updateUIByPageData(cacheData);
                return;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "exception in getData %s", e.getMessage());
        }
        // The refresh indicator shows for both the first and the pulled load; end() hides it
        // again.
        rightList.setRefreshing();
        API.schoolGetCategoryPageData(new CallBack<ResultHomePageData>() {

            @Override
            public void prepare(String url, AjaxParams params) {

            }

            @Override
            public void success(final ResultHomePageData t) {
                Log.i(TAG, "schoolGetCategoryPageData success");
                // A null response or null data is logged and ignored, leaving the current lists
                // and the cache untouched.
                if (t == null || t.getData() == null) {
                    Log.e(TAG, "data error");
                    return;
                }

                // 1.存入缓存
                Log.i(TAG, "save cache " + CACHE_KEY);
                // 4 * 3600 gives 14400 as the entry's lifetime.
                ApplicationHolder.getInstance().getACache().put(CACHE_KEY, t, 4 * 3600);// 缓存时间4个小时

                updateUIByPageData(t);
            }

            // Failures are only logged; the lists keep whatever they last showed.
            public void failure(int retCode, final AppException e) {
                Log.i(TAG, "schoolGetCategoryPageData failure");
            }

            public void end() {
                rightList.onRefreshComplete();
            }
        });
    }
}
