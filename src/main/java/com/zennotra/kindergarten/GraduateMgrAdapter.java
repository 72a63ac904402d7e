/*
 * Adapter that shows the SchoolClass list of its data source as rows holding a class name and a
 * formatted count of teachers and students. Row views are reused through a ViewHolder kept in each
 * view's tag, and getItem guards its index while getView does not.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.sdk.Util;

/**
 * 毕业班级列表：每行是一个班级的名字和老师、学生人数。
 */
public class GraduateMgrAdapter extends OneDataSourceAdapter<ResultClass.SchoolClass> {

	private static final String TAG = "childedu.GraduateMgrAdapter";
	private Context mContext;

	public GraduateMgrAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list give null instead of throwing.
		if (position < 0 || position >= getDataSource().size()) {
			return null;
		}
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row inflates the layout and looks up its two TextViews; a recycled one takes
		// them back from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_graduate_mgr, null);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_graduate_mgr_name_tv);
			viewHolder.countTv = (TextView) convertView.findViewById(R.id.item_graduate_mgr_count_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ResultClass.SchoolClass item = getDataSource().get(position);
		if (item != null) {
			viewHolder.nameTv.setText(Util.nullAsNil(item.getClass_name()));
			// The format string receives the teacher count first, then the kids count.
			viewHolder.countTv.setText(mContext.getString(R.string.classes_graduate_count_fmt,
					item.getTeacher_count(), item.getKids_count()));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;// 班级名
		TextView countTv;// 人数
	}
}
