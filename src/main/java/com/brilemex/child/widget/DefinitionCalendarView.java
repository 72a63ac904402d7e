/*
 * A CalendarView whose isSelectable rule can shut off days before today. While the flag is true
 * every date passes. After setmIsSelectDateBefore(false), only dates from this midnight on pass.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Date;

/**
 * The calendar of the medicine form: days before today can be chosen only when allowed.
 */
public class DefinitionCalendarView extends CalendarView {

    private boolean mIsSelectDateBefore = true;

    public DefinitionCalendarView(Context context) {
        super(context);
    }

    public DefinitionCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmIsSelectDateBefore(boolean isSelectDateBefore) {
        mIsSelectDateBefore = isSelectDateBefore;
        // Redraws so the days are drawn again under the new rule.
        invalidate();
    }

    @Override
    protected boolean isSelectable(Date date) {
        if (mIsSelectDateBefore) {
            return true;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The bound is today at 00:00:00.000, so any time today passes, while yesterday at 23:59
        // is before it and fails.
        return !date.before(today.getTime());
    }
}
