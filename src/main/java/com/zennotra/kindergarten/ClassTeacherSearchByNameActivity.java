/*
 * Searches the school's teachers by name. Tapping the search text view sends a fresh server query
 * for the full teacher and class list and stores the unfiltered response under the shared cache
 * key "administration_info_cache". updateUIByData then shows only the teachers whose name contains
 * the typed text. onClick writes mSearchNameStr before the request starts, and updateUIByData
 * reads it again when the response arrives.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.adapter.ClassTeachersAdapter;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ClassTeacherSearchByNameActivity extends NewBaseActivity implements View.OnClickListener
{
    private static final String TAG = "childedu.ClassTeachersSearchByNameActivity";

    private PullToRefreshListView mListView;
    private ClassTeachersAdapter mAdapter;
    private Context mContext;
    private EditText mSearchNameEt;
    private TextView mSearchNameTv;
    /**
     * Set on every search tap and read later inside updateUIByData, so the filter uses the text
     * from the most recent tap, even if the response belongs to an earlier request.
     */
    private String mSearchNameStr;
    private TextView mTipTv;

    @Override
    protected int getContainerLayout()
    {
        return R.layout.activity_class_teachers_search_by_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;

        setHeaderTitle(R.string.search);

        mListView = (PullToRefreshListView) findViewById(R.id.class_teachers_by_name_listview);
        // Pulling is switched off, so results come only from the search button, but the request's
        // end() still calls onRefreshComplete on this list.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new ClassTeachersAdapter(mContext);
        mListView.setAdapter(mAdapter);

        mTipTv = (TextView) findViewById(R.id.class_teachers_by_name_tip_tv);

        mSearchNameEt = (EditText) findViewById(R.id.class_teachers_by_name_top_search_et);
        mSearchNameTv = (TextView) findViewById(R.id.class_teachers_by_name_top_search_tv);
        mSearchNameTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.class_teachers_by_name_top_search_tv:
            if (mContext != null)
            {
                // The input is trimmed first, so "  Li " searches for "Li", and input that
                // Util.isNullOrNil rejects shows a toast and sends no request.
                mSearchNameStr = mSearchNameEt.getText().toString().trim();
                if (Util.isNullOrNil(mSearchNameStr))
                {
                    Utilities.showShortToast(mContext, R.string.input_name);
                    return;
                }
                // Every search goes to the server and this screen never reads the cache, so a
                // search always sees current data.
                API.queryTeacherAndClassInfo(Utilities.getUtypeInSchool(mContext),
                        new CallBack<ResultTeacherAndClassListInfo>() {

                            @Override
                            public void prepare(String url, AjaxParams params)
                            {
                                showCancelableLoadingProgress();
                            }

                            @Override
                            public void success(ResultTeacherAndClassListInfo t)
                            {
                                if (t != null && t.getData() != null)
                                {
                                    // The whole unfiltered response is cached, with 14400 as the
                                    // lifetime argument, under the same key that
                                    // ClassTeachersActivity.getData reads, so a search also
                                    // refreshes that screen's cached list.
                                    ApplicationHolder.getInstance().getACache()
                                            .put("administration_info_cache", t, 14400);
                                    updateUIByData(t);
                                }
                                else
                                {
                                    // When the response has no data, the list and tip keep
                                    // whatever the previous search showed.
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
                                // This closes the dialog opened in prepare and resets the list's
                                // refresh state.
                                dismissLoadingProgress();
                                mListView.onRefreshComplete();
                            }
                        });
            }
            break;
        default:
            break;
        }
    }

    /**
     * Filters the response against mSearchNameStr and replaces the adapter contents; a null
     * response, data or teacher list returns early and leaves the screen unchanged.
     */
    private void updateUIByData(final ResultTeacherAndClassListInfo t)
    {
        if (t != null && t.getData() != null && t.getData().getTeacher_list() != null)
        {
            List<ResultTeacherAndClassListInfo.TeacherInfo> teacherList = new ArrayList<ResultTeacherAndClassListInfo.TeacherInfo>();
            for (int i = 0; i < t.getData().getTeacher_list().size(); i++)
            {
                ResultTeacherAndClassListInfo.TeacherInfo info = t.getData().getTeacher_list().get(i);
                // The match is a case-sensitive substring test, so "Li" matches "Lily" and "Ali"
                // but not "lily"; entries with a null info or a blank name are skipped.
                if (info != null && !Util.isNullOrNil(mSearchNameStr) && !Util.isNullOrNil(info.getName()) && info.getName().contains(mSearchNameStr))
                {
                    teacherList.add(info);
                }
            }

            // No matches hides the list and shows the tip view instead, and the adapter is still
            // cleared below.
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

            // Clearing before adding makes each search replace the previous results rather than
            // append to them.
            mAdapter.clear();
            mAdapter.addData(teacherList);

        }
    }


}
