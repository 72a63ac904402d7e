/*
 * Drives a list of reminder categories in which at most one item is highlighted at a time. getView
 * takes the highlighted or plain icon from two parallel drawable arrays, and takes the label from
 * texts or childTexts depending on isTeacherWork. A tap stores the position in selected, redraws
 * every row and reports the position to the ItemListener, flagging the last position as the
 * self-defined one. setSelected moves the highlight from outside.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.lib.R;

public class AIAddRemindAdapter extends BaseAdapter {
	private Context context;
	private boolean isTeacherWork = false;
	private ItemListener listener;

	public interface ItemListener {
		void itemClick(int position, boolean isSelfDefine);
	}

	private String[] texts = { "早操", "教学活动", "户外活动", "区角游戏", "午餐", "午睡",
			"离园整理", "自定义" };
	private String[] childTexts = { "起床", "吃饭", "喝水", "休息", "自定义" };
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is highlighted until a tap or
	 * setSelected changes it.
	 */
	private int selected = 0;
	/**
	 * Read at the same index as select, and so is the chosen label array, so both must be at least
	 * as long as select.
	 */
	private int[] unSelect;
	private int[] select;

	public AIAddRemindAdapter(Context context, boolean isTeacherWork,
			int[] select, int[] unSelect) {
		this.context = context;
		this.isTeacherWork = isTeacherWork;
		this.select = select;
		this.unSelect = unSelect;
	}

	@Override
	public int getCount() {
		// The length of select alone sets the row count; a null select gives an empty list.
		return select != null ? select.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated once and cached in the tag, so a recycled row skips the findViewById
		// lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ai_add_remind_item, null);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.item_iv);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.item_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (select != null && position < select.length) {
			if (position == selected) {
				viewHolder.icon.setImageResource(select[position]);
				viewHolder.label.setTextColor(Color.BLACK);
			} else {
				viewHolder.icon.setImageResource(unSelect[position]);
				viewHolder.label.setTextColor(0xffacacac);
			}
			if (isTeacherWork) {
				viewHolder.label.setText(texts[position]);
			} else {
				viewHolder.label.setText(childTexts[position]);
			}
		}

		// The listener is replaced on every bind because it captures this call's position; a
		// recycled view would otherwise report the position it was first bound to.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected = position;
				notifyDataSetChanged();
				if (listener != null) {
					// Only the last index is reported as self-defined: with 8 icons, position 7
					// passes true and positions 0 to 6 pass false.
					if (position == select.length - 1) {
						listener.itemClick(position, true);
					} else {
						listener.itemClick(position, false);
					}
				}
			}
		});
		return convertView;
	}

	public void setSelected(int position) {
		this.selected = position;
		notifyDataSetChanged();
	}

	public void setItemListener(ItemListener listener) {
		this.listener = listener;
	}

	class ViewHolder {
		ImageView icon;
		TextView label;
	}

}
