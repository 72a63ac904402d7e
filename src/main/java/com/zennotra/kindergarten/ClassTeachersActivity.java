/*
 * Lists the teachers of one class, which arrives in the intent extra "item". getData first tries
 * the teacher and class list cached under "administration_info_cache", which the search screen
 * also writes. It queries the server only on pull-down or when the cache is missing or empty, and
 * it caches each good response. updateUIByData then keeps only the teachers whose class_id equals
 * the intent class's. The header button turns the class fields into a ResultClass.SchoolClass and
 * opens SelectInviteModeActivity with it.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.adapter.ClassTeachersAdapter;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ClassTeachersActivity extends NewBaseActivity
{
    private static final String TAG = "childedu.ClassTeachersActivity";

    private PullToRefreshListView mListView;
    private ClassTeachersAdapter mAdapter;
    private Context mContext;
    private TextView mTipTv;
    /**
     * Read once from the intent in onCreate; it supplies the header title, the invite data and the
     * class filter in updateUIByData.
     */
    private ResultTeacherAndClassListInfo.ClassInfo mClassInfo;

    @Override
    protected int getContainerLayout()
    {
        return R.layout.activity_class_teachers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;

        mClassInfo = (ResultTeacherAndClassListInfo.ClassInfo) getIntent().getSerializableExtra("item");
        if (mClassInfo == null)
        {
            // Without an "item" extra, onCreate stops here, so no title, invite button, list
            // adapter, refresh listener or first load is set up.
            return;
        }

        setHeaderTitle(Util.nullAsNil(mClassInfo.getClass_name()));
        // The invite handler copies four class fields into a ResultClass.SchoolClass and passes
        // that object, not mClassInfo, as the "item" extra to SelectInviteModeActivity.
        setHeaderRightButton(R.string.invite, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (mContext != null)
                {
                    if (mClassInfo != null)
                    {
                        ResultClass.SchoolClass cInfo = new ResultClass.SchoolClass();
                        cInfo.setClass_id(mClassInfo.getClass_id());
                        cInfo.setClass_name(mClassInfo.getClass_name());
                        cInfo.setInvite_code(mClassInfo.getInvite_code());
                        cInfo.setIs_manage_group(mClassInfo.getIs_manage_group());
                        Intent inviteIntent = new Intent(mContext, SelectInviteModeActivity.class);
                        inviteIntent.putExtra("item", cInfo);
                        mContext.startActivity(inviteIntent);
                    }
                }
            }
        });

        mListView = (PullToRefreshListView) findViewById(R.id.class_teachers_listview);
        // Only pull-down is enabled; onPullUpToRefresh is left empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mTipTv = (TextView) findViewById(R.id.class_teachers_tip_tv);

        mAdapter = new ClassTeachersAdapter(this);
        mListView.setAdapter(mAdapter);

        // The first load runs on a later main-thread pass, may be served from the cache, and is
        // the only call that asks for the loading dialog.
        MyHandlerThread.postToMainThread(new Runnable() {

            @Override
            public void run()
            {
                getData(false, true);
            }
        });


        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-down always bypasses the cache and shows no dialog.
                getData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
            }
        });
    }

    /**
     * forceRefresh skips the cache check, and showLoadingDlg controls only the dialog in prepare.
     */
    private void getData(boolean forceRefresh, final boolean showLoadingDlg)
    {
        ResultTeacherAndClassListInfo cacheData = null;
        try
        {
            cacheData = (ResultTeacherAndClassListInfo) ApplicationHolder.getInstance().getACache()
                    .getAsObject("administration_info_cache");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        // The server is queried when refresh is forced, when nothing is cached, or when the cached
        // object has null data.
        if (forceRefresh || cacheData == null || cacheData.getData() == null)
        {
            API.queryTeacherAndClassInfo(Utilities.getUtypeInSchool(mContext),
                    new CallBack<ResultTeacherAndClassListInfo>() {

                        @Override
                        public void prepare(String url, AjaxParams params)
                        {
                            if (showLoadingDlg)
                            {
                                showCancelableLoadingProgress();
                            }
                        }

                        @Override
                        public void success(ResultTeacherAndClassListInfo t)
                        {
                            if (t != null && t.getData() != null)
                            {
                                // The full list for every class is cached under the shared key,
                                // with 14400 as the lifetime argument, so other classes opened
                                // later can be served from it.
                                ApplicationHolder.getInstance().getACache()
                                        .put("administration_info_cache", t, 14400);
                                updateUIByData(t);
                            }
                            else
                            {
                                // With null data the screen keeps its current rows and tip state.
                                Log.i(TAG, "queryTeacherAndClassInfo success, but data null");
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e)
                        {
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                            Log.v(TAG,
                                    "queryTeacherAndClassInfo failure:" + e.getErrorMessage() + "; code = "
                                            + e.getCode());
                        }

                        @Override
                        public void end()
                        {
                            // On the cache path this callback never runs, and that is fine because
                            // a cache hit only happens on the first load, which starts no pull
                            // refresh.
                            dismissLoadingProgress();
                            mListView.onRefreshComplete();
                        }
                    });
        }
        else
        {
            Log.v(TAG, "getData hit cache");
            // A cache hit fills the list straight away without any request or dialog.
            updateUIByData(cacheData);
        }
    }

    /**
     * Builds the class's teacher list from the response; if the response, its data or its teacher
     * list is null, nothing on screen changes.
     */
    private void updateUIByData(final ResultTeacherAndClassListInfo t)
    {
        if (t != null && t.getData() != null && t.getData().getTeacher_list() != null)
        {
            List<ResultTeacherAndClassListInfo.TeacherInfo> teacherList = new ArrayList<ResultTeacherAndClassListInfo.TeacherInfo>();
            for (int i = 0; i < t.getData().getTeacher_list().size(); i++)
            {
                ResultTeacherAndClassListInfo.TeacherInfo info = t.getData().getTeacher_list().get(i);
                // Only teachers whose class_id equals the intent class's pass, so a cached list
                // covering classes 3 and 7 shows just the class-7 teachers on class 7's screen.
                if (info != null && mClassInfo != null && mClassInfo.getClass_id() == info.getClass_id())
                {
                    teacherList.add(info);
                }
            }

            // An empty result shows the tip view in place of the list.
            if (teacherList.size() == 0)
            {
                mListView.setVisibility(View.GONE);
                mTipTv.setVisibility(View.VISIBLE);
            }
            else
            {
                mListView.setVisibility(View.VISIBLE);
                mTipTv.setVisibility(View.GONE);
            }

            // Clearing first makes each refresh replace the rows rather than add to them.
            mAdapter.clear();
            mAdapter.addData(teacherList);

        }
    }


}
