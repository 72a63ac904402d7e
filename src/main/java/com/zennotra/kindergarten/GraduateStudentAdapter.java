/*
 * Renders class members as list rows with a portrait and a name. It reuses a shared member row
 * layout and hides that layout's count and checkbox views. Rows are recycled via a tag-held
 * ViewHolder, and avatars are loaded through the Universal Image Loader singleton.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultClassMember;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GraduateStudentAdapter extends OneDataSourceAdapter<ResultClassMember.Data.ClassMember> {

	private static final String TAG = "childedu.GraduateStudentAdapter";
	private Context mContext;

	public GraduateStudentAdapter(Context context) {
		this.mContext = context;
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
		// Ids are just positions, so they are not stable across a data refresh.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated views are looked up once and cached in the tag, so recycled rows skip
		// findViewById.
		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_class_members, null);
			viewHolder.sumTv = (TextView) convertView
					.findViewById(R.id.item_class_members_sum_tv);
			viewHolder.portraitIv = (ImageView) convertView
					.findViewById(R.id.item_class_members_portrait_iv);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.item_class_members_name_tv);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.item_class_members_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The shared row layout has a count and a checkbox that this list never uses, so they are
		// hidden on every bind, whether the row is new or recycled.
		viewHolder.sumTv.setVisibility(View.GONE);
		viewHolder.checkBox.setVisibility(View.GONE);

		ResultClassMember.Data.ClassMember item = getDataSource().get(position);
		if (item != null) {
			// set portrait
			if (!Util.isNullOrNil(item.getAvatar())) {
				ImageLoader.getInstance().displayImage(item.getAvatar(),
						viewHolder.portraitIv,
						Utilities.getAvatarOptions(true));
			} else {
				// Passing null with the same options still sends the request through the loader,
				// so a recycled row does not keep the previous member's portrait.
				ImageLoader.getInstance().displayImage(null,
						viewHolder.portraitIv,
						Utilities.getAvatarOptions(true));
			}
			viewHolder.nameTv.setText(Util.nullAsNil(item.getMember_name()));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView sumTv;// 人数
		ImageView portraitIv;// 头像
		TextView nameTv;// 名字
		CheckBox checkBox;// 多选
	}
}
