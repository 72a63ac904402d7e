/*
 * Binds each JSON object of the inherited jsonArray to a list_mine_feed row: avatar, user name,
 * note and formatted dateline. The views are held in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态列表：每行一条动态（头像、昵称、内容、时间），rows of the "inf" array of the feed.
 */
public class MineFeedAdapter2 extends CommonListAdapter {

	private static final String TAG = "childedu.MineFeedAdapter2";

	public MineFeedAdapter2(Context context, JSONArray data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSON object, so callers read the row's data from the array
		// themselves.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_mine_feed, parent, false);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_mine_feed_head);
			holder.username = (TextView) convertView.findViewById(R.id.tv_mine_feed_username);
			holder.note = (TextView) convertView.findViewById(R.id.tv_mine_feed_note);
			holder.date = (TextView) convertView.findViewById(R.id.tv_mine_feed_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = jsonArray.optJSONObject(position);
		// A missing or non-object entry becomes an empty object, so each optString below yields an
		// empty string instead of failing.
		if (json == null) {
			json = new JSONObject();
		}
		Utilities.imageLoader.displayImage(json.optString("avatar"), holder.head, Utilities.getAvatarOptions(true));
		holder.username.setText(json.optString("username"));
		// The note is parsed as HTML and turned back into a String, which drops the markup and its
		// styling, leaving plain text.
		holder.note.setText(Html.fromHtml(json.optString("note")).toString());
		// The dateline is read as a string and handed to Utilities.formatTimeStamp for display.
		holder.date.setText(Utilities.formatTimeStamp(json.optString("dateline")));
		return convertView;
	}

	static class ViewHolder {
		ImageView head;
		TextView username;
		TextView note;
		TextView date;
	}
}
