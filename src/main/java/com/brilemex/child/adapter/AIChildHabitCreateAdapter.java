/*
 * Shows a child's habit reminders from the data source as rows with a time, a title, an on/off
 * switch, a repeat description and a delete icon that can be hidden. Row actions go to
 * ItemListener: the delete icon calls deleteItem with the id and position, the switch calls
 * switchItem and records the new status in the data source, and a row tap calls edit.
 * showOrHideDeleteIv shows or hides the delete icon on every row at once. getRepeatTime turns a
 * comma-separated list of 1-based codes into the repeat text.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultAIchildHabitCreateListInfo;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.SwitchButton;

public class AIChildHabitCreateAdapter extends OneDataSourceAdapter<ResultAIchildHabitCreateListInfo.Info.ListInfo> {
	private Context mContext;
	/**
	 * A single flag for all rows, applied on every bind.
	 */
	private boolean isDeleteIvShow = false;// 删除按钮是否显示
	private ItemListener listener;
	/**
	 * Repeat code n maps to strings[n - 1], so the valid codes run from 1 to 9. Codes 8 and 9 map
	 * to the two entries that getView shows without the repeat suffix.
	 */
	private final String[] strings = new String[] { "周一", "周二", "周三", "周四", "周五",
			"周六", "周日", "只提醒一次", "每天提醒" };

	public interface ItemListener {
		public void deleteItem(int id, int position);

		public void switchItem(int id);

		public void edit(int position, int id);
	}

	public AIChildHabitCreateAdapter(Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ai_child_habit_create_item, null);
			viewHolder = new ViewHolder();
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.time_tv);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.content_tv);
			viewHolder.switchButton = (SwitchButton) convertView
					.findViewById(R.id.switch_sb);
			viewHolder.deleteIcon = (ImageView) convertView
					.findViewById(R.id.delete_iv);
			viewHolder.repeatText = (TextView) convertView
					.findViewById(R.id.repeat_tv);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set on both branches because a recycled row may carry the other state.
		if (isDeleteIvShow) {
			viewHolder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteIcon.setVisibility(View.GONE);
		}
		final ResultAIchildHabitCreateListInfo.Info.ListInfo info = getDataSource().get(position);
		// A null or empty field clears the text so that a recycled row does not show the previous
		// entry's value.
		if (!Util.isNullOrNil(info.getHs())) {
			viewHolder.timeText.setText(info.getHs());
		} else {
			viewHolder.timeText.setText("");
		}

		if (!Util.isNullOrNil(info.getTitle())) {
			viewHolder.contentText.setText(info.getTitle());
		} else {
			viewHolder.contentText.setText("");
		}

		viewHolder.switchButton.setEnableEffect(false);

		// A status other than 0 or 1 leaves the switch as it was, which may be a recycled row's
		// state.
		if (info.getStatus() == 1) {
			viewHolder.switchButton.setChecked(true);
		} else if (info.getStatus() == 0) {
			viewHolder.switchButton.setChecked(false);
		}

		if (!Util.isNullOrNil(info.getIs_repeat())) {
			String time = getRepeatTime(info.getIs_repeat());
			// The two special entries are shown as they are; any other result gets the fixed
			// suffix appended. For example, "1,3" becomes the first and third labels joined by a
			// space, followed by the suffix.
			if (time.equals("只提醒一次") || time.equals("每天提醒")) {

			} else {
				time = time + "重复";
			}
			viewHolder.repeatText.setText(time);
			if (Util.isNullOrNil(time)) {
				viewHolder.repeatText.setVisibility(View.GONE);
			} else {
				viewHolder.repeatText.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.repeatText.setText("");
			viewHolder.repeatText.setVisibility(View.GONE);
		}

		viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.deleteItem(info.getId(), position);
				}
			}
		});

		// The data source is updated only when a listener is set, and switchItem is called before
		// the status changes. Writing the status back makes a later rebind show the switch in its
		// new position.
		viewHolder.switchButton
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(SwitchButton view,
							boolean isChecked) {
						if (listener != null) {
							listener.switchItem(info.getId());
							if (isChecked) {
								getDataSource().get(position).setStatus(1);
							} else {
								getDataSource().get(position).setStatus(0);
							}
						}
					}
				});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.edit(position, info.getId());
				}

			}
		});
		return convertView;
	}

	/**
	 * Splits on commas and parses each part as an integer, so a part that is not a number throws
	 * NumberFormatException. Codes outside 1 to 9 are skipped, and the rest are joined with single
	 * spaces.
	 */
	private String getRepeatTime(String string) {
		String repeatTime = "";
		String[] times = string.split(",");
		for (int i = 0; i < times.length; i++) {
			int time = Integer.valueOf(times[i]);
			if (time - 1 < 0 || time - 1 >= strings.length) {
				continue;
			}
			if (i == 0) {
				repeatTime = strings[time - 1];
			} else {
				repeatTime = repeatTime + " " + strings[time - 1];
			}
		}
		return repeatTime;
	}

	/**
	 * 是否显示删除图标
	 * 
	 * @param isShow
	 *            是否显示
	 * 
	 */
	public void showOrHideDeleteIv(boolean isShow) {
		// Every visible row is redrawn so that the new flag reaches them all.
		isDeleteIvShow = isShow;
		notifyDataSetChanged();
	}

	public void setListener(ItemListener listener) {
		this.listener = listener;
	}

	class ViewHolder {
		TextView timeText;
		TextView contentText;
		SwitchButton switchButton;
		ImageView deleteIcon;
		TextView repeatText;
	}
}
