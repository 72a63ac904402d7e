/*
 * Adapts downloaded media items to rows that show a thumbnail, a name and an optional checkbox.
 * positionList and checkedSum hold which rows are checked. They change when a user toggles a box
 * and when chooseCheckBox sets all or none, and each change is reported to the CheckboxHandler.
 * getView takes each checkbox's state from positionList rather than from the recycled view, so
 * checks follow the data as rows scroll.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.entity.ResultDownloadMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdatper extends OneDataSourceAdapter<ResultDownloadMediaInfo.Data> {

	@SuppressWarnings("unused")
	private static final String TAG = "childedu.DownloadAdapter";
	private Context mContext;
	private boolean isShowCheckBox = false;
	private boolean isAllChosen = false;
	
	private CompoundButton.OnCheckedChangeListener onCheckChangeListener;
	
	/**
	 * Number of checked rows, kept equal to positionList's size by the listener and
	 * chooseCheckBox.
	 */
	private int checkedSum = 0;
	
	/**
	 * Row indexes currently checked; the same list object is passed to the handler, and the
	 * handler may keep it.
	 */
	private List<Integer> positionList;
	private CheckboxHandler checkboxHandler;
	
	public DownloadAdatper(Context context) {
		mContext = context;
		positionList = new ArrayList<Integer>();
		
		// One listener is shared by every row; the row index comes from the checkbox tag set in
		// getView.
		onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int position = (Integer) ((CheckBox)buttonView).getTag();
				if (isChecked) {
					checkedSum += 1;
					positionList.add(position);
				} else {
					checkedSum -= 1;
					// The cast makes this remove(Object), which removes the value; remove(int)
					// would remove by index instead.
					positionList.remove((Integer)position);
				}
				
				// Unlike chooseCheckBox, this calls the handler without a null check, so
				// setCheckboxHandler must come before the user can tap a box.
				checkboxHandler.onReceivedSum(checkedSum);
				checkboxHandler.onReceivedCheckedInfo(positionList);
			}
		};
	}
	
	public void setCheckboxHandler(CheckboxHandler checkboxHandler) {
		this.checkboxHandler = checkboxHandler;
	}
	
	@Override
	public void addData(List<ResultDownloadMediaInfo.Data> data) {
		super.addData(data);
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
		// Row ids are positions, so they change when the data changes.
		return position;
	}
	
	public void showOrHidenCheckBox(boolean isShow) {
		isShowCheckBox = isShow;
		notifyDataSetChanged();
	}
	
	/**
	 * Checks or clears every row, including rows that are not on screen.
	 */
	public void chooseCheckBox(boolean isAllChosen) {
		this.isAllChosen = isAllChosen;
		positionList.clear();
		if (isAllChosen) {
			// With 3 rows this gives [0, 1, 2] and a count of 3; clearing gives [] and 0.
			for (int i = 0; i < getCount(); i++) {
				positionList.add(i);
			}
		}
		checkedSum = positionList.size();
		if (checkboxHandler != null) {
			checkboxHandler.onReceivedSum(checkedSum);
			checkboxHandler.onReceivedCheckedInfo(positionList);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no view to recycle; otherwise the holder stored
		// in its tag is reused.
		if(convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_collection, parent, false);
			viewHolder = new ViewHolder();
			
			viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.mine_collection_checkbox);
			viewHolder.thumbIv = (ImageView) convertView.findViewById(R.id.mine_collection_thumb_iv);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.mine_collection_media_name_tv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ResultDownloadMediaInfo.Data item = getDataSource().get(position);
		
		// An empty or null thumbnail URL shows the loading placeholder instead of calling the
		// image loader.
		if (item.getThumb_img() != null && item.getThumb_img().length() != 0) {
			ImageLoader.getInstance().displayImage(item.getThumb_img(), viewHolder.thumbIv, Utilities.getOptions());
		} else {
			viewHolder.thumbIv.setImageResource(R.drawable.iv_loading);
		}
        
        viewHolder.nameTv.setText(Util.nullAsNil(item.getName()));
        if(isShowCheckBox) {
        	viewHolder.checkbox.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.checkbox.setVisibility(View.GONE);
        }
        // Every row takes its checked state from the list of checked positions.
        viewHolder.checkbox.setOnCheckedChangeListener(null);
        viewHolder.checkbox.setChecked(positionList.contains(position));
        viewHolder.checkbox.setTag(position);
        // The listener is attached only after setChecked and the tag are set, so rebinding a
        // recycled row does not change the counts or report the wrong index.
        viewHolder.checkbox.setOnCheckedChangeListener(onCheckChangeListener);
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so getView doesn't look them up again on reuse.
	 */
	private class ViewHolder {
        ImageView thumbIv;
        TextView nameTv;
        CheckBox checkbox;
    }
}
