/*
 * Lists the school's classes other than the one passed in, with a count, for choosing a class.
 * onCreate does its setup only when an "item" class is present. It builds the adapter with the
 * teacher flag, the class id and any members already selected, then loads data after a 100 ms
 * delay. getData serves the class list from a shared cache unless a pull-down forces a network
 * call. updateUIByData sorts the list, drops the current class and refreshes the adapter.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultClassMember;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;

import net.tsz.afinal.http.AjaxParams;

public class ChooseClassActivity extends NewBaseActivity{

    private static final String TAG = "childedu.ChooseClassActivity";
    private Context mContext;
    private ResultClass.SchoolClass mClassInfo;
    private PullToRefreshListView mListView;
    private ChooseClassAdapter mAdapter;
    private TextView mSumTipTv;
    /**
     * Read from the "is_teacher_flag" extra and defaults to false when absent; it is only passed
     * to the adapter.
     */
    private boolean mIsTeacherFlag;
    /**
     * Members chosen earlier, passed back in so the adapter can show them as selected.
     */
    private ArrayList<ResultClassMember.Data.ClassMember> mCheckMemberList;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_choose_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.please_choose_class);

        mContext = this;
        mClassInfo = (ResultClass.SchoolClass) getIntent().getSerializableExtra("item");
        // Without an "item" class the list, adapter and loading are never set up, so the screen
        // shows only its header.
        if(mClassInfo != null) {
            try {
                // A failing cast of "item_list" is logged and leaves the list null, which just
                // skips preselection.
                mCheckMemberList = (ArrayList<ResultClassMember.Data.ClassMember>) getIntent().getSerializableExtra("item_list");
            } catch (Exception e) {
                Log.e(TAG, "memberlist getSerializableExtra fail, %s", e.getMessage());
            }

            mIsTeacherFlag = getIntent().getBooleanExtra("is_teacher_flag", mIsTeacherFlag);

            mListView = (PullToRefreshListView) findViewById(R.id.choose_class_listview);
            mSumTipTv = (TextView) findViewById(R.id.choose_class_sum_tip_tv);
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mAdapter = new ChooseClassAdapter(mContext, mIsTeacherFlag, mClassInfo.getClass_id());
            mListView.setAdapter(mAdapter);

            if(mCheckMemberList != null) {
                mAdapter.setmSelectedMemberList(mCheckMemberList);
            }

            // The first load runs 100 ms later on the main thread, reads the cache if possible,
            // and shows the loading dialog when it must fetch.
            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    getData(false, true);
                }
            }, 100);

            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                    getData(true, false);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

                }
            });
        }
    }

    /**
     * Loads the school's classes: forceToFetchData bypasses the cache, and showLoadingDialog opens
     * the cancelable progress dialog before the request.
     */
    private void getData(boolean forceToFetchData, boolean showLoadingDialog) {
        ResultClass resultClassInfo = null;
        try {
            resultClassInfo = (ResultClass) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_class_manager_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is used only when not forced and when both the cached object and its data list
        // are non-null; an exception while reading counts as a miss.
        if (!forceToFetchData && resultClassInfo != null && resultClassInfo.getData() != null) {
            Log.i(TAG, "getData hit cache");
            updateUIByData(resultClassInfo);
        } else {
            // The dialog is shown here, before the call, because this callback's prepare is empty.
            if (showLoadingDialog) {
                showCancelableLoadingProgress();
            }
            API.schoolClassOp(1, Utilities.getUtypeInSchool(this), 0, 0, new CallBack<ResultClass>() {
                @Override
                public void prepare(String url, AjaxParams params) {

                }

                @Override
                public void success(ResultClass resultClass) {
                    // Null or empty responses are only logged, so the previous list stays on
                    // screen and nothing is cached.
                    if (resultClass != null && resultClass.getData() != null && resultClass.getData().size() != 0) {
                        if (resultClass.getData().size() > 0) {
                            // The response is cached with 900 as its lifetime argument before
                            // updateUIByData sorts it and removes an entry.
                            ApplicationHolder.getInstance().getACache().put("cache_key_class_manager_info", resultClass, 900);
                        }
                        updateUIByData(resultClass);
                    } else {
                        Log.v(TAG, "this master has no class info");
                    }
                }

                @Override
                public void failure(int errorCode, AppException error) {
                    Log.v(TAG, "getClassManagerInfo failure:" + error.getErrorMessage());
                }

                // end runs the cleanup for both outcomes, closing the dialog and the
                // pull-to-refresh indicator.
                @Override
                public void end() {
                    dismissLoadingProgress();
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Rebuilds the list from a non-empty response; null or empty input leaves the view untouched.
     */
    private void updateUIByData(ResultClass resultClassInfo) {

        if (resultClassInfo != null && resultClassInfo.getData() != null &&  resultClassInfo.getData().size() != 0) {
            // The list is sorted in place with ClassManageActivity's comparator, so the rows
            // follow that order.
            Collections.sort(resultClassInfo.getData(), new ClassManageActivity.MyComparator());
            if(mClassInfo != null) {
                // Only the first class whose id equals the passed-in class is removed, and the
                // loop stops at once so the index shift from remove() is never stepped over.
                for (int i = 0; i < resultClassInfo.getData().size(); i++) {
                    if(mClassInfo.getClass_id() == resultClassInfo.getData().get(i).getClass_id()) {
                        resultClassInfo.getData().remove(i);
                        break;
                    }
                }
            }
            // The count shown is taken after the removal, e.g. five classes with one matching the
            // current class gives 4.
            mSumTipTv.setText(String.format(getString(R.string.class_info), resultClassInfo.getData().size()));
            // Clearing before adding replaces the rows rather than appending to them.
            mAdapter.clear();
            mAdapter.addData(resultClassInfo.getData());
        }
    }
}
