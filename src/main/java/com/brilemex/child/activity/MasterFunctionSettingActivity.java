/*
 * Lists the home-page function control entries for a school and loads them from the server.
 * onCreate sets up the RecyclerView and adapter. getSchoolId then finds a school id, first from
 * the app cache under CACHE_KEY and otherwise from the school info API, whose valid response is
 * cached. getData reads the agent code from shared preferences, saves both values for the getters,
 * and requests the control list 100 ms later on the main thread, passing the result to the
 * adapter. A loading dialog covers both requests.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.HomePagerFunctionCtrlItemAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultHomePagerFunctionCtrl;
import com.brilemex.child.entity.ResultSchoolInfo;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 取得首页功能的控制信息
 */
public class MasterFunctionSettingActivity extends NewBaseActivity {

    /**
     * Holds the ResultSchoolInfo. It is written with 180 as its cache lifetime argument, and after
     * that a new school info request is made.
     */
    private static final String CACHE_KEY = "cache_key_school_info";
    /**
     * Empty until getData runs; returned by getAgentCode and getmSchoolId.
     */
    private String agentCode = "";
    private String schoolId = "";
    private RecyclerView mHomePagerFunctionCtrlRv;
    private HomePagerFunctionCtrlItemAdapter mItemAdapter;

    /**
     * Changed only through setHomePagerFunctionIsNeedFresh.
     */
    private boolean homePagerFunctionIsNeedFresh = false;
    private ArrayList<ResultHomePagerFunctionCtrl.FunctionInfo> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderRightButtonVisibility(View.GONE);
        setHeaderTitle("功能设置");
        initView();
        getSchoolId();
        // The left header button goes through onBackPressed, which only calls the default
        // handling.
        setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_master_function_setting;
    }

    private void initView() {
        mHomePagerFunctionCtrlRv = (RecyclerView) findViewById(R.id.home_pager_function_ctrl_rv);
        mItemAdapter = new HomePagerFunctionCtrlItemAdapter(this);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mHomePagerFunctionCtrlRv.setLayoutManager(lm);
        mHomePagerFunctionCtrlRv.setAdapter(mItemAdapter);
    }


    /**
     * 通知首页是否需要刷新
     */
    public void setHomePagerFunctionIsNeedFresh(boolean isFresh) {
        this.homePagerFunctionIsNeedFresh = isFresh;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 获取功能控制权限
     */
    private void getData(String schoolId) {
        // Shown before the delayed request; end() dismisses it whether the request succeeds or
        // fails.
        showCancelableLoadingProgress();
        // The local copy and the schoolId parameter are captured by the anonymous Runnable and
        // callback below.
        String agentCode = Utilities.getStringFromSharedPreferences(this, "key_agent_code");
        this.agentCode = agentCode;
        this.schoolId = schoolId;
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                API.kindergartenGetHomePagerFunctionCtrlInfo(agentCode, schoolId, new CallBack<ResultHomePagerFunctionCtrl>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        ConstantCode.test = true;
                    }

                    @Override
                    public void success(ResultHomePagerFunctionCtrl resultHomePagerFunctionCtrl) {
                        // The response data is appended to the adapter; a failure leaves the list
                        // as it was.
                        if(mItemAdapter != null)
                            mItemAdapter.addData(resultHomePagerFunctionCtrl.getData());
                    }


                    @Override
                    public void failure(int retCode, AppException e) {
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                        ConstantCode.test = true;
                    }
                });

            }
        }, 100);
    }


    public String getAgentCode() {
        return agentCode;
    }

    public String getmSchoolId() {
        return schoolId;
    }


    /**
     * 本地缓存优先
     */
    private void getSchoolId() {
        ResultSchoolInfo cacheData = null;
        try {
            // If reading or casting the cache entry fails, cacheData stays null and the school
            // info is fetched from the network.
            cacheData = (ResultSchoolInfo) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cache hit makes no school info request; the school id is turned into a string and
        // passed straight to getData.
        if (cacheData != null && cacheData.getData() != null) {
            getData(String.valueOf(cacheData.getData().getSchool_id()));

        } else {
            API.getSchoolInfo(Utilities.getUtypeInSchool(this), new CallBack<ResultSchoolInfo>() {

                @Override
                public void prepare(String url, AjaxParams params) {
                    // On success this dialog is covered by the one getData shows, which its end()
                    // dismisses; the other paths dismiss it here.
                    showCancelableLoadingProgress();
                }

                @Override
                public void success(ResultSchoolInfo t) {
                    Log.i("mdzz", "getSchoolId success");
                    if (t != null && t.getData() != null) {
                        getData(String.valueOf(t.getData().getSchool_id()));
                        // Cached only when the response has data, so an empty response is fetched
                        // again next time.
                        ApplicationHolder.getInstance().getACache().put(CACHE_KEY, t, 180);
                    } else {
                        dismissLoadingProgress();
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Log.i("mdzz", "getSchoolId failure:" + e.getErrorMessage());
                    // On network failure, the loading dialog is dismissed and no control list is
                    // requested.
                    dismissLoadingProgress();
                }

                @Override
                public void end() {
                }

            });
        }
    }

}
