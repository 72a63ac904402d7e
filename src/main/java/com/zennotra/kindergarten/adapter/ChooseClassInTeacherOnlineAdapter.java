/*
 * Shows one row per school class from the adapter's data source: the class name and a line
 * counting its children and teachers. Each row view is inflated once and then recycled, with its
 * two text views kept in a ViewHolder stored as the view's tag.
 */
package com.zennotra.kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

/**
 * The classes that a teacher online message can go to: class name and how many children and
 * teachers it has; a row opens the members of the class.
 */
public class ChooseClassInTeacherOnlineAdapter extends OneDataSourceAdapter<ResultClass.SchoolClass> {

	private static final String TAG = "childedu.ChooseClassInTeacherOnlineAdapter";

	private final Context mContext;

	/**
	 * The context is kept for the adapter's whole life and is only used to get a LayoutInflater
	 * for new rows.
	 */
	public ChooseClassInTeacherOnlineAdapter(Context context) {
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
		// The id is the position itself, so an item's id changes whenever the list before it
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated, and its holder attached as the tag, only when there is no
		// recycled view; a recycled view already carries its holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_class_in_teacher_online, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.choose_class_online_item_name_tv);
			holder.countTv = (TextView) convertView.findViewById(R.id.choose_class_online_item_count_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ResultClass.SchoolClass item = getDataSource().get(position);
		// The class name goes through Util.nullAsNil before it is set on the view.
		holder.nameTv.setText(Util.nullAsNil(item.getClass_name()));
		// The kids count comes first, then the teacher count; for example, 12 children and 2
		// teachers give "12名幼儿，2名老师".
		holder.countTv.setText(item.getKids_count() + "名幼儿，" + item.getTeacher_count() + "名老师");
		return convertView;
	}

	/**
	 * Holds the row's two text views so that getView does not look them up again on every bind.
	 */
	private static class ViewHolder {
		TextView nameTv;
		TextView countTv;
	}
}
