package com.brilemex.child.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

/**
 * The left list of the two-pane category pages: one row per category, its name. The row at
 * selected (set by the page when a row is tapped) is marked; the page then shows that category's
 * sub types on the right.
 */
public class KindergartenCategoryListAdapter extends OneDataSourceAdapter<ResultHomePageData.Data> {

    private static final String TAG = "childedu.KindergartenCategoryListAdapter";

    private Context mContext;

    /** the position of the category whose sub types show */
    public int selected = 0;

    public KindergartenCategoryListAdapter(Context context) {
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_kindergarten_category, parent, false);
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_kindergarten_category_name_tv);
            holder.markView = convertView.findViewById(R.id.item_kindergarten_category_mark_v);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResultHomePageData.Data data = getDataSource().get(position);
        holder.nameTv.setText(data == null ? "" : Util.nullAsNil(data.getType_name()));
        boolean isSelected = position == selected;
        holder.nameTv.setSelected(isSelected);
        convertView.setBackgroundResource(isSelected ? android.R.color.white : android.R.color.transparent);
        holder.markView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView nameTv;
        View markView;
    }
}
