/*
 * Supplies a fixed array of strings to a spinner wheel, one item per string; a null array gives a
 * wheel with no items.
 */
package com.brilemex.child.adapter;

import android.content.Context;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

/**
 * A wheel over a list of texts.
 */
public class Wheel1Adapter extends AbstractWheelTextAdapter {

    private final String[] mItems;

    public Wheel1Adapter(Context context, String[] items) {
        super(context);
        mItems = items != null ? items : new String[0];
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return mItems[index];
    }
}
