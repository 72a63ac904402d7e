/*
 * Lists each day that has learning records, newest first, with that day's total time. One grouped
 * query over the learn_record table in the per-user database returns one row per local day with
 * summed play_time. Each row becomes a date and a minutes string, stored in mDays. The day count,
 * the empty notice and the list adapter are all built from mDays.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡时间：有学习记录的每一天和当天的学习时长，最近的一天在前。A day's minutes are its seconds
 * of play rounded up, at least 1, as the learning-record page counts them.
 */
public class LearnRecordActivity extends NewBaseActivity {

    private static final String TAG = "childedu.LearnRecordActivity";

    /** The day of a learn_record row, in local time. */
    private static final String DAY = "date(add_time / 1000, 'unixepoch', 'localtime')";

    private TextView mDaysTv;
    private TextView mEmptyTv;
    /**
     * Each entry is {date, formatted minutes}, ready for the two text views of a row.
     */
    private final List<String[]> mDays = new ArrayList<String[]>();

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_learn_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.screens_learn_record_title);
        mDaysTv = (TextView) findViewById(R.id.learn_record_days_tv);
        mEmptyTv = (TextView) findViewById(R.id.learn_record_empty_tv);
        ListView listView = (ListView) findViewById(R.id.learn_record_lv);

        // Grouping and ordering both use the DAY expression, so there is one row per local day
        // with the latest first. A null result leaves the list empty.
        List<List<Object>> rows = new MyDatabaseDao(this).queryRecords(DBConstants.DB_USER_SEPERATE, "learn_record",
                new String[]{DAY, "sum(play_time)"}, null, null, DAY, null, DAY + " desc");
        if (rows != null) {
            for (List<Object> row : rows) {
                // Seconds are rounded up to minutes: 61 s gives ceil(1.0167) = 2, and 0 s gives 0,
                // which is then raised to 1.
                int minutes = (int) Math.ceil(Util.getInt(Util.nullAsNil(row.get(1))) / 60.0);
                mDays.add(new String[]{Util.nullAsNil(row.get(0)), getString(R.string.screens_learn_record_minutes, Math.max(minutes, 1))});
            }
        }
        // The day count is the number of grouped rows, not a count of consecutive days.
        mDaysTv.setText(getString(R.string.screens_learn_record_days, mDays.size()));
        mEmptyTv.setVisibility(mDays.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new DayAdapter());
    }

    private class DayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDays.size();
        }

        @Override
        public Object getItem(int position) {
            return mDays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows keep no holder, so both text views are found again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_learn_record_day, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.item_learn_record_day_date_tv)).setText(mDays.get(position)[0]);
            ((TextView) convertView.findViewById(R.id.item_learn_record_day_time_tv)).setText(mDays.get(position)[1]);
            return convertView;
        }
    }
}
