/*
 * Turns each clock punch message into a list row. getView reuses a recycled row through the
 * ViewHolder kept in its tag, or inflates a new one. It then fills in the formatted time, the name
 * and the phone, and loads the image only when the message has a URL.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultClockPunch;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ClockPunchAdapter extends OneDataSourceAdapter<ResultClockPunch.ClockPunchMsg>
{

	private Context mContext;

	public ClockPunchAdapter(Context context)
	{
		mContext = context;
	}


	@Override
	public int getCount()
	{
		// The row count and items come straight from getDataSource, which addData and clear change
		// in ClockPunchInfoListActivity.
		return this.getDataSource().size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.getDataSource().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The item id is just the row position, not the record's id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_clock_punch, null);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_clock_punch_time_tv);
			viewHolder.childNameTv = (TextView) convertView.findViewById(R.id.item_clock_punch_child_name_tv);
			viewHolder.shuttleNameTv = (TextView) convertView.findViewById(R.id.item_clock_punch_shuttle_name_tv);
			viewHolder.imageIv = (ImageView) convertView.findViewById(R.id.item_clock_punch_iv);
			
			// Keeping the holder in the tag lets recycled rows skip the findViewById calls.
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ResultClockPunch.ClockPunchMsg clockPunchMsg = this.getDataSource().get(position);

		viewHolder.timeTv.setText(Utilities.formatTimeStamp1(clockPunchMsg.getRec_time()));
		viewHolder.childNameTv.setText(Util.nullAsNil(clockPunchMsg.getName()));
		// The phone value is what goes into the shuttle name view.
		viewHolder.shuttleNameTv.setText(Util.nullAsNil(clockPunchMsg.getPhone()));

		if (!Util.isNullOrNil(clockPunchMsg.getImage_url()))
		{
			// The image is loaded with the options from Utilities.getOptions.
			ImageLoader.getInstance().displayImage(clockPunchMsg.getImage_url(), viewHolder.imageIv, Utilities.getOptions());
			viewHolder.imageIv.setVisibility(View.VISIBLE);
		}
		else
		{
			// Hiding the image view when there is no URL stops a recycled row from showing the
			// image of the record it showed before.
			viewHolder.imageIv.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder
	{
		TextView timeTv;
		TextView childNameTv;
		TextView shuttleNameTv;
		ImageView imageIv;
	}

}
