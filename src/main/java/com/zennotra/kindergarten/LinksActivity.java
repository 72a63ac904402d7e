/*
 * Lists the sub-types of one link type in a pull-to-refresh list. It reads a cached result first
 * and otherwise calls the API. Pulling down forces a network request, and a fresh result is cached
 * for one day under a key ending in the type id. When the result holds exactly one sub-type, the
 * activity opens it through LinksListAdapter.handleLinkClick and closes itself instead of listing
 * it.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class LinksActivity extends BaseActivity {
	private static final String TAG = "childedu.LinksActivity";
    private static final String CACHE_KEY = "LinksActivity_cache";
	private TextView headerTitleTv;
	private PullToRefreshListView listView;
	private LinksListAdapter listAdapter;
    private int mTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links);
        this.headerTitleTv = (TextView) findViewById(R.id.header_title);
        this.headerTitleTv.setText(Util.nullAsNil(getIntent().getStringExtra("school_links_title")));
        this.mTypeId = getIntent().getIntExtra("school_links_type_ids", 1);
        listView = (PullToRefreshListView) findViewById(R.id.links_list_lv);
        listAdapter = new LinksListAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listPullToRefreshBase) {
                getTypeInfo(LinksActivity.this.mTypeId, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listPullToRefreshBase) {

            }
        });
        // Posting defers the first load until onCreate has returned and the list and adapter are
        // set.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getTypeInfo(LinksActivity.this.mTypeId, false);
            }
        });
    }

    /**
     * Uses the cached copy unless a refresh is forced. If the cache read throws, including on a
     * failed cast, the error is only logged and the request goes ahead as a cache miss. The
     * loading dialog is shown only for the non-forced load, because a pull already shows the
     * list's own indicator.
     */
    private void getTypeInfo(int typeId, boolean isForceRefresh) {
        ResultSchoolLinksType cacheData = null;
        try {
            cacheData = (ResultSchoolLinksType)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + typeId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!isForceRefresh && cacheData != null && cacheData.getData() != null) {
            Log.i(TAG, "getTypeInfo hit cache");
            updateViewByData(cacheData);
            return;
        }
        if (!isForceRefresh) {
            showCancelableLoadingProgress();
        }
        API.schoolGetLinksSubTypes(typeId, new CallBack<ResultSchoolLinksType>() {
            @Override
            public void prepare(String url, AjaxParams params) {

            }

            @Override
            public void success(ResultSchoolLinksType resptPackage) {
                // Every path dismisses the dialog and ends the pull-to-refresh state. On success
                // the pull state is ended inside updateViewByData.
                if (resptPackage != null && resptPackage.getData() != null) {
                    Log.i(TAG, "getTypeInfo success");
                    dismissLoadingProgress();
                    if (updateViewByData(resptPackage)) {
                        ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mTypeId, resptPackage, 86400);
                    }
                } else {
                    Log.e(TAG, "getTypeInfo resp error");
                    dismissLoadingProgress();
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void failure(int errorNo, AppException e) {
                Log.e(TAG, "getTypeInfo failure");
                dismissLoadingProgress();
                listView.onRefreshComplete();
            }

            @Override
            public void end() {

            }
        });
    }

    /**
     * Returns true for any payload with a list. A list with any count other than one, zero
     * included, fills the adapter. A list of exactly one opens that link directly and finishes the
     * activity 50 ms later.
     */
    private boolean updateViewByData(ResultSchoolLinksType resptPackage) {
        if (resptPackage == null) {
            return false;
        }
        // Ends the pull indicator for both cached and network results, including those that then
        // open a single link.
        listView.onRefreshComplete();
        if (resptPackage.getData() != null) {
            if (resptPackage.getData() == null || resptPackage.getData().size() != 1) {
                listAdapter.setData(resptPackage);
                listAdapter.notifyDataSetChanged();
            } else {
                if (resptPackage.getData().size() == 1) {
                    // A single link type: open it directly and close this list
                    LinksListAdapter.handleLinkClick(resptPackage.getData().get(0), this);
                    MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 50);
                }
            }

            return true;
        } else {
            return false;
        }
    }
}
