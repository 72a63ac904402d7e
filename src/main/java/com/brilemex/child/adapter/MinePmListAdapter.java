/*
 * Binds each private-message contact in the inherited jsonArray to a list_mine_pm row and keeps a
 * checked state for edit mode. mCheckedMap holds the checked state by position for redraws.
 * mPmIdsList and mCheckedSum hold the checked pmids and their count, which notifyCheckboxHandler
 * sends to the CheckboxHandler after each change. A checkbox tap updates all three through
 * mOnCheckClickListener, chooseCheckBox checks or clears every row, and initData resets the state.
 * initData or chooseCheckBox must run before the first tap, since the tap handler uses the map and
 * list they create.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 私信列表：每行一位联系人（头像、昵称、最后一条私信、时间）。In edit mode each row has a
 * checkbox; the checked count and the checked "pmid"s go to the CheckboxHandler.
 */
public class MinePmListAdapter extends CommonListAdapter {

	private static final String TAG = "childedu.MinePmListAdapter";
	private boolean mIsCheckboxVisible;
	private int mCheckedSum = 0;
	private Map<Integer, Boolean> mCheckedMap;
	private List<Integer> mPmIdsList;
	private CheckboxHandler mCheckboxHandler;
	/**
	 * One listener is shared by every row's checkbox; it finds its row from the position stored as
	 * the checkbox's tag.
	 */
	private OnClickListener mOnCheckClickListener;

	public MinePmListAdapter(Context context, JSONArray data) {
		super(context, data);
		mOnCheckClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int position = (Integer) v.getTag();
					boolean isChecked = ((CheckBox) v).isChecked();
					Integer pmId = Integer.valueOf(jsonArray.getJSONObject(position).getString("pmid"));
					// The contains checks keep the count and the list in step, so checking the
					// same pmid a second time adds nothing.
					if (isChecked && !mPmIdsList.contains(pmId)) {
						mCheckedSum++;
						mPmIdsList.add(pmId);
					} else if (!isChecked && mPmIdsList.contains(pmId)) {
						mCheckedSum--;
						// pmId is an Integer, so this calls remove(Object) and drops that value,
						// not the element at that index.
						mPmIdsList.remove(pmId);
					}
					mCheckedMap.put(position, isChecked);
					notifyCheckboxHandler();
				} catch (Exception e) {
					Log.e(TAG, "check: %s", e.getMessage());
				}
			}
		};
	}

	private void notifyCheckboxHandler() {
		if (mCheckboxHandler != null) {
			mCheckboxHandler.onReceivedSum(mCheckedSum);
			mCheckboxHandler.onReceivedCheckedInfo(mPmIdsList);
		}
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_mine_pm, parent, false);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.mine_pm_cb);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_mine_pm_head);
			holder.username = (TextView) convertView.findViewById(R.id.tv_mine_pm_username);
			holder.msg = (TextView) convertView.findViewById(R.id.tv_mine_pm_msg);
			holder.date = (TextView) convertView.findViewById(R.id.tv_mine_pm_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = jsonArray.optJSONObject(position);
		if (json == null) {
			json = new JSONObject();
		}
		holder.checkBox.setVisibility(mIsCheckboxVisible ? View.VISIBLE : View.GONE);
		// The checked state is restored from the map on every bind, because a recycled checkbox
		// still shows its previous row's state.
		holder.checkBox.setChecked(mCheckedMap != null && Boolean.TRUE.equals(mCheckedMap.get(position)));
		// The tag is refreshed on each bind so the shared listener reads the position of the row
		// now shown.
		holder.checkBox.setTag(position);
		holder.checkBox.setOnClickListener(mOnCheckClickListener);
		Utilities.imageLoader.displayImage(json.optString("avatar"), holder.head, Utilities.getAvatarOptions(true));
		holder.username.setText(json.optString("tousername"));
		holder.msg.setText(json.optString("message"));
		holder.date.setText(Utilities.formatTimeStamp(json.optString("dateline")));
		return convertView;
	}

	@Override
	public void initData() {
		mCheckedSum = 0;
		mCheckedMap = new HashMap<Integer, Boolean>();
		mPmIdsList = new ArrayList<Integer>();
		// Every row starts unchecked. No redraw happens here, so visible checkboxes keep their
		// look until their next bind.
		for (int i = 0; i < jsonArray.length(); i++) {
			mCheckedMap.put(i, false);
		}
	}

	@Override
	public void setCheckboxHandler(CheckboxHandler handler) {
		mCheckboxHandler = handler;
	}

	@Override
	public void setCheckboxVisible(boolean visible) {
		mIsCheckboxVisible = visible;
		notifyDataSetChanged();
	}

	@Override
	public void chooseCheckBox(boolean flag) {
		if (mCheckedMap == null) {
			initData();
		}
		// The list is rebuilt from scratch, so checking all after a partial selection yields no
		// duplicates.
		mPmIdsList.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			mCheckedMap.put(i, flag);
			if (flag) {
				try {
					mPmIdsList.add(Integer.valueOf(jsonArray.getJSONObject(i).getString("pmid")));
				} catch (Exception e) {
					Log.e(TAG, "choose: %s", e.getMessage());
				}
			}
		}
		// The sum is set from the row count, not from the list: 5 rows give 5 when checking all
		// and 0 when clearing.
		mCheckedSum = flag ? jsonArray.length() : 0;
		notifyCheckboxHandler();
		notifyDataSetChanged();
	}

	static class ViewHolder {
		CheckBox checkBox;
		ImageView head;
		TextView username;
		TextView msg;
		TextView date;
	}
}
