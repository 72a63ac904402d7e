/*
 * Shows the kindergarten management menu and opens a separate screen for each entry the user taps.
 * Which entries are visible depends on a role id. getPermissionInfo reads that id from a cache or
 * fetches it from the server and stores it in mRoleId, and a callback then turns entries on or off
 * through isManager. The kindergarten-switch entry is shown or hidden separately, from a cached
 * boolean flag. onClick maps each view id to its target activity and passes mRoleId along to the
 * authority screen.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.api.callback.ICallBack;

import net.tsz.afinal.http.AjaxParams;

/**
 * 幼儿园管理
 */
public class KindergartenMgrActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.KindergartenMgrActivity";
    private Context mContext;

    /**
     * Each field is one menu entry, and all nine are wired to this activity's onClick.
     */
    private TextView mSchoolInfoTv, //幼儿园信息
            mClassMgrTv,  //班级管理
            mAuthorityMgrTv,  //权限管理
            mClassMemberTv, //班级成员
            mSwitchKindergartenTv,  //切换幼儿园
            mFunctionMgrTv, //功能管理
            mGraduateMgrTv, //毕业管理
            mMasterSettingTv, //园长设置
            mAdmissionInfoTv; //招生信息

    /**
     * Starts at 2, so isManager() is true until a cached or fetched value replaces it; the
     * authority screen receives whatever value is current when it is tapped.
     */
    private int mRoleId = 2;  //权限id

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_kindergarten_mgr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setHeaderTitle(R.string.mine_school_mgr);

        mSchoolInfoTv = (TextView) findViewById(R.id.kindergarten_mgr_kindergarten_info_tv);
        mClassMgrTv = (TextView) findViewById(R.id.kindergarten_mgr_class_mgr_tv);
        mAuthorityMgrTv = (TextView) findViewById(R.id.kindergarten_mgr_authority_mgr_tv);
        mClassMemberTv = (TextView) findViewById(R.id.kindergarten_mgr_class_members_tv);
        mSwitchKindergartenTv = (TextView) findViewById(R.id.kindergarten_mgr_switch_kindergarten_tv);
        mFunctionMgrTv = (TextView) findViewById(R.id.kindergarten_mgr_function_mgr_tv);
        mGraduateMgrTv = (TextView) findViewById(R.id.kindergarten_mgr_graduate_mgr_tv);
        mMasterSettingTv = (TextView) findViewById(R.id.kindergarten_mgr_master_setting_tv);

        mAdmissionInfoTv = (TextView) findViewById(R.id.kindergarten_admission_info);
        mAdmissionInfoTv.setOnClickListener(this);

        mSchoolInfoTv.setOnClickListener(this);
        mClassMgrTv.setOnClickListener(this);
        mAuthorityMgrTv.setOnClickListener(this);
        mClassMemberTv.setOnClickListener(this);
        mSwitchKindergartenTv.setOnClickListener(this);
        mFunctionMgrTv.setOnClickListener(this);
        mGraduateMgrTv.setOnClickListener(this);
        mMasterSettingTv.setOnClickListener(this);

        // The permission lookup, and the visibility update it triggers, are handed to
        // MyHandlerThread.postToMainThread instead of running inline in onCreate.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getPermissionInfo(false, new ICallBack() {
                    @Override
                    public void operate() {
                        // Role ids 1 and 2 get the class, authority and graduate entries, and any
                        // other id shows class members instead; the function entry is hidden in
                        // both branches.
                        if (isManager()) {
                            mClassMemberTv.setVisibility(View.GONE);
                            mClassMgrTv.setVisibility(View.VISIBLE);
                            mAuthorityMgrTv.setVisibility(View.VISIBLE);
                            mFunctionMgrTv.setVisibility(View.GONE);
                            mGraduateMgrTv.setVisibility(View.VISIBLE);

                            //园长才可见园长设置
                            if (mRoleId == 1) {
                                mMasterSettingTv.setVisibility(View.VISIBLE);
                            } else {
                                mMasterSettingTv.setVisibility(View.GONE);
                            }

                        } else {
                            mClassMemberTv.setVisibility(View.VISIBLE);
                            mClassMgrTv.setVisibility(View.GONE);
                            mAuthorityMgrTv.setVisibility(View.GONE);
                            mFunctionMgrTv.setVisibility(View.GONE);
                            mGraduateMgrTv.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        //使用缓存查询是否是老板
        boolean isBossMasterIdentity = false;
        // If the cache read throws, including when a null result is unboxed to boolean, the flag
        // stays false and the switch entry is hidden.
        try {
            isBossMasterIdentity = (boolean) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_is_boss_master");
        } catch (Exception e) {
            Log.e(TAG, "get cache CACHE_KEY_IS_BOSS_MASTER fail");
        }

        if (isBossMasterIdentity) {
            mSwitchKindergartenTv.setVisibility(View.VISIBLE);
        } else {
            mSwitchKindergartenTv.setVisibility(View.GONE);
        }

    }


    /**
     * True only for role ids 1 and 2.
     */
    private boolean isManager() {
        boolean flag = false;
        if (mRoleId == 1 || mRoleId == 2) {
            flag = true;
        }
        return flag;
    }

    /**
     * When the school user type is 1 the method returns at once and the callback never runs, so
     * every entry keeps the visibility the layout gives it. Otherwise a cached result is used
     * unless isRefresh is true; the only caller here passes false.
     */
    private void getPermissionInfo(boolean isRefresh, final ICallBack callback) {
        if (Utilities.getUtypeInSchool(mContext) == 1) {
            return;
        } else {

            //先读取缓存
            ResultPermissionInfo cacheData = null;
            try {
                // A failed read or cast is only printed; cacheData stays null and the network path
                // is taken.
                cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cached path needs both the cached object and its data; if either is null the
            // request goes to the server even when isRefresh is false.
            if (isRefresh == false && cacheData != null && cacheData.getData() != null) {
                mRoleId = cacheData.getData().getRole_id();
                if (callback != null) {
                    callback.operate();
                }
            } else {
                Log.i(TAG, "getPermissionInfo from net");
                API.getPermissionInfo(Utilities.getUtypeInSchool(mContext), new CallBack<ResultPermissionInfo>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {

                    }

                    @Override
                    public void success(ResultPermissionInfo t) {
                        if (t != null && t.getData() != null) {
                            // mRoleId is set before callback.operate() because the callback reads
                            // it, both through isManager() and in its check for role id 1.
                            mRoleId = t.getData().getRole_id();
                            if (callback != null) {
                                callback.operate();
                            }
                            //更新缓存时间15分钟
                            ApplicationHolder.getInstance().getACache().put("cache_key_permissions_info", t, 15 * 60);
                        } else {
                            Log.v(TAG, "get permissionInfo success, but data null");
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        // On failure the role id and the visibility of every entry stay unchanged,
                        // and nothing is shown to the user.
                        Log.v(TAG, "get permissionInfo failure, errorCode = " + e.getCode() + "; errorMsg = " + e.getErrorMessage());
                    }

                    @Override
                    public void end() {

                    }
                });
            }
        }
    }


    /**
     * Each branch matches one clickable view id; only the authority entry passes extra data, the
     * current mRoleId under the key role_id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.kindergarten_mgr_kindergarten_info_tv) {
            Intent intent = new Intent(mContext, KindergartenInfoActivity.class);
            mContext.startActivity(intent);
        } else if (v.getId() == R.id.kindergarten_mgr_class_mgr_tv) {
            Intent intent = new Intent(mContext, ClassManageActivity.class);
            mContext.startActivity(intent);
        } else if (v.getId() == R.id.kindergarten_mgr_authority_mgr_tv) {
            Intent intent = new Intent(mContext, SchoolManagerListActivity.class);
            intent.putExtra("role_id", mRoleId);
            mContext.startActivity(intent);
        } else if (v.getId() == R.id.kindergarten_mgr_class_members_tv) {
            Intent intent = new Intent(mContext, ClassMembersActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.kindergarten_mgr_switch_kindergarten_tv) {
            Intent intent = new Intent(mContext, KindergartenListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.kindergarten_mgr_function_mgr_tv) {
            Intent intent = new Intent(mContext, FunctionMgrActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.kindergarten_mgr_graduate_mgr_tv) {
            Intent intent = new Intent(mContext, GraduateMgrActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.kindergarten_mgr_master_setting_tv) {
            Intent intent = new Intent(mContext, MasterSettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.kindergarten_admission_info) { //招生信息
            Intent intent = new Intent(mContext, RecruitStudentBroadcastActivity.class);
            startActivity(intent);
        }
    }

}
