/*
 * Shows one row per child object in a JSON array, reading gender, birthday, grade and nickname
 * from each object into a freshly inflated row layout.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegChildInfoListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backs the rows, and getCount reads its length, so it must not be null once the list asks for
	 * a count.
	 */
	private JSONArray ChildArray;

	public RegChildInfoListAdapter(Context context, JSONArray data){
		mContext = context;
		ChildArray = data;
	}
	@Override
	public int getCount() {
		return ChildArray.length();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position index, not the JSON object, so a caller needing the child data must
		// read the array itself.
		return position;
	}
	@Override
	public long getItemId(int position) { 
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getString throws at the first missing key, so every field after it stays null. For
		// example, an object without "grade" leaves grade and nick null while gender and birthday
		// are set.
		String gender = null, birthday = null, grade = null, nick = null;
		try {
			JSONObject childlist = ChildArray.getJSONObject(position);
			gender = childlist.getString("gender");
			birthday = childlist.getString("birthday");
			grade = childlist.getString("grade");
			nick = childlist.getString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ViewHolder viewHolder = new ViewHolder();
		// convertView is ignored and a new row is inflated each time, so no state from a recycled
		// row carries over, such as a nickname view left GONE.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_childinfo, parent, false);
		viewHolder.gender =  (TextView) convertView.findViewById(R.id.child_info_gender);
		viewHolder.birthday =  (TextView) convertView.findViewById(R.id.child_info_birthday);
		viewHolder.grade =  (TextView) convertView.findViewById(R.id.child_info_grade);
		viewHolder.nick =  (TextView) convertView.findViewById(R.id.child_info_nick);
		// Passes the raw gender string, which is null if parsing failed.
		Utilities.getGenderTv(mContext, viewHolder.gender, gender);
		viewHolder.birthday.setText(birthday);
		viewHolder.grade.setText(grade);
		// A null or empty nickname hides the view.
		if(Util.isNullOrNil(nick)){
			viewHolder.nick.setVisibility(View.GONE);
		}else{
			viewHolder.nick.setText(nick);
		}
		return convertView;
	}

	/**
	 * Only groups the four views within one getView call; it is never stored as a tag, so it holds
	 * nothing between calls.
	 */
	class ViewHolder {
		TextView gender;
		TextView birthday;
		TextView grade;
		TextView nick;
	}

}
