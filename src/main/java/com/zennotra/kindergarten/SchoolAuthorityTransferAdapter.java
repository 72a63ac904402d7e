/*
 * Binds one row per ClassInfo in its data source, showing the class name and a 1dp spacer under
 * the managed group. Tapping a row's manager area opens ClassTeachersActivity for that class,
 * started for result on the hosting Activity with
 * SchoolAuthorityTransferActivity.REQUEST_CODE_TRANSFER so that screen reloads when it returns OK.
 * The context must be an Activity, since both getView and onClick cast it.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultTeacherAndClassListInfo.ClassInfo;
import com.brilemex.child.sdk.Util;

public class SchoolAuthorityTransferAdapter extends OneDataSourceAdapter<ClassInfo> implements OnClickListener {
    private static final String TAG = "childedu.SchoolAuthorityTransferAdapter";
    private Context mContext;

    public SchoolAuthorityTransferAdapter(Context context) {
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
        ViewHolder viewHolder;
        // Rows are inflated once and afterwards reuse the ViewHolder stored in the view tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_authority_mgr, null);
            viewHolder.classNameTv = (TextView) convertView.findViewById(R.id.item_class_authority_class_name_tv);
            viewHolder.mgrLayout = (RelativeLayout) convertView.findViewById(R.id.item_class_authority_mrg_rl);
            viewHolder.blankTv = (TextView) convertView.findViewById(R.id.item_class_authority_blank_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ClassInfo classInfo = getDataSource().get(position);
        if (classInfo != null) {
            viewHolder.classNameTv.setText(Util.nullAsNil(classInfo.getClass_name()));
            // The position tag is how onClick finds the ClassInfo; it is set again on each bind
            // because recycled rows move between positions.
            viewHolder.mgrLayout.setTag(position);
            viewHolder.mgrLayout.setOnClickListener(this);

            // 间隔高度设为 1dp
            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
            float density = metric.density;
            // Converts 1dp to pixels rounded to nearest: density 2.0 gives 2.5, truncated to 2;
            // density 0.75 gives 1.25, so 1.
            int pixels = (int) (1 * density + 0.5);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.blankTv.getLayoutParams();
            linearParams.height = pixels;
            viewHolder.blankTv.setLayoutParams(linearParams);

            // The spacer shows only under the managed group, which updateUIByData sorts to the
            // top.
            if (classInfo.getIs_manage_group() == 1)
                viewHolder.blankTv.setVisibility(View.VISIBLE);
            else
                viewHolder.blankTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView classNameTv;
        RelativeLayout mgrLayout;
        TextView blankTv;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.item_class_authority_mrg_rl:
            // Reads back the position set in getView, so the data source must still match the last
            // bind.
            int position = (Integer) v.getTag();
            ClassInfo classInfo = getDataSource().get(position);
            if (classInfo != null && mContext != null) {
                Intent intent = new Intent(mContext, ClassTeachersActivity.class);
                intent.putExtra("item", classInfo);
                ((Activity) mContext).startActivityForResult(intent, SchoolAuthorityTransferActivity.REQUEST_CODE_TRANSFER);
            }
            break;
        default:
            break;
        }
    }
}
