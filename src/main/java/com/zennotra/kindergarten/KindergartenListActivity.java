/*
 * Loads the list of kindergartens for the current user and shows it in a pull-to-refresh list,
 * with a count line above it. onCreate schedules the first load with a loading dialog. Later pulls
 * in either direction call the same getData without the dialog. On a result with data,
 * updateUIByData replaces the adapter's contents and rewrites the count line. The request's end()
 * hook stops the pull indicator and dismisses the dialog.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultKindergartenInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.adapter.KindergartenListAdapter;

import net.tsz.afinal.http.AjaxParams;

/**
 * 幼儿园学校列表
 */
public class KindergartenListActivity extends NewBaseActivity {
    private static final String TAG = "childedu.KindergartenListActivity";

    private Context mContext;

    private TextView mTipTv;
    private PullToRefreshListView mListView;
    private KindergartenListAdapter mAdapter;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_kindergarten_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setHeaderTitle(R.string.switch_kindergarten);
        mTipTv = (TextView) findViewById(R.id.kindergarten_list_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.kindergarten_list_listview);
        // Both pull directions are enabled, and both reload the list.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mAdapter = new KindergartenListAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // The first load goes through MyHandlerThread with a 100 ms delay rather than running
        // inline, and it is the only call that asks for the loading dialog.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getData(true);
            }
        }, 100);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false);
            }
        });
    }

    /**
     * isShowLoadingDlg only decides whether prepare() opens the dialog; end() dismisses it either
     * way and also ends the pull-to-refresh state, so these two hooks must stay paired.
     */
    private void getData(final boolean isShowLoadingDlg) {
        API.getKindergartenListInfo(Utilities.getUtypeInSchool(mContext), new CallBack<ResultKindergartenInfo>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                if (isShowLoadingDlg) {
                    showCancelableLoadingProgress();
                }
            }

            @Override
            public void success(ResultKindergartenInfo t) {
                // When the response or its data is null, the list is left as it is, so the rows
                // from the previous load stay visible.
                if (t != null && t.getData() != null) {
                    Log.v(TAG, "getKindergartenListInfo success");
                    updateUIByData(t);

                } else {
                    Log.v(TAG, "getKindergartenListInfo success, but data null");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.v(TAG, "getKindergartenListInfo failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                // A failure shows the server's message as a toast and leaves the current rows in
                // place.
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                mListView.onRefreshComplete();
                dismissLoadingProgress();
            }
        });
    }

    /**
     * Clears before adding so the adapter holds exactly the latest response; for example, a reply
     * with 3 entries gives 3 rows, and the tip text is built with the count 3.
     */
    private void updateUIByData(ResultKindergartenInfo t) {
        if (t != null && t.getData() != null) {

            mAdapter.clear();
            mAdapter.addData(t.getData());
            mTipTv.setText("旗下有" + t.getData().size() + "个幼儿园");
        }
    }
}
