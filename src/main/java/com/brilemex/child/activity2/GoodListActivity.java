/*
 * Shows a pull-to-refresh list of goods that can be exchanged, loaded page by page through
 * API.getGoodsList, and opens GoodDetailActivity for a tapped item. onCreate wires the list and
 * loads page 1. Pull-down resets mPage to 1 and reloads; pull-up requests the current mPage. mPage
 * is the shared cursor: the success callback advances it only when a page returns items, so after
 * a non-empty page it names the next page to fetch. The adapter is cleared only while mPage is
 * still 1.
 */
package com.brilemex.child.activity2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter2.GoodListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Goods;
import com.brilemex.child.entity.ResultGoodsList;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

//定义兑换列表
public class GoodListActivity extends NewBaseActivity {

    public static final String TAG = "childedu.GoodListActivity";
    /**
     * Next page to request, starting at 1. It changes only in the pull-down handler (reset) and in
     * success (increment after a non-empty page).
     */
    private int mPage = 1;
    private Context mContext;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_task_list;
    }

    private GoodListAdapter mAdapter;
    private PullToRefreshListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.integral_exchange);
        mContext = this;

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        PluginUtil.mobclickAgentEvent(this, "click_mymoneyshop");

        mAdapter = new GoodListAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // BOTH turns on pulling from either end, which drives the two callbacks below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The reset has to come before the request so that success sees page 1 and clears
                // the old rows instead of appending to them.
                mPage = 1;
                getData(mPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After page 1 has loaded, mPage is already 2, so pulling up asks for page 2
                // without changing the counter here.
                getData(mPage);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position counts the inner ListView's header views, so they are subtracted to get
                // the adapter index; with one header, tapping position 1 reads adapter item 0.
                Goods goods = mAdapter.getItem(position-mListView.getRefreshableView().getHeaderViewsCount());
                // The extras this screen was launched with are reused, so whatever they carried is
                // passed to the detail screen along with goodsId.
                Bundle bundle = GoodListActivity.this.getIntent().getExtras();
                bundle.putString("goodsId", goods.getId());
                Util.go2Activity(mContext, GoodDetailActivity.class, bundle, false);
            }

        });

        // This progress is dismissed in the request's end callback.
        showCancelableLoadingProgress();
        getData(mPage);
    }

    private void getData(final int thisPage) {

        // The success branch reads the mPage field rather than thisPage when deciding whether to
        // clear and what to increment.
        API.getGoodsList(thisPage, 10000, new CallBack<ResultGoodsList>() {
            @Override
            public void success(ResultGoodsList t) {
                if (t.getInf().getShopList().size() > 0) {
                    // Only a first-page response replaces the list; later pages are appended.
                    if (mPage == 1) {
                        mAdapter.clear();
                    }
                    mPage++;
                    mAdapter.addData(t.getInf().getShopList());
                } else {
                    // An empty first page means there is nothing to show; an empty later page
                    // means every item is already loaded.
                    if (mPage == 1) {
                        Utilities.showShortToast(mContext, getResources().getString(R.string.load_empty));
                    } else {
                        Utilities.showShortToast(mContext, getResources().getString(R.string.load_full));
                    }
                }
            }

            @Override
            public void prepare(String url, AjaxParams params) {
                mListView.setRefreshing();
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                // end stops the pull indicator and also closes the progress shown in onCreate.
                mListView.onRefreshComplete();
                dismissLoadingProgress();
            }
        });
    }

}
