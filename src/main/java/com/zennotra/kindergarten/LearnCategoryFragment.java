/*
 * Shows a two-level category browser: top categories in the left list, and the subcategories of
 * the selected one in the pull-to-refresh right list. getData first tries an ACache entry keyed by
 * CACHE_KEY plus mCategoryType. On a miss or a forced refresh, it requests the same type from the
 * server, caches the result with a lifetime of 14400 and passes it to updateUIByPageData, which
 * rebuilds both adapters. Clicks on the activity's type buttons change mCategoryType, then cancel
 * any pending request and reload. Pull-down always bypasses the cache.
 */
package com.zennotra.kindergarten;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class LearnCategoryFragment extends BaseFragment implements
        View.OnClickListener {
    private static final String TAG = "childedu.LearnCategoryFragment";
    /**
     * The category type is appended to this prefix, so type "3" is cached under
     * category_cache_key_page_data_3.
     */
    private static final String CACHE_KEY = "category_cache_key_page_data_";

    //课程分类, 资源分类, 学习商城
    private String mCategoryType;
    private TextView mTipTv;

    private ListView mLeftListView;
    private PullToRefreshListView mRightListView;

    /**
     * Adapter for the left list of top categories; it tracks the selected row.
     */
    private KindergartenCategoryListAdapter mForumMainListAdapter;
    /**
     * Adapter for the right list, filled with the sub_types of one top category.
     */
    private KindergartenSubCategoryListAdapter mAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_learn_category;

    }

    @Override
    public void init() {
        // The first load uses type "3"; the button handlers in onClick switch to "6", "4" or "5".
        mCategoryType = "3";
        mLeftListView = (ListView) mRootView.findViewById(R.id.left_lv);
        mRightListView = (PullToRefreshListView) mRootView.findViewById(R.id.right_lv);
        mTipTv = (TextView) mRootView.findViewById(R.id.fragment_category_tip_tv);

        mRightListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
            }
        });

        // The first load is posted with a 40 ms delay, after init has finished wiring the views.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {

            @Override
            public void run() {
                getData(false);
            }
        }, 40L);

        mActivity.findViewById(R.id.fragment_category_shop_rb).setOnClickListener(this);
        mActivity.findViewById(R.id.fragment_category_resource_rb).setOnClickListener(
                this);
        mActivity.findViewById(R.id.fragment_category_curriculum_rb)
                .setOnClickListener(this);
        mActivity.findViewById(R.id.fragment_category_rg).setVisibility(View.GONE);
    }

    /**
     * Null or empty data clears both lists and shows the tip. Otherwise both adapters are
     * replaced, the right list shows the sub_types of item 0, and left-row clicks swap in that
     * row's sub_types.
     */
    private void updateUIByPageData(final ResultHomePageData pageData) {
        mTipTv.setVisibility(View.GONE);

        if (pageData == null || pageData.getData() == null
                || pageData.getData().size() == 0) {
            if (mForumMainListAdapter != null) {
                mForumMainListAdapter.clear();
            }
            if (mAdapter != null) {
                mAdapter.clear();
            }
            mTipTv.setVisibility(View.VISIBLE);
        } else if (pageData != null && pageData.getData() != null
                && pageData.getData().size() != 0) {
            if (mForumMainListAdapter != null) {
                mForumMainListAdapter.clear();
            }
            if (mAdapter != null) {
                mAdapter.clear();
            }
            mForumMainListAdapter = new KindergartenCategoryListAdapter(mActivity);
            mForumMainListAdapter.addData(pageData.getData());
            mLeftListView.setAdapter(mForumMainListAdapter);
            mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                    // The listener captured pageData when it was created, so arg2 indexes the same
                    // list the left adapter was built from.
                    mForumMainListAdapter.selected = arg2;
                    mForumMainListAdapter.notifyDataSetChanged();
                    mAdapter.clear();
                    mAdapter.addLinksTypeData(pageData.getData().get(arg2)
                            .getSub_types());
                    // The tip follows the chosen category: it is shown when that category has no
                    // sub_types and hidden otherwise.
                    if (pageData.getData().get(arg2).getSub_types().size() == 0) {
                        mTipTv.setVisibility(View.VISIBLE);
                    } else {
                        mTipTv.setVisibility(View.GONE);
                    }
                }
            });
            mAdapter = new KindergartenSubCategoryListAdapter(mActivity);
            mAdapter.addLinksTypeData(pageData.getData().get(0).getSub_types());
            mAdapter.setmCategoryType(mCategoryType);
            mRightListView.setAdapter(mAdapter);
            // Only the first category's sub_types are checked here; an empty first category shows
            // the tip.
            if (pageData.getData().get(0).getSub_types().size() == 0) {
                mTipTv.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getData(boolean toForceRefresh) {
        try {
            ResultHomePageData cacheData = null;
            try {
                cacheData = (ResultHomePageData) ApplicationHolder.getInstance()
                        .getACache().getAsObject(CACHE_KEY + mCategoryType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cache is skipped on a forced refresh or a missing entry. A cached entry with an
            // empty list still counts as a hit and shows the tip.
            if (toForceRefresh || cacheData == null
                    || cacheData.getData() == null) {

            } else {
                Log.i(TAG, "getData hit cache");
                updateUIByPageData(cacheData);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "exception in getData %s", e.getMessage());
        }

        // Shows the refresh indicator while the request runs; end() clears it.
        mRightListView.setRefreshing();

        API.schoolGetCategoryPageDataByType(
                new CallBack<ResultHomePageData>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingDialog("");
                    }

                    @Override
                    public void success(ResultHomePageData result) {
                        Log.i(TAG, "schoolGetCategoryPageData success");

                        // A null or data-less result is only logged. It still reaches the cache
                        // write and updateUIByPageData, which treats it as empty.
                        if (result == null || result.getData() == null) {
                            Log.e(TAG, "data error");
                        }
                        Log.i(TAG, "save cache %s", CACHE_KEY);
                        // The key uses mCategoryType as it is when the response arrives.
                        ApplicationHolder
                                .getInstance()
                                .getACache()
                                .put(CACHE_KEY + mCategoryType, result,
                                        14400);
                        updateUIByPageData(result);

                    }

                    @Override
                    public void failure(int errorNo, AppException e) {
                        // On failure the current lists stay unchanged.
                        Log.i(TAG, "schoolGetCategoryPageData failure");
                    }

                    @Override
                    public void end() {
                        // end() runs on both success and failure, clearing the refresh indicator
                        // and the loading dialog.
                        mRightListView.onRefreshComplete();
                        dismissLoadingDialog();
                    }
                }, mCategoryType);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_category_shop_rb) {
            mCategoryType = "6";
            cancelRequestAndGetData();
        } else if (v.getId() == R.id.fragment_category_resource_rb) {
            mCategoryType = "4";
            cancelRequestAndGetData();
        } else if (v.getId() == R.id.fragment_category_curriculum_rb) {
            mCategoryType = "5";
            cancelRequestAndGetData();
        }
    }

    private void cancelRequestAndGetData() {
        // The null check skips the reload when a click arrives before init has bound the views.
        if (mRightListView != null) {
            mRightListView.onRefreshComplete();
            cancelRequest(); // 取消请求
            mTipTv.setVisibility(View.GONE);
            getData(false);
        }
    }
}
