/*
 * Feeds the tab-name panel's grid from the adapter's single data source, with one TabCode name in
 * each cell. Every call to addData replaces the panel's contents rather than adding to them.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.lib.R;
import com.zennotra.kindergarten.TabCode;

import java.util.List;

/**
 * 栏目下拉面板：每格一个栏目名。
 */
public class TabNameGridViewAdapter extends OneDataSourceAdapter<TabCode> {

    private Context mContext;

    public TabNameGridViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Each load of a tab screen hands over all its tabs: the panel shows just those, not those of
     * the loads before.
     */
    @Override
    public void addData(List<TabCode> list) {
        // Without the clear, the inherited addData would add each new load's tabs after the old
        // ones, and the panel would show duplicates.
        getDataSource().clear();
        super.addData(list);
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
        // The position serves as the id, since the tab codes are not used as ids here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled view. A reused cell simply has its text
        // overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tab_name_grid, parent, false);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.item_tab_name_tv);
        nameTv.setText(getDataSource().get(position).getName());
        return convertView;
    }
}
