/*
 * Shows the members of one school class in a pull-to-refresh list and lets the user move checked
 * members to another class, delete them, invite new ones or rename the class. The class arrives as
 * a serialized SchoolClass extra. getData loads member pages from the network, or page 1 from an
 * ACache entry, and updateUIByData fills the adapter and tracks paging state. getRoleId loads the
 * role id that isManager reads to gate deletions. Checked members reach mCheckedMemberList through
 * the adapter's MemberListener, and the exchange and delete handlers read that list. mClassId and
 * mInviteCode are 0 when unknown, and actions that need them refetch page 1 instead of running.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultClassMember;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brilemex.child.api.callback.ICallBack;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 班级所有成员
 */
public class ClassMembersActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.ClassMembersActivity";
    /**
     * Prefix of member-list cache keys. getData appends the class id and page, so class 42 page 1
     * gives class_view_cache_42_1. Only page-1 results are ever written, so later pages always
     * come from the network.
     */
    private static final String CACHE_KEY = "class_view_cache_";
    /**
     * Request code for ChooseClassActivity; onActivityResult refreshes only for results carrying
     * this code.
     */
    private static final int REQUEST_CODE_EXCHANGE_CLASS = 100;
    /**
     * Class id from the intent item, then overwritten by each successful member fetch. A value of
     * 0 makes getData skip the cache and makes the delete, rename and invite actions fetch
     * instead.
     */
    private int mClassId;

    private Context mContext;
    private TextView mManageGroupTipTv;
    private LinearLayout mTopLL;
    private TextView mExchangeTv;
    private TextView mInviteTv;
    private TextView mInviteBelowTv;
    private TextView mDeleteTv;
    private Button mRightBtn; //  修改班级名称按钮
    private PullToRefreshListView mListView;
    private ClassMembersAdapter mAdapter;
    /**
     * Last page number returned by a non-empty fetch; pull-up asks for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * Cleared when the server's is_continue flag says no more pages; pull-up then shows the
     * no-more footer instead of fetching.
     */
    private boolean mHasNextPage = true;
    private View mBottomV;
    /**
     * Invite code from the intent item or the latest fetch; 0 blocks rename and invite in the same
     * way as an unknown class id.
     */
    private int mInviteCode;
    private String mClassName;
    private TextView mTipsTv;
    /**
     * Class passed in by the caller. The invite handlers replace it with a new object holding only
     * id and invite code, and later rename checks then read that object.
     */
    private ResultClass.SchoolClass classInfo;
    private boolean mHasManagerParentPermission = false; // 是否具有权限

    /**
     * Copy of the adapter's checked members, replaced on each checkedMemberUpdate. It is null
     * until the adapter reports a change, and the exchange and delete handlers treat null like an
     * empty selection.
     */
    private ArrayList<ResultClassMember.Data.ClassMember> mCheckedMemberList;

    /**
     * Callback the adapter uses to report the current set of checked members.
     */
    public interface MemberListener {
        public void checkedMemberUpdate(List<ResultClassMember.Data.ClassMember> list);
    }

    /**
     * Role id from the permission info. It stays 0 until getRoleId sets it, and it stays 0 when
     * the user type is 1, because getRoleId then does nothing.
     */
    private int mRole_id;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_class_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Registers this activity as the right-button listener, so its clicks arrive in onClick
        // under header_common_right_btn.
        setHeaderRightButton(R.string.modify_class_name, 0, this);
        mHasManagerParentPermission = getIntent().getBooleanExtra("has_manager_parent_permission", false);
        classInfo = (ResultClass.SchoolClass) getIntent().getSerializableExtra("item");
        mManageGroupTipTv = (TextView) findViewById(R.id.class_member_manage_group_tip_tv);
        boolean isManageGroupFalg = true; // 是否显示标题栏的修改班级名称按钮
        if (classInfo != null) {
            mClassId = classInfo.getClass_id();
            mInviteCode = classInfo.getInvite_code();
            // 班级名称
            setHeaderTitle(Util.nullAsNil(classInfo.getClass_name()));
            if (classInfo.getIs_manage_group() == 1) { // 是否是管理组，1：是
                mManageGroupTipTv.setVisibility(View.VISIBLE);
                // Manage groups cannot be renamed. The button is hidden here, and
                // isManageGroupFalg keeps it hidden even when the permission flag would show it.
                setHeaderRightButtonVisibility(View.GONE);
                isManageGroupFalg =false;
            } else {
                mManageGroupTipTv.setVisibility(View.GONE);
            }
        }



        mTopLL = (LinearLayout) findViewById(R.id.class_member_top_ll);
        mExchangeTv = (TextView) findViewById(R.id.class_member_exchange_tv);
        mExchangeTv.setText(R.string.exchange_class);
        mInviteTv = (TextView) findViewById(R.id.class_member_invite_tv);
        mInviteBelowTv = (TextView) findViewById(R.id.class_member_invite_below_tv);
        mInviteBelowTv.setOnClickListener(this);
        mDeleteTv = (TextView) findViewById(R.id.class_member_delete_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.class_member_listview);
        mRightBtn = (Button) findViewById(R.id.header_common_right_btn);
        // BOTH enables pull-down refresh and pull-up paging; reaching the last page switches the
        // mode to PULL_FROM_START.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mTipsTv = (TextView) findViewById(R.id.class_member_tips_tv);

        mAdapter = new ClassMembersAdapter(mContext);
        mAdapter.setIsshowCheckbox(true);
        mListView.setAdapter(mAdapter);

        // With manager-parent permission the top bar offers the class exchange; without it, the
        // invite link is shown in its place.
        if (mHasManagerParentPermission) {
            if (isManageGroupFalg) {
                setHeaderRightButtonVisibility(View.VISIBLE);
            }
            mExchangeTv.setVisibility(View.VISIBLE);
            mInviteTv.setVisibility(View.GONE);
        } else {
            setHeaderRightButtonVisibility(View.GONE);
            mExchangeTv.setVisibility(View.GONE);
            mInviteTv.setVisibility(View.VISIBLE);
        }
        mInviteTv.setOnClickListener(this);

        // Posted to the main thread so the first load runs after onCreate returns. Page 1 may come
        // from cache, and the permission info may come from its cached copy.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(false, 1, true);
                getRoleId(false, false, false, null);
            }
        });

        // Pull-down reloads page 1 and bypasses the cache; pull-up appends the next page.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                mTipsTv.setVisibility(View.GONE);
                // Hides the empty-state views and the top bar while reloading. updateUIByData
                // shows them again according to the member count of the new page.
                mInviteBelowTv.setVisibility(View.GONE);
                mTopLL.setVisibility(View.GONE);
                getData(true, 1, false);
                // Forces a fresh permission fetch so the role id used by isManager is updated
                // along with the list.
                getRoleId(true, false, false, null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // “上拉加载更多”的实现
                // 上拉刷新处理
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On the last page no request is sent. The refresh indicator is stopped, a
                        // no-more footer is added, and pull-up is turned off by switching the mode
                        // to PULL_FROM_START.
                        if (!mHasNextPage) {
                            // 已经是最后一页了
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                            mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
                            mListView.getRefreshableView().addFooterView(mBottomV);
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            // Requests the page after the last one a non-empty response reported;
                            // for example, currentPage 2 asks for page 3, which updateUIByData
                            // appends.
                            getData(true, currentPage + 1, false);
                        }
                    }
                }, 50);
            }
        });

        mAdapter.setListener(new MemberListener() {

            @Override
            public void checkedMemberUpdate(List<ResultClassMember.Data.ClassMember> list) {
                // Builds a fresh ArrayList each time, so the field holds its own list of the
                // reported members. The field is typed as ArrayList, the type later put into the
                // Intent as a Serializable extra.
                mCheckedMemberList = new ArrayList<ResultClassMember.Data.ClassMember>();
                mCheckedMemberList.addAll(list);
            }
        });

        // 点击“转班”
        mExchangeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    // No selection, including a list the adapter never reported, only shows a
                    // toast.
                    if (mCheckedMemberList == null || mCheckedMemberList.size() == 0) {
                        Utilities.showShortToast(mContext, mContext.getResources().getString(R.string.select_one_member_at_least));
                    } else {

                        // 判断所选的转班成员如果同时包含老师和家长，则不能转班
                        if (isContainsTwoIdentities()) {
                            Utilities.showShortToast(mContext, mContext.getResources().getString(R.string.do_not_select_both_identity));
                        } else {
                            boolean isTeacherFlag = false; // 成员身份，0：家长，1：老师
                            // Each pass overwrites the flag, so it ends as the value for the last
                            // checked member.
                            for (int i = 0; i < mCheckedMemberList.size(); i++) {
                                if (mCheckedMemberList.get(i).isTeacher()) {
                                    isTeacherFlag = true;
                                } else {
                                    isTeacherFlag = false;
                                }
                            }

                            // Started for a result so that a successful exchange triggers a
                            // refresh in onActivityResult.
                            Intent intent = new Intent(mContext, ChooseClassActivity.class);
                            if (classInfo != null) {
                                intent.putExtra("item", classInfo);
                            }
                            intent.putExtra("item_list", mCheckedMemberList);
                            intent.putExtra("is_teacher_flag", isTeacherFlag);
                            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_EXCHANGE_CLASS);
                        }
                    }
                }
            }
        });

        // 点击“删除”
        mDeleteTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    if (mCheckedMemberList == null || mCheckedMemberList.size() == 0) {
                        Utilities.showShortToast(mContext, mContext.getResources().getString(R.string.select_one_member_at_least));
                    } else {

                        // 判断所选的成员如果同时包含老师和家长，则不能删除
                        if (isContainsTwoIdentities()) {
                            Utilities.showShortToast(mContext, mContext.getResources().getString(R.string.do_not_select_both_identity));
                        } else {
                            // Joins the non-empty names with commas for the confirmation text. For
                            // example, Ann and Bo give Ann,Bo, and then the trailing comma is cut
                            // to leave Ann,Bo.
                            String studentName = "";
                            for (int i = 0; i < mCheckedMemberList.size(); i++) {
                                if (!Util.isNullOrNil(mCheckedMemberList.get(i).getMember_name())) {
                                    studentName += mCheckedMemberList.get(i).getMember_name() + ",";
                                }
                            }
                            // Guards the cut: when every name is empty the string stays empty, and
                            // substring with an end of -1 would throw.
                            if (studentName.length() > 0) {
                                studentName = studentName.substring(0, studentName.length() - 1);
                            }
                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            // The joined names are substituted into the delete_class_member format
                            // string.
                            builder.setMessage(String.format(mContext.getResources().getString(R.string.delete_class_member), studentName));
                            builder.setTitle("");
                            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (mClassId == 0) {// 如果未获取到班级ID，则弹Toast提示
                                        Utilities.showShortToast(mContext, R.string.not_get_class_info_yet);
                                        // Without a class id the delete is dropped, and page 1 is
                                        // reloaded so that a later attempt has mClassId.
                                        getData(true, 1, true);
                                    } else {
                                        boolean isDeleteSelf = false; // 是否包含自己
                                        boolean isDeleteTeacher = false; // 是否包含老师
                                        // The signed-in user's uid is read from shared preferences
                                        // and parsed as an int so it can be compared with member
                                        // ids.
                                        RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
                                        int uid = Integer.parseInt(memberInfo.uid);
                                        String member_ids = "";
                                        boolean isTeacherFlag = false; // 成员身份，0：家长，1：老师
                                        // One pass builds the comma-joined id list and skips id 0
                                        // (ids 7, 0, 9 give 7,9 once the trailing comma is cut).
                                        // It also keeps the last member's teacher flag for the
                                        // request and notes whether the user or any teacher is
                                        // selected.
                                        for (int i = 0; i < mCheckedMemberList.size(); i++) {
                                            if (mCheckedMemberList.get(i).getMember_id() != 0) {
                                                member_ids += mCheckedMemberList.get(i).getMember_id() + ",";
                                            }

                                            if (mCheckedMemberList.get(i).isTeacher()) {
                                                isTeacherFlag = true;
                                            } else {
                                                isTeacherFlag = false;
                                            }

                                            if (uid == mCheckedMemberList.get(i).getMember_id()) {
                                                isDeleteSelf = true;
                                            }
                                            if (mCheckedMemberList.get(i).isTeacher()) {
                                                isDeleteTeacher = true;
                                            }
                                        }

                                        // Users for whom isManager is false may not remove
                                        // themselves or any teacher. Both checks use the role id
                                        // loaded by getRoleId, so while that id is 0 they always
                                        // apply.
                                        if (isDeleteSelf && !isManager()) {
                                            Utilities.showShortToast(mContext, R.string.do_not_delete_self);

                                            // The same call is made on cancel and on the back key;
                                            // here it runs when the delete is refused.
                                            mAdapter.setDischecked(true);
                                        } else if (isDeleteTeacher && !isManager()) {
                                            Utilities.showShortToast(mContext, R.string.no_right_delete_other_teacher);

                                            mAdapter.setDischecked(true);
                                        } else {
                                            if (member_ids.length() > 0) {
                                                member_ids = member_ids.substring(0, member_ids.length() - 1);
                                            }

                                            // The teacher flag sent with the request comes from
                                            // the last selected member.
                                            API.deleteClassMember(Utilities.getUtypeInSchool(mContext), member_ids, mClassId, isTeacherFlag, new CallBack<ResultBase>() {

                                                @Override
                                                public void prepare(String url, AjaxParams params) {
                                                    showCancelableLoadingProgress();
                                                }

                                                @Override
                                                public void success(ResultBase t) {
                                                    Log.v(TAG, "delete class member success");

                                                    Utilities.showShortToast(mContext, mContext.getResources().getString(R.string.delete_success));
                                                    // Only the page-1 cache entry exists, so removing it
                                                    // and reloading with forcefresh makes the list match
                                                    // the server.
                                                    ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mClassId + "_1");
                                                    getData(true, 1, true);
                                                    // RESULT_OK tells the caller the membership changed.
                                                    setResult(RESULT_OK);
                                                }

                                                @Override
                                                public void failure(int retCode, AppException e) {
                                                    Log.v(TAG, "delete class member failure, code = " + e.getCode() + "; error msg = " + e.getErrorMessage());

                                                    Utilities.showShortToast(mContext, String.format(mContext.getResources().getString(R.string.delete_failure), e.getErrorMessage()));
                                                }

                                                @Override
                                                public void end() {
                                                    dismissLoadingProgress();
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                            // Cancelling also calls setDischecked(true) on the adapter.
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mAdapter.setDischecked(true);
                                }
                            });
                            CustomDialog dialog = builder.create();
                            // Touching outside does not close the dialog; it closes through its
                            // buttons or the back key.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();

                            // Set after show. Returning false leaves the key unconsumed, so the
                            // dialog's normal back handling still runs after setDischecked(true).
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        mAdapter.setDischecked(true);
                                    }

                                    return false;
                                }
                            });
                        }
                    }
                }
            }

        });
    }

    /**
     * Loads the role id used by isManager, but only when the school user type is not 1. Cached
     * permission info is used unless forcefresh is set or the cache holds no data. A network
     * result is cached with the same 900-second life as the member list. callback runs only when
     * isManualClick is set, and only after the role id is known.
     */
    private void getRoleId(boolean forcefresh, final boolean showCancelableProgress, final boolean isManualClick, final ICallBack callback) {
        if (Utilities.getUtypeInSchool(mContext) != 1) {
            ResultPermissionInfo pInfo = null;
            try {
                // A cache read that throws is logged and treated like a miss.
                pInfo = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (forcefresh || (pInfo == null || pInfo.getData() == null)) {
                Log.i(TAG, "getPermissionInfo from net");
                if (showCancelableProgress) {
                    showCancelableLoadingProgress();
                }
                API.getPermissionInfo(Utilities.getUtypeInSchool(mContext), new CallBack<ResultPermissionInfo>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                    }

                    @Override
                    public void success(ResultPermissionInfo t) {
                        if (t != null && t.getData() != null) {
                            // Only a response with data updates mRole_id and the cache; an empty
                            // response is logged and the old role id is kept.
                            mRole_id = t.getData().getRole_id();

                            ApplicationHolder.getInstance().getACache().put("cache_key_permissions_info", t, 900); // 15分钟失效
                            if (isManualClick && callback != null) {
                                callback.operate();
                            }
                        } else {
                            Log.v(TAG, "get permissionInfo success, but data null");
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.v(TAG, "get permissionInfo failure, errorCode = " + e.getCode() + "; errorMsg = " + e.getErrorMessage());
                        // The failure toast appears only for manual requests; background loads
                        // fail with just the log entry.
                        if (isManualClick) {
                            Utilities.showShortToast(mContext, "获取权限信息失败：" + e.getErrorMessage());
                        }
                    }

                    @Override
                    public void end() {
                        // Runs after success or failure and closes the progress shown when
                        // showCancelableProgress was set.
                        dismissLoadingProgress();
                    }
                });
            } else {
                // Cache hit: the role id is set at once, with no request.
                mRole_id = pInfo.getData().getRole_id();

                if (isManualClick && callback != null) {
                    callback.operate();
                }
            }
        }
    }

    /**
     * True only for role ids 1 and 2.
     */
    private boolean isManager() {
        boolean role_id_flag = false;
        if (mRole_id == 1 || mRole_id == 2) {
            role_id_flag = true;
        }
        return role_id_flag;
    }

    /**
     * 判断所选的转班成员如果同时包含老师和家长，则不能转班
     */
    private boolean isContainsTwoIdentities() {
        // Returns true only when the selection holds at least one member whose isTeacher is true
        // and at least one whose isParent is true. An empty or null selection gives false.
        boolean result = false;
        if (mCheckedMemberList == null || mCheckedMemberList.size() == 0) {
            result = false;
        } else {
            boolean isContainsTeacher = false;
            boolean isContainsParent = false;
            for (int i = 0; i < mCheckedMemberList.size(); i++) {
                if (mCheckedMemberList.get(i).isTeacher()) {
                    isContainsTeacher = true;
                }
                if (mCheckedMemberList.get(i).isParent()) {
                    isContainsParent = true;
                }
            }

            if (isContainsTeacher && isContainsParent) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    private void back() {
        if (mTopLL.getVisibility() == View.VISIBLE) {
            mAdapter.setIsshowCheckbox(false);
            mTopLL.setVisibility(View.GONE);
            mExchangeTv.setVisibility(View.GONE);
            setHeaderRightButtonVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }


    /**
     * Shows the requested page of the member list. The cache is read for every page but only page
     * 1 is ever stored. The network is used when mClassId is 0, when forcefresh is set, or when
     * the cache has no data. showCancelableProgress shows a progress dialog for the request.
     */
    private void getData(boolean forcefresh, final int page, final boolean showCancelableProgress) {
        ResultClassMember classMember = null;
        try {
            // Example key: mClassId 42 and page 3 give class_view_cache_42_3.
            classMember = (ResultClassMember) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mClassId + "_" + page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A 0 class id forces a request even on a cache hit, since the response is what supplies
        // the class id.
        if (mClassId == 0 || forcefresh || (classMember == null || classMember.getData() == null)) {
            if (showCancelableProgress) {
                showCancelableLoadingProgress();
            }
            API.getClassMembers(Utilities.getUtypeInSchool(ClassMembersActivity.this), mClassId, page, new CallBack<ResultClassMember>() {

                @Override
                public void prepare(String url, AjaxParams params) {
                }

                @Override
                public void success(ResultClassMember t) {

                    if (t != null && t.getData() != null) {
                        Log.i(TAG, "getClassMemberMsg success");

                        // The UI is updated before mClassId changes, so the cache entry below is
                        // keyed by the id the server returned.
                        updateUIByData(t, page);

                        mClassId = t.getData().getClass_id();
                        mInviteCode = t.getData().getInvite_code();

                        if (t.getData().getClassMemberSum() > 0) {
                            // Empty responses leave currentPage unchanged, so the next pull-up
                            // still asks for the page after the last non-empty one.
                            currentPage = t.getPage();
                        }

                        // Only a non-empty page 1 is cached, so an empty class is fetched again on
                        // each load.
                        if (t.getData().getClassMemberSum() > 0 && page == 1) {
                            Log.i(TAG, "save cache " + CACHE_KEY + mClassId + "_1");
                            ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mClassId + "_1", t, 900); // 15分钟失效
                        }
                    } else {
                        Log.i(TAG, "getClassMemberMsg success, but data null");
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {

                    Log.e("childedu.ClassShareMsgActivity", "getClassMemberMsg failure; retCode = " + retCode + " " + e.getErrorMessage());

                    Utilities.showShortToast(mContext, String.format(mContext.getResources().getString(R.string.get_class_member_failure), e.getErrorMessage()));
                }

                @Override
                public void end() {

                    // end closes both the pull indicator and the progress dialog after success or
                    // failure.
                    mListView.onRefreshComplete();
                    dismissLoadingProgress();
                }
            });
        } else {
            Log.i(TAG, "getData hit cache " + CACHE_KEY + mClassId + "_1");
            // Cache hit: the page is shown without a request and without touching the pull
            // indicator.
            updateUIByData(classMember, page);
        }
    }

    /**
     * Fills the list from one response. A page-1 response, whether page 1 was requested or the
     * server reports page 1, clears the adapter, picks the empty-state views or the top bar from
     * the member count, and sets mHasNextPage from is_continue. Later pages only clear
     * mHasNextPage when is_continue is 0, so they never set it back to true. Members are appended
     * afterwards in both cases.
     */
    private void updateUIByData(ResultClassMember t, int page) {
        if (t != null && t.getData() != null) {
            mClassName = t.getData().getClass_name();
            // The header title follows the server's class name on each load.
            setHeaderTitle(Util.nullAsNil(mClassName));

            if (t.getPage() == 1 || page == 1) {
                if (t.getData().getClassMemberSum() == 0) {
                    mTipsTv.setVisibility(View.VISIBLE);
                    mInviteBelowTv.setVisibility(View.VISIBLE);
                    mTopLL.setVisibility(View.GONE);
                } else {
                    mTipsTv.setVisibility(View.GONE);
                    mInviteBelowTv.setVisibility(View.GONE);
                    mTopLL.setVisibility(View.VISIBLE);
                }
                mAdapter.clear();
                if (t.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else {
                if (t.getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            }
            mAdapter.addData(t.getData().getMemberList());
            mAdapter.setClassMemberData(t.getData());
        } else {
            // A null response, or one without data, leaves the list as it is and only shows a
            // toast.
            Utilities.showShortToast(mContext, R.string.no_message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful class exchange that returns a result Intent, page 1 is reloaded and
        // RESULT_OK is passed on to this activity's caller.
        if (data != null && resultCode == RESULT_OK && requestCode == REQUEST_CODE_EXCHANGE_CLASS) {
            getData(true, 1, true);

            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_common_right_btn: // 修改班级名称
                if (mAdapter != null) {
                    // Manage groups are refused here as well as by hiding the button. classInfo
                    // may by now be the object built by an invite click, which only has the id and
                    // invite code set.
                    if (classInfo != null && classInfo.getIs_manage_group() == 1) {
                        Utilities.showShortToast(mContext, R.string.no_right_modify_manage_group_name);
                    } else {
                        if (mClassId == 0 || mInviteCode == 0) {// 如果未获取到班级ID或邀请码，则弹Toast提示
                            Utilities.showShortToast(mContext, R.string.not_get_class_info_yet);
                            getData(true, 1, true);
                        } else {
                            showModifyNameDialog();
                        }
                    }
                }
                break;
            case R.id.class_member_invite_tv: // 顶部“邀请老师/家长”群发
                if (mClassId == 0 || mInviteCode == 0) {// 如果未获取到班级ID或邀请码，则弹Toast提示
                    Utilities.showShortToast(mContext, R.string.not_get_class_info_yet);
                    getData(true, 1, true);
                } else {
                    Intent intent = new Intent(mContext, SelectInviteModeActivity.class);
                    // classInfo is replaced with a new SchoolClass holding only the loaded id and
                    // invite code. SelectInviteModeActivity receives this object, and the field
                    // keeps it afterwards.
                    classInfo = new ResultClass.SchoolClass();
                    classInfo.setClass_id(mClassId);
                    classInfo.setInvite_code(mInviteCode);
                    intent.putExtra("item", classInfo);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.class_member_invite_below_tv: // 下方“邀请老师/家长”
                if (mClassId == 0 || mInviteCode == 0) {// 如果未获取到班级ID或邀请码，则弹Toast提示
                    Utilities.showShortToast(mContext, R.string.not_get_class_info_yet);
                    getData(true, 1, true);
                } else {
                    // Same launch as the top invite link, reached from the empty-list view.
                    Intent intent = new Intent(mContext, SelectInviteModeActivity.class);
                    classInfo = new ResultClass.SchoolClass();
                    classInfo.setClass_id(mClassId);
                    classInfo.setInvite_code(mInviteCode);
                    intent.putExtra("item", classInfo);
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Asks for a new class name and sends it. The save handler itself calls dismiss only on a
     * successful save; empty input and an unchanged name only show a toast.
     */
    private void showModifyNameDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_modify_classname, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.new_class_name_et);
        builder.setContentView(contentView);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                // Input is trimmed, so a name made only of spaces counts as empty.
                final String className = editText.getText().toString().trim();
                if (Util.isNullOrNil(className)) {
                    Utilities.showShortToast(mContext, R.string.input_class_name);
                } else {
                    // Compares against classInfo's name, or against the empty string once an
                    // invite click has replaced classInfo. It does not compare against the name
                    // last loaded into mClassName.
                    if (classInfo != null && Util.nullAsNil(classInfo.getClass_name()).equals(className)) {
                        Utilities.showShortToast(mContext, R.string.no_need_modify_name);
                    } else {
                        // The request uses mClassId, which onClick already required to be non-zero
                        // before opening this dialog.
                        API.modifyClassName(Utilities.getUtypeInSchool(mContext), mClassId, className, new CallBack<ResultBase>() {
                            @Override
                            public void prepare(String url, AjaxParams params) {
                                showCancelableLoadingProgress();
                            }

                            @Override
                            public void success(ResultBase t) {
                                dialog.dismiss();
                                Log.v(TAG, "modify classname success");
                                Utilities.showShortToast(mContext, R.string.modify_success);
                                // The header shows the new name at once; classInfo and mClassName
                                // keep the old name until the next load.
                                setHeaderTitle(className);

                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);

                                // Drops the SchoolClass_cache entry, so the next read of that key
                                // misses.
                                ApplicationHolder.getInstance().getACache().remove("SchoolClass_cache");
                            }

                            @Override
                            public void failure(int retCode, AppException e) {

                                Log.v(TAG, "modify classname fail, code = %s, errormsg = %s", e.getCode(), e.getErrorMessage());
                                Utilities.showShortToast(mContext, getString(R.string.modify_failure) + ": " + e.getErrorMessage());
                            }

                            @Override
                            public void end() {
                                dismissLoadingProgress();
                            }
                        });
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        // Taps outside the dialog are ignored, so it closes only through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
