/*
 * Builds a date-and-time chooser from five NumberPickers added side by side to the given view, and
 * passes the chosen time to the ResultHandler after every wheel change. start and end bound only
 * the year wheel. Month, day, hour and minute have fixed ranges, and the day wheel is narrowed to
 * the month's length whenever a wheel changes or show runs. show and setHourAndmin move the
 * wheels, setOnlyShowHourAndMin and showSpecificTime hide some of them, and getCurrentTime reads
 * them back as text.
 */
package com.brilemex.child.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.brilemex.child.sdk.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择：在给定的区域里放年、月、日、时、分五个滚轮，范围是 start 到 end
 * （"yyyy-MM-dd HH:mm"）。setOnlyShowHourAndMin 之后只留时、分，getCurrentTime 给出 "HH:mm"。
 */
public class MyDateSelectHelp {

    private static final String TAG = "MyDateSelectHelp";

    public interface ResultHandler {
        void handle(String time);

        void cancel();
    }

    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private final ResultHandler mHandler;

    private final Calendar mStart = Calendar.getInstance();

    private final Calendar mEnd = Calendar.getInstance();

    private final NumberPicker mYear;

    private final NumberPicker mMonth;

    private final NumberPicker mDay;

    private final NumberPicker mHour;

    private final NumberPicker mMinute;

    private boolean mOnlyHourAndMin = false;

    public MyDateSelectHelp(Activity activity, View view, ResultHandler handler, String start, String end) {
        mHandler = handler;
        mStart.setTime(parse(start));
        mEnd.setTime(parse(end));
        // The view must be a ViewGroup. Each picker gets LinearLayout params of width 0 and weight
        // 1, so in a horizontal LinearLayout the five wheels share the width equally.
        ViewGroup group = (ViewGroup) view;
        // The year range comes from start and end, e.g. 2015 to 2020 gives six years; an
        // unparseable start or end falls back to the current time.
        mYear = addPicker(activity, group, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR));
        mMonth = addPicker(activity, group, 1, 12);
        mDay = addPicker(activity, group, 1, 31);
        mHour = addPicker(activity, group, 0, 23);
        mMinute = addPicker(activity, group, 0, 59);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The days are recomputed before the time is passed on, so a day past the month's
                // end is pulled back first, e.g. 31 becomes 30 when the month moves to April.
                updateDays();
                mHandler.handle(getCurrentTime());
            }
        };
        mYear.setOnValueChangedListener(listener);
        mMonth.setOnValueChangedListener(listener);
        mDay.setOnValueChangedListener(listener);
        mHour.setOnValueChangedListener(listener);
        mMinute.setOnValueChangedListener(listener);
    }

    private static NumberPicker addPicker(Activity activity, ViewGroup group, int min, int max) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        group.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Text not in "yyyy-MM-dd HH:mm" is logged and replaced by the current time, so an unparseable
     * time does not stop the constructor or show.
     */
    private Date parse(String time) {
        try {
            return mFormat.parse(time);
        } catch (ParseException e) {
            Log.e(TAG, "bad time %s", time);
            return new Date();
        }
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // Takes day 1 of the chosen month so that getActualMaximum gives the month's length: year
        // 2020 and month 2 give 29, 2019 and 2 give 28.
        c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** 滚轮转到 time（"yyyy-MM-dd HH:mm"） */
    public void show(String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(time));
        mYear.setValue(c.get(Calendar.YEAR));
        mMonth.setValue(c.get(Calendar.MONTH) + 1);
        // The day range is fitted to the new year and month before the day is set, so the day
        // wheel offers only that month's days.
        updateDays();
        mDay.setValue(c.get(Calendar.DAY_OF_MONTH));
        mHour.setValue(c.get(Calendar.HOUR_OF_DAY));
        mMinute.setValue(c.get(Calendar.MINUTE));
    }

    /** 是否显示时、分 */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mHour.setVisibility(visibility);
        mMinute.setVisibility(visibility);
    }

    /** 滚轮首尾相接 */
    public void setIsLoop(boolean isLoop) {
        mYear.setWrapSelectorWheel(isLoop);
        mMonth.setWrapSelectorWheel(isLoop);
        mDay.setWrapSelectorWheel(isLoop);
        mHour.setWrapSelectorWheel(isLoop);
        mMinute.setWrapSelectorWheel(isLoop);
    }

    public void setOnlyShowHourAndMin() {
        mOnlyHourAndMin = true;
        mYear.setVisibility(View.GONE);
        mMonth.setVisibility(View.GONE);
        mDay.setVisibility(View.GONE);
        mHour.setVisibility(View.VISIBLE);
        mMinute.setVisibility(View.VISIBLE);
    }

    /** 时、分滚轮转到 hourAndMin（"HH:mm"） */
    public void setHourAndmin(String hourAndMin) {
        String[] parts = hourAndMin.split(":");
        try {
            // "9:5" sets 9 and 5. Text without ':' fails on parts[1] after the hour is already
            // set; the hour stays changed and the error is logged.
            mHour.setValue(Integer.parseInt(parts[0].trim()));
            mMinute.setValue(Integer.parseInt(parts[1].trim()));
        } catch (RuntimeException e) {
            Log.e(TAG, "bad hour and minute %s", hourAndMin);
        }
    }

    /** 选中的时间："HH:mm"（只显示时、分时）或 "yyyy-MM-dd HH:mm" */
    public String getCurrentTime() {
        // Zero-padded: hour 9 and minute 5 give "09:05", and with 2018, 3 and 8 the full result is
        // "2018-03-08 09:05".
        String hm = String.format(Locale.CHINA, "%02d:%02d", mHour.getValue(), mMinute.getValue());
        // Only setOnlyShowHourAndMin turns on the short form; showSpecificTime hides hour and
        // minute but keeps the full format.
        if (mOnlyHourAndMin) {
            return hm;
        }
        return String.format(Locale.CHINA, "%04d-%02d-%02d ", mYear.getValue(), mMonth.getValue(),
                mDay.getValue()) + hm;
    }
}
