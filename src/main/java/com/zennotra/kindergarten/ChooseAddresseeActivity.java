/*
 * Lets the user pick message recipients from a pull-to-refresh list and returns the chosen ones to
 * the caller. The first load runs from a posted runnable. Later loads come from pull-down. getData
 * serves the addressee list from a shared cache unless a refresh forces a network call, and caches
 * non-empty results. The adapter reports checked rows back through a CheckHandler, which keeps
 * mCheckedMap and the select-all state in step. The confirm button in the header turns that map
 * into the result Intent.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAddressee;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.adapter.ChooseAddresseeAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class ChooseAddresseeActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.ChooseAddresseeActivity";
    /**
     * Key under which the last non-empty addressee response is stored in the application-wide
     * cache.
     */
    private static final String CACHE_KEY = "cache_key_choose_addressee";

    private Context mContext;
    private TextView mTipTv;
    private Button mChooseBtn;
    private PullToRefreshListView mListView;
    private ChooseAddresseeAdapter mAdapter;
    /**
     * Set on the first pull-down and never cleared, so every later successful fetch checks for
     * unchanged data.
     */
    private boolean mIsPullDownRefresh;
    /**
     * User id of the first entry in the last non-empty response, used to tell whether a refresh
     * brought anything new.
     */
    private int mUserId;
    /**
     * Mirrors whether every row is checked; the toggle button and the adapter's check callback
     * both update it.
     */
    private boolean mIsSelectAll;
    /**
     * Stays null until the adapter first reports a check, which the confirm handler treats the
     * same as an empty map.
     */
    private Map<Integer, ResultAddressee.Addressee> mCheckedMap;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_choose_addressee;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setHeaderTitle(R.string.choose_addressee);
        setHeaderRightButton(R.string.confirm, 0, this);

        initView();
        addListener();
    }

    private void initView() {
        mTipTv = (TextView) findViewById(R.id.choose_addressee_tip_tv);
        mChooseBtn = (Button) findViewById(R.id.choose_addressee_btn);
        mListView = (PullToRefreshListView) findViewById(R.id.choose_addressee_listview);
        // Only pull-down is enabled, so the empty onPullUpToRefresh callback is never reached by a
        // gesture.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mAdapter = new ChooseAddresseeAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // The tip is hidden while a refresh runs; updateUIByData shows it again if the new
                // list is empty.
                mIsPullDownRefresh = true;
                mTipTv.setVisibility(View.GONE);
                getData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

            }
        });

        // The initial load is posted rather than run inline, reads the cache if possible, and
        // shows the loading dialog when it has to fetch.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(false, true);
            }
        });
    }

    /**
     * Loads the addressee list: forceToFetchData skips the cache, and showLoadingDialog controls
     * whether prepare opens the cancelable progress dialog before the request.
     */
    private void getData(boolean forceToFetchData, final boolean showLoadingDialog) {

        ResultAddressee resultAddresseeList = null;
        try {
            resultAddresseeList = (ResultAddressee) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is used only when not forced and when the cached object and its data list are
        // both non-null. A cache read that throws is logged and treated as a miss.
        if (!forceToFetchData && resultAddresseeList != null && resultAddresseeList.getData() != null) {
            Log.i(TAG, "getData hit cache, ");
            updateUIByData(resultAddresseeList);
        } else {
            API.getAddresseeListInfo(Utilities.getUtypeInSchool(mContext), new CallBack<ResultAddressee>() {
                @Override
                public void prepare(String url, AjaxParams ajaxParams) {
                    if (showLoadingDialog) {
                        showCancelableLoadingProgress();
                    }
                }

                @Override
                public void success(ResultAddressee result) {
                    if (result != null && result.getData() != null) {
                        updateUIByData(result);
                        Log.i(TAG, "getAddresseeListInfo success");
                        if (result.getData().size() > 0) {
                            Log.i(TAG, "save cache " + CACHE_KEY);
                            // Only non-empty results are cached, with 900 passed as the entry's
                            // lifetime, so an empty list never replaces a cached one.
                            ApplicationHolder.getInstance().getACache().put(CACHE_KEY, result, 900);
                            // On a pull-down refresh, a first entry with the same user id as last
                            // time is taken to mean nothing new and shows a toast. The data is
                            // still rendered above.
                            if (mIsPullDownRefresh && mUserId == result.getData().get(0).getUser_id()) {
                                Utilities.showShortToast(mContext, R.string.no_latest_message);
                            }
                            // Recorded after the comparison so the next refresh compares against
                            // this response.
                            mUserId = result.getData().get(0).getUser_id();
                        }
                    } else {
                        Log.v(TAG, "getAddresseeListInfo success, but data null");
                    }
                }

                @Override
                public void failure(int errorCode, AppException e) {
                    Log.e(TAG, "getAddresseeListInfo failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                }

                @Override
                public void end() {
                    // end is the place that closes both the refresh indicator and the dialog, so
                    // it must run for success and failure alike.
                    mListView.onRefreshComplete();
                    dismissLoadingProgress();
                }
            });
        }
    }

    /**
     * Replaces the whole adapter content with the response. A null response or null list keeps the
     * old rows and shows a "no message" toast.
     */
    private void updateUIByData(ResultAddressee result) {

        if (result != null && result.getData() != null) {
            // The tip view signals an empty list and is hidden otherwise.
            if(result.getData().size() == 0) {
                mTipTv.setVisibility(View.VISIBLE);
            } else {
                mTipTv.setVisibility(View.GONE);
            }
            mAdapter.clear();
            mAdapter.addData(result.getData());
        } else {
            Utilities.showShortToast(mContext, R.string.no_message);
        }
    }

    private void addListener() {
        mChooseBtn.setOnClickListener(this);

        // The adapter passes its current map of checked addressees; the activity keeps that same
        // map for confirm.
        mAdapter.setmCheckHandler(new ChooseAddresseeAdapter.CheckHandler() {
            @Override
            public void onChecked(Map<Integer, ResultAddressee.Addressee> checkedMap) {
                mCheckedMap = checkedMap;
                // A full map turns select-all on and the button green, and an empty map turns it
                // off and gray. Any size in between leaves both as they were.
                if(mCheckedMap.size() == mAdapter.getCount()) {
                    mIsSelectAll = true;
                    mChooseBtn.setBackgroundColor(getResources().getColor(R.color.medium_green));
                } else if(mCheckedMap.size() == 0) {
                    mIsSelectAll = false;
                    mChooseBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.choose_addressee_btn) {
            // Each press flips the select-all state and pushes it into the adapter, which decides
            // which rows end up checked.
            mIsSelectAll = !mIsSelectAll;
            mAdapter.setmIsSelectAllOrNone(mIsSelectAll);

            if(mIsSelectAll) {
                mChooseBtn.setBackgroundColor(getResources().getColor(R.color.medium_green));
            } else {
                mChooseBtn.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        } else if (view.getId() == R.id.header_common_right_btn) {
            // Confirm requires at least one checked addressee; otherwise it shows a toast and the
            // activity stays open.
            if (mCheckedMap == null || mCheckedMap.size() == 0) {
                Utilities.showShortToast(mContext, "请至少选择一个收信人");
            } else {
                ArrayList<ResultAddressee.Addressee> targetList = new ArrayList<>();
                // Collects the checked addressees in the map's iteration order into a serializable
                // ArrayList for the Intent.
                Iterator<Map.Entry<Integer, ResultAddressee.Addressee>> entries = mCheckedMap.entrySet().iterator();
                while(entries.hasNext()){
                    targetList.add(entries.next().getValue());
                }

                Intent intent = new Intent();
                // The caller reads the list from the "item" extra on RESULT_OK.
                intent.putExtra("item", targetList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }
}
