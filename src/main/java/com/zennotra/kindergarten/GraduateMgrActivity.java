/*
 * Lets the user pick a graduation year, from a spinner or a text field, and lists that year's
 * school classes. getData reads the per-year cache unless a refresh is forced, and otherwise calls
 * schoolClassOp. updateUIByData then replaces the adapter contents and toggles the empty tip.
 * mChooseYear is the shared state: 0 blocks loading, and a response is shown only if its year is
 * still the selected one.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class GraduateMgrActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.GraduateMrgActivity";
    /**
     * The selected year is appended to form the per-year cache key used by both read and write.
     */
    private static final String CACHE_KEY = "cache_key_graduate_class_";

    private TextView mLabelTv;
    private TextView mTipTv;
    private Spinner mSpinner;
    private EditText mChooseYearEt;
    private PullToRefreshListView mListView;
    private GraduateMgrAdapter mAdapter;
    private Context mContext;
    private List<String> mSpinnerList;
    /**
     * The currently selected year; getData refuses to load while it is 0.
     */
    private int mChooseYear;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_graduate_mgr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.graduate_enquire);
        initView();
        addListener();
    }

    private void initView() {
        mLabelTv = (TextView) findViewById(R.id.graduate_mgr_label_tv);
        mTipTv = (TextView) findViewById(R.id.graduate_mgr_tip_tv);
        mSpinner = (Spinner) findViewById(R.id.graduate_mgr_spinner);
        mChooseYearEt = (EditText) findViewById(R.id.graduate_mgr_et);
        mListView = (PullToRefreshListView) findViewById(R.id.graduate_mgr_listview);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);

        mAdapter = new GraduateMgrAdapter(mContext);
        mListView.setAdapter(mAdapter);

        mSpinnerList = new ArrayList<>();
        int currentYear = getYear(new Date());
        // Entry 0 is a placeholder, followed by 21 years from the current year down to the current
        // year minus 20.
        mSpinnerList.add("请选择");
        for (int i=currentYear; i>=currentYear-20; i--) {
            mSpinnerList.add(i+"");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, mSpinnerList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mTipTv.setVisibility(View.GONE);
                getData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
        });
    }

    private void addListener(){
        findViewById(R.id.graduate_mgr_btn).setOnClickListener(this);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mChooseYear = Util.getInt(mSpinnerList.get(position));
                // Choosing the placeholder loads nothing. A real year loads with the cache allowed
                // and the dialog shown.
                if (!mSpinnerList.get(position).contains("请选择")) {
                    getData(false, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one from adapter indices, so position 1 maps to the
                // first class.
                ResultClass.SchoolClass item = (ResultClass.SchoolClass) mAdapter.getItem(position - 1);
                if (item != null) {
                    Intent intent = new Intent(mContext, GraduateStudentActivity.class);
                    intent.putExtra("item", item);
                    startActivity(intent);
                }
            }
        });
    }

    private void getData(boolean forceRefresh, final boolean showLoadingDlg) {

        // Also ends any running refresh animation, since no request will follow to do it.
        if (mChooseYear == 0) {
            Utilities.showShortToast(mContext, "请选择年份");
            mListView.onRefreshComplete();
            return;
        }

        ResultClass result = null;
        try {
            result = (ResultClass)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mChooseYear);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // A cache hit skips the network entirely, unlike the force-refresh paths from the button.
        if (!forceRefresh && result != null && result.getData() != null) {
            Log.i(TAG, "getData hit cache");
            updateUIByData(result);
        } else {

            Log.i(TAG, "getData from net");
            // The year is captured at request time, so a late reply for an earlier selection is
            // neither drawn over the current one nor cached under the wrong key.
            final int year = mChooseYear;
            API.schoolClassOp(1, Utilities.getUtypeInSchool(this), 0, mChooseYear, new CallBack<ResultClass>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                    if (showLoadingDlg){
                        showCancelableLoadingProgress();
                    }
                }

                @Override
                public void success(ResultClass t) {
                    if (t == null || t.getData() == null) {
                        Log.v(TAG, "schoolClassOp success, but data null");
                    }
                    Log.i(TAG, "schoolClassOp success");

                    if (year == mChooseYear) {
                        updateUIByData(t);
                    }

                    // Only non-empty results are cached, with 900 as the lifetime argument, so an
                    // empty year is fetched again next time.
                    if (t != null && t.getData() != null && t.getData().size() > 0) {
                        ApplicationHolder.getInstance().getACache().put(CACHE_KEY + year, t,
                                900);
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Log.e(TAG, "schoolClassOp failure %s", e.getErrorMessage());
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                }

                @Override
                public void end() {
                    dismissLoadingProgress();
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * A null result or null list leaves the current rows and tip untouched.
     */
    private void updateUIByData(ResultClass t) {
        if (t == null || t.getData() == null) {
            return;
        }
        mAdapter.clear();
        mAdapter.addData(t.getData());

        if (t.getData().size() == 0) {
            mTipTv.setVisibility(View.VISIBLE);
        } else {
            mTipTv.setVisibility(View.GONE);
        }
    }

    /**
     * A null date yields 0.
     */
    private int getYear(Date date) {
        if (date == null) {
            return 0;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.get(Calendar.YEAR);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.graduate_mgr_btn) {
            String text = mChooseYearEt.getText().toString().trim();
            // An empty or blank input shows the "input graduate year" tip and keeps the previous
            // selection.
            if (Util.isNullOrNil(text)) {
                Utilities.showShortToast(mContext, R.string.input_graduate_year);
                return;
            }

            // The typed year replaces any spinner choice and always bypasses the cache.
            mChooseYear = Util.getInt(text);
            getData(true, true);

        } else if (v.getId() == R.id.header_common_right_btn) {
            getData(true, true);
        }
    }
}
