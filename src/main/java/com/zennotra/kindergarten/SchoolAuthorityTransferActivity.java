/*
 * Lets a user pick a teacher and hand the chief administrator role to them, listing the school's
 * classes as the way to reach those teachers. getData loads the teacher-and-class result from the
 * app cache, or from API.queryTeacherAndClassInfo when forced or on a miss, and updateUIByData
 * sorts the classes and refills SchoolAuthorityTransferAdapter. Tapping a class row or the search
 * field opens another screen for result under REQUEST_CODE_TRANSFER, and an OK result forces a
 * reload and passes RESULT_OK back to the caller. The header confirm button checks role_id and the
 * selected teacher, asks in a dialog, calls API.transferManager, clears the cache and finishes
 * with RESULT_OK.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClass.SchoolClass;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo.ClassInfo;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo.TeacherInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class SchoolAuthorityTransferActivity extends NewBaseActivity implements OnClickListener {
    private static final String TAG = "childedu.SchoolAuthorityTransferActivity";
    private static final String CACHE_KEY = "cache_key_transfer_manager";
    private PullToRefreshListView mListView;
    private SchoolAuthorityTransferAdapter mAdapter;
    private Context mContext;
    private List<ClassInfo> mClassList;
    private GridLayout mSchoolAuthorityTransferGL;
    /**
     * Teacher to receive the role; the confirm handler needs it non-null with a nonzero teacher
     * id, and a pull-down refresh replaces it with a fresh TeacherInfo.
     */
    private TeacherInfo mSelectedInfo;
    /**
     * Check-mark views indexed by row position; mChooseListener keeps at most one of them visible
     * and records its index in mLastSelectedPosition, where -1 means none has been shown yet.
     */
    private List<ImageView> mChooseIvList;
    private OnClickListener mChooseListener;
    private int mLastSelectedPosition = -1;
    /**
     * Shared with SchoolAuthorityTransferAdapter, so results from both the class rows and the
     * search screen reach onActivityResult under the same code.
     */
    public static final int REQUEST_CODE_TRANSFER = 9910;
    /**
     * Role from the launching intent, 0 when absent; only 1 may confirm a transfer.
     */
    private int mRole_id;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_school_authority_transfer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.chief_administrator_transfer);
        setHeaderRightButton(R.string.confirm_transfer, 0, this);
        setHeaderRightButtonVisibility(View.GONE);
        mContext = this;
        mRole_id = getIntent().getIntExtra("role_id", 0);
        mListView = (PullToRefreshListView) findViewById(R.id.school_authority_transfer_listview);
        mListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
        // Must follow the mContext assignment, because initHeaderView inflates through mContext.
        initHeaderView();

        mChooseListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view must carry its row index and its TeacherInfo as tags; the index
                // is unboxed directly, so a view without a position tag throws here.
                int position = (Integer) v.getTag(R.id.tag_position);
                TeacherInfo info = (TeacherInfo) v.getTag(R.id.tag_item);
                if (mChooseIvList != null && info != null && position < mChooseIvList.size() && position >= 0) {
                    mSelectedInfo = info;
                    ImageView selectedIv = mChooseIvList.get(position);
                    // Tapping the visible mark again hides it and zeroes the teacher id, which
                    // makes the confirm button report that nobody is selected.
                    if (selectedIv.getVisibility() == View.VISIBLE) {
                        selectedIv.setVisibility(View.GONE);
                        mSelectedInfo.setTeacher_id(0);
                    } else {
                        // Otherwise the previous mark is hidden first so only one stays visible;
                        // e.g. with row 1 marked, tapping row 3 hides mark 1, shows mark 3 and
                        // stores 3.
                        if (mLastSelectedPosition >= 0 && mLastSelectedPosition < mChooseIvList.size()) {
                            mChooseIvList.get(mLastSelectedPosition).setVisibility(View.GONE);
                        }
                        mChooseIvList.get(position).setVisibility(View.VISIBLE);
                        mLastSelectedPosition = position;
                    }
                }
            }
        };

        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Forced so the cache is bypassed, with no loading dialog; the previous selection
                // is replaced before the reload.
                mSelectedInfo = new TeacherInfo();
                getData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // nothing to do
            }
        });
        // updateUIByData uses mAdapter, which is only assigned below, so the first load is handed
        // to the main thread instead of being called here; it tries the cache first and shows the
        // dialog only if it goes to the network.
        MyHandlerThread.postToMainThread(new Runnable() {

            @Override
            public void run() {
                getData(false, true);
            }
        });
        mAdapter = new SchoolAuthorityTransferAdapter(this);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.school_authority_transfer_add_member_tv).setOnClickListener(this);
        findViewById(R.id.school_authority_transfer_search_et).setOnClickListener(this);
    }

    /** 添加列表头部 */
    private void initHeaderView() {
        if (mListView != null) {
            View headerView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_school_authority_transfer_headerview, null);
            mSchoolAuthorityTransferGL = (GridLayout) headerView.findViewById(R.id.school_authority_transfer_gl);
            // Added as a ListView header so the GridLayout scrolls together with the class rows.
            mListView.getRefreshableView().addHeaderView(headerView);
        }
    }

    /**
     * isForceRefresh skips the cache; showLoadingDlg only decides whether prepare opens the
     * dialog.
     */
    private void getData(final boolean isForceRefresh, final boolean showLoadingDlg) {
        // 获取缓存
        ResultTeacherAndClassListInfo cacheData = null;
        // Any failure reading or casting the cached object is printed and treated as a miss.
        try {
            cacheData = (ResultTeacherAndClassListInfo) ApplicationHolder.getInstance().getACache()
                    .getAsObject("administration_info_cache");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cache hit needs a non-forced call and a cached result with data; this path makes no
        // network call, so end() and onRefreshComplete are not reached on it.
        if (isForceRefresh == false && cacheData != null && cacheData.getData() != null) {
            Log.v(TAG, "getData hit cache");
            updateUIByData(cacheData);
        } else {
            // 联网获取数据
            API.queryTeacherAndClassInfo(Utilities.getUtypeInSchool(mContext),
                    new CallBack<ResultTeacherAndClassListInfo>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {
                            if (showLoadingDlg) {
                                showCancelableLoadingProgress();
                            }
                        }

                        @Override
                        public void success(ResultTeacherAndClassListInfo t) {
                            // An empty response leaves both the cache and the list unchanged;
                            // end() still closes the progress.
                            if (t == null || t.getData() == null) {
                                Log.i(TAG, "queryTeacherAndClassInfo success, but data null");
                                return;
                            }
                            // Stored under the same key getData reads, with 15 * 60 as the
                            // lifetime argument, so non-forced loads within that window skip the
                            // network; a successful transfer removes the entry.
                            ApplicationHolder.getInstance().getACache()
                                    .put("administration_info_cache", t, 15 * 60);
                            updateUIByData(t);
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                            Log.v(TAG,
                                    "queryTeacherAndClassInfo failure:" + e.getErrorMessage() + "; code = "
                                            + e.getCode());
                        }

                        @Override
                        public void end() {
                            // Closes the loading dialog and the pull indicator for both the
                            // initial and the forced loads.
                            dismissLoadingProgress();
                            mListView.onRefreshComplete();
                        }

                    });
        }
    }

    /**
     * All four parts must be present or the list keeps its old rows. The class list is sorted in
     * place so the managed group comes first, and the adapter is cleared before adding so a reload
     * replaces the rows instead of appending to them.
     */
    private void updateUIByData(ResultTeacherAndClassListInfo t) {
        if (t == null || t.getData() == null || t.getData().getTeacher_list() == null
                || t.getData().getClass_list() == null) {
            return;
        }
        mClassList = t.getData().getClass_list();
        Collections.sort(mClassList, new ClassComparator());
        mAdapter.clear();
        mAdapter.addData(mClassList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Header confirm: role is checked first, then the selection, then a confirmation dialog;
        // only the dialog's positive button sends the request.
        case R.id.header_common_right_btn:
            if (mRole_id != 1) {
                // 非园长
                Utilities.showShortToast(mContext, R.string.not_garden_manager);
                return;
            }
            if (mSelectedInfo == null || mSelectedInfo.getTeacher_id() == 0) {
                Utilities.showShortToast(mContext, R.string.select_one_manager_tips);
                break;
            }
            // The message inserts the selected teacher's name, showing a null name as empty
            // through nullAsNil.
            final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(String.format(getString(R.string.transfer_manager_confirm_fmt),
                    Util.nullAsNil(mSelectedInfo.getName())));
            builder.setTitle("");
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 联网转让
                    API.transferManager(Utilities.getUtypeInSchool(mContext), mSelectedInfo.getTeacher_id(),
                            new CallBack<ResultBase>() {

                                @Override
                                public void prepare(String url, AjaxParams params) {
                                    showCancelableLoadingProgress();
                                }

                                @Override
                                public void success(ResultBase t) {
                                    // Removing the cache makes the next getData refetch, since the
                                    // administrators changed; RESULT_OK lets SchoolManageActivity
                                    // update its stored role.
                                    Utilities.showShortToast(mContext, R.string.transfer_manager_success);
                                    ApplicationHolder.getInstance().getACache()
                                            .remove("administration_info_cache");
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void failure(int retCode, AppException e) {
                                    Utilities.showShortToast(mContext, e.getErrorMessage());
                                    Log.v(TAG, "transferManager failure, code = " + e.getCode() + ", errorMsg = "
                                            + e.getErrorMessage());
                                }

                                @Override
                                public void end() {
                                    dismissLoadingProgress();
                                }
                            });
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            CustomDialog dialog = builder.create();
            // An outside touch cannot dismiss the dialog, leaving its buttons to close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            break;
        case R.id.school_authority_transfer_search_et:
            // 搜索班级老师
            Intent intent0 = new Intent(mContext, ClassTeacherSearchByNameActivity.class);
            startActivityForResult(intent0, REQUEST_CODE_TRANSFER);
            break;
        // Inviting a member needs the loaded class list and the invite code of the first class
        // whose is_manage_group is 1, which the sort puts at the front.
        case R.id.school_authority_transfer_add_member_tv:
            if (mContext == null || mClassList == null) {
                Utilities.showShortToast(mContext, R.string.no_manage_group);
                break;
            }
            int inviteCode = 0;
            for (int i = 0; i < mClassList.size(); i++) {
                ClassInfo classInfo = mClassList.get(i);
                if (null != classInfo && classInfo.getIs_manage_group() == 1) {
                    inviteCode = classInfo.getInvite_code();
                    break;
                }
            }

            // 0 is read as no managed group found, including a managed group whose invite code is
            // itself 0.
            if (inviteCode == 0) {
                Utilities.showShortToast(mContext, R.string.no_manage_group);
                break;
            }

            // Only the invite code is filled in on the SchoolClass passed as the item extra.
            SchoolClass classInfo = new SchoolClass();
            classInfo.setInvite_code(inviteCode);
            Intent intent = new Intent(mContext, SelectInviteModeActivity.class);
            intent.putExtra("item", classInfo);
            mContext.startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        // A result from the class-teacher or search screen means the data changed: reload past the
        // cache with the dialog, and mark this screen's own result OK so the caller reacts even if
        // the user then backs out.
        case REQUEST_CODE_TRANSFER:
            getData(true, true);
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            break;
        default:
            break;
        }
    }

    /**
     * Orders by is_manage_group descending; Collections.sort is stable, so flags [0, 1, 0] become
     * [1, 0, 0] with the two 0 rows kept in their order.
     */
    private class ClassComparator implements Comparator<ClassInfo> {
        @Override
        public int compare(ClassInfo lhs, ClassInfo rhs) {

            return Integer.valueOf(rhs.getIs_manage_group()).compareTo(Integer.valueOf(lhs.getIs_manage_group()));
        }
    }

    /**
     * Orders teachers by role_id ascending, e.g. roles [2, 1] become [1, 2].
     */
    private class MyComparator implements Comparator<TeacherInfo> {

        @Override
        public int compare(TeacherInfo lhs, TeacherInfo rhs) {

            return Integer.valueOf(lhs.getRole_id()).compareTo(Integer.valueOf(rhs.getRole_id()));
        }
    }
}
