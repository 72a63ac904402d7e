/*
 * Shows a dialog with a DatePicker, plus a 24-hour TimePicker when showSpecificTime(true) is set,
 * bounded by the start and end passed in. Times go in and out as "yyyy-MM-dd HH:mm" through one
 * shared format, and text that does not parse is logged and becomes null. On OK the picked time is
 * kept in mSelectedTime and handed to the ResultHandler. Cancel only closes the dialog.
 */
package com.brilemex.child.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.brilemex.child.sdk.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog to pick a date (and, when asked, a time) between a start and an end, both given as
 * "yyyy-MM-dd HH:mm"; the choice goes back in the same form.
 */
public class CustomDatePicker {

    private static final String TAG = "childedu.CustomDatePicker";

    public interface ResultHandler {
        void handle(String time);
    }

    private final Context mContext;
    private final ResultHandler mHandler;
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private Date mStart;
    private Date mEnd;
    private boolean mShowSpecificTime = false;
    private boolean mIsLoop = false;
    private String mSelectedTime;

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        mContext = context;
        mHandler = handler;
        mStart = parse(startDate);
        // A bound that does not parse stays null and leaves that side of the picker unlimited.
        mEnd = parse(endDate);
    }

    private Date parse(String time) {
        try {
            return mFormat.parse(time);
        } catch (ParseException e) {
            Log.w(TAG, "not a time: %s", time);
            return null;
        }
    }

    public void showSpecificTime(boolean show) {
        mShowSpecificTime = show;
    }

    public void setIsLoop(boolean isLoop) {
        mIsLoop = isLoop;
    }

    public void setSelectedTime(String time) {
        mSelectedTime = time;
    }

    /**
     * Opens the dialog at the time given (or the selected one, or the start).
     */
    public void show(String time) {
        // The opening time falls back in order: the time given, then mSelectedTime, then the
        // start, then now.
        Date shown = parse(time);
        if (shown == null && mSelectedTime != null) {
            shown = parse(mSelectedTime);
        }
        if (shown == null) {
            shown = mStart != null ? mStart : new Date();
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTime(shown);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(mContext);
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        if (mStart != null) {
            datePicker.setMinDate(mStart.getTime() - 60 * 1000L);
        }
        if (mEnd != null) {
            datePicker.setMaxDate(mEnd.getTime());
        }
        layout.addView(datePicker);
        final TimePicker timePicker = new TimePicker(mContext);
        timePicker.setIs24HourView(true);
        // The time picker always gets the shown time, but it is added and read only when specific
        // times are on.
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        if (mShowSpecificTime) {
            layout.addView(timePicker);
        }

        new AlertDialog.Builder(mContext)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        // Without specific times the hour and minute are 0, so a date-only pick
                        // comes back at 00:00. Seconds are 0, and the format drops milliseconds.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                mShowSpecificTime ? timePicker.getCurrentHour() : 0,
                                mShowSpecificTime ? timePicker.getCurrentMinute() : 0, 0);
                        // Stored so that the next show without a parsable time opens at this pick.
                        mSelectedTime = mFormat.format(picked.getTime());
                        mHandler.handle(mSelectedTime);
                    }
                })
                .show();
    }
}
