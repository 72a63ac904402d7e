/*
 * Shows two equal-width lists side by side and stays hidden until show() is called. setType fills
 * the left list for the chosen kind and loads the first group on the right. Each tap on the left
 * reloads the right list from the Utilities helpers for that group, using the type and role that
 * setType stored. Taps on the right go only to the listener given through setOnItemClickListener.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.ConstantModel;

import java.util.Arrays;

/**
 * Two lists side by side to pick from: on the left the groups (provinces, or ranks of teachers),
 * on the right the items of the chosen group (cities, or majors). A tap on the right hands the
 * item to the listener.
 */
public class PickerView extends LinearLayout {

    /** Pick a city: provinces on the left. */
    public static final int TYPE_CITY = 15;
    /** Pick a major: ranks on the left; role 1 picks among the school's, others the training's. */
    public static final int TYPE_MAJOR = 13;

    /**
     * Public, so outside code can reach the lists' data, for example the tapped item through
     * adapterRight.getItem.
     */
    public TextAdapter adapterLeft;
    public TextAdapter adapterRight;

    private final ListView mLeftLv;
    private final ListView mRightLv;
    /**
     * Stored so that showRight picks the same data source that setType chose for the left list.
     */
    private int mType;
    private int mRoleId;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        mLeftLv = new ListView(context);
        mRightLv = new ListView(context);
        adapterLeft = new TextAdapter(context);
        adapterRight = new TextAdapter(context);
        mLeftLv.setAdapter(adapterLeft);
        mRightLv.setAdapter(adapterRight);
        // Width 0 with weight 1 on both lists splits the width in half.
        addView(mLeftLv, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(mRightLv, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mLeftLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a group reloads the right list with that group's items.
                showRight(position);
            }
        });
        setVisibility(GONE);
    }

    public void setType(int type, int roleId) {
        mType = type;
        mRoleId = roleId;
        // Cleared first, so calling setType again replaces the groups instead of appending to
        // them.
        adapterLeft.clear();
        if (type == TYPE_CITY) {
            adapterLeft.addData(Arrays.asList(ConstantModel.PROVINCE));
        } else if (roleId == 1) {
            adapterLeft.addData(Arrays.asList(ConstantModel.TEACHER_SCHOOL_RANK));
        } else {
            adapterLeft.addData(Arrays.asList(ConstantModel.TEACHER_TRAIN_RANK));
        }
        // The right list starts with the items of the first group.
        showRight(0);
    }

    private void showRight(int leftPosition) {
        String[] items;
        if (mType == TYPE_CITY) {
            items = Utilities.getCity(leftPosition);
        } else if (mRoleId == 1) {
            items = Utilities.getSchoolMajor(leftPosition);
        } else {
            items = Utilities.getTrainMajor(leftPosition);
        }
        // Cleared even when the helper returns null, which leaves the right list empty.
        adapterRight.clear();
        if (items != null) {
            adapterRight.addData(Arrays.asList(items));
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Positions passed to the listener are positions in the right list.
        mRightLv.setOnItemClickListener(listener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * One line of text per item.
     */
    public static class TextAdapter extends OneDataSourceAdapter<String> {

        private final Context mContext;

        /**
         * Package-private, so only code in this package can create one.
         */
        TextAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return getDataSource().size();
        }

        @Override
        public Object getItem(int position) {
            return getDataSource().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when it is a TextView and otherwise makes a new one.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            // 12 dp is converted to pixels for the current screen on every call.
            int pad = Utilities.dip2px(mContext, 12);
            tv.setPadding(pad, pad, pad, pad);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setText(getDataSource().get(position));
            return tv;
        }
    }
}
