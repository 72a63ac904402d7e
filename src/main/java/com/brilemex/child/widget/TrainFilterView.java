package com.brilemex.child.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The filter bar of the training list: area, distance, age, type and sort, each with the entry
 * that the user selected. A selected value of null means no choice.
 */
public class TrainFilterView extends LinearLayout {

    public FilterAdapter areaAdapter = new FilterAdapter();
    public FilterAdapter distanceAdapter = new FilterAdapter();
    public FilterAdapter ageAdapter = new FilterAdapter();
    public FilterAdapter typeAdapter = new FilterAdapter();
    public FilterAdapter sortAdapter = new FilterAdapter();

    public TrainFilterView(Context context) {
        super(context);
    }

    public TrainFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class FilterAdapter {
        public FilterItem selected = new FilterItem();
    }

    public static class FilterItem {
        public String value;
    }
}
