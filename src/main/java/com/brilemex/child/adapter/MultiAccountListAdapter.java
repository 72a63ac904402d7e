/*
 * Shows a list of accounts held in a JSONArray, building one row per entry with avatar, nickname,
 * email and a checkbox that marks the entry whose uid equals the current uid. That uid is read
 * from account preferences once, in the constructor. Rows are recycled through a ViewHolder kept
 * as the view's tag. addData swaps the array and asks the list to redraw.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多账号列表
 */
public class MultiAccountListAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray accountList;
	private String currentUid;

	public MultiAccountListAdapter(Context context, JSONArray jsonArray) {
		this.mContext = context;
		this.accountList = jsonArray;
		// Read only here, so a later change of current account is not reflected in this adapter's
		// checkboxes.
		currentUid = Utilities.getStringFromAccountSharedPreferences(mContext,
				"preferences_current_uid");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String avatarUrl = null;
		String nickname = null;
		String username = null;
		String uid = null;
		try {
			// Keys are read in order, so a missing key leaves the later fields null; e.g. no
			// "email" leaves username and nickname null while uid and avatar are set.
			JSONObject json = accountList.getJSONObject(position);
			uid = json.getString("uid");
			Log.e("log", "adapter --------->currentUid:" + currentUid + ",arrayUid:" + uid);
			avatarUrl = json.getString("avatar");
			username = json.getString("email");
			nickname = json.getString("username");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ViewHolder holder;
		// Views are looked up once per inflated row; recycled rows reuse the cached references.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_multiaccount, parent, false);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.img_multiaccount_avatar);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.tv_multiaccount_nickname);
			holder.username = (TextView) convertView
					.findViewById(R.id.tv_multiaccount_username);
			holder.checkbox = (ImageView) convertView
					.findViewById(R.id.img_multiaccount_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Log.e("log", "avatarUrl:" + avatarUrl);
		Utilities.imageLoader.displayImage(avatarUrl, holder.avatar,
				Utilities.getAvatarOptions(true));
		holder.nickname.setText(nickname);
		// An email containing "hzjyw" is shown as blank.
		if(username != null && username.contains("hzjyw")){
			holder.username.setText("");
		}else{
			holder.username.setText(username);
		}

		// A null uid never matches, so that row shows an unchecked box.
		if (currentUid.equals(uid))
			holder.checkbox.setImageResource(android.R.drawable.checkbox_on_background);
		else
			holder.checkbox.setImageResource(android.R.drawable.checkbox_off_background);
		return convertView;
	}

	public void addData(JSONArray jsonArray) {
		// Replaces the whole array rather than appending to it.
		this.accountList = jsonArray;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return accountList.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the JSON entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView username;
		ImageView checkbox;
	}
}
