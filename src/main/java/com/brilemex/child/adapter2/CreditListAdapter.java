/*
 * Binds each Credit in the data source to an item_credit_list row showing its title, its credit
 * value and its formatted dateline. The three TextViews are kept in a ViewHolder stored as the
 * row's tag, so recycled rows skip the lookups.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.entity.Credit;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

/**
 * Rows of a points record: what for, the points, the date.
 */
public class CreditListAdapter extends OneDataSourceAdapter<Credit> {

	private static final String TAG = "childedu.CreditListAdapter";

	private final Context mContext;

	public CreditListAdapter(Context context) {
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
		// Only a missing row is inflated; a recycled one returns its holder through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_credit_list, parent, false);
			holder = new ViewHolder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.credit_item_title_tv);
			holder.creditTv = (TextView) convertView.findViewById(R.id.credit_item_credit_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.credit_item_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Credit credit = getDataSource().get(position);
		holder.titleTv.setText(Util.nullAsNil(credit.getTitle()));
		holder.creditTv.setText(Util.nullAsNil(credit.getCredit()));
		// An empty dateline shows as empty text and is not passed to formatTimeStamp; any other
		// value is formatted.
		holder.timeTv.setText(Util.isNullOrNil(credit.getDateline()) ? "" : Utilities.formatTimeStamp(credit.getDateline()));
		return convertView;
	}

	private static class ViewHolder {
		TextView titleTv;
		TextView creditTv;
		TextView timeTv;
	}
}
