/*
 * Binds the JSON objects of the inherited jsonArray to item_teacher_list rows. Each row shows an
 * avatar, a display name, a major and city line, and a bio. The row views are held in a ViewHolder
 * kept as the row's tag. Every field is read with optString, so missing keys show as empty text.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The teachers and parents found: avatar, name, major and city, and what they say of themselves.
 */
public class TeacherListAdapter extends CommonListAdapter {

    private static final String TAG = "childedu.TeacherListAdapter";

    public TeacherListAdapter(Context context, JSONArray data) {
        super(context, data);
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the JSON object at the position, or null when that entry is missing or not an
        // object.
        return jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teacher_list, parent, false);
            holder = new ViewHolder();
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.teacher_item_avatar_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.teacher_item_name_tv);
            holder.infoTv = (TextView) convertView.findViewById(R.id.teacher_item_info_tv);
            holder.bioTv = (TextView) convertView.findViewById(R.id.teacher_item_bio_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject item = jsonArray.optJSONObject(position);
        // An entry that is not a JSON object leaves the row as it came, without rebinding its
        // views.
        if (item == null) {
            return convertView;
        }
        String name = item.optString("nickname");
        // Falls back to the user name when the nickname is empty.
        holder.nameTv.setText(Util.isNullOrNil(name) ? item.optString("username") : name);
        String major = item.optString("major");
        String city = item.optString("residecity");
        // The city is appended after two spaces only when present: major "Music" with city
        // "Hangzhou" gives "Music  Hangzhou", and an empty city gives just "Music".
        holder.infoTv.setText(Util.isNullOrNil(city) ? major : major + "  " + city);
        holder.bioTv.setText(item.optString("bio"));
        String avatar = item.optString("avatar");
        if (!Util.isNullOrNil(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, holder.avatarIv, Utilities.getAvatarOptions(true));
        } else {
            // With no avatar URL, any load still pending for this recycled view is cancelled so it
            // cannot fill the cleared avatar.
            ImageLoader.getInstance().cancelDisplayTask(holder.avatarIv);
            holder.avatarIv.setImageDrawable(null);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView infoTv;
        TextView bioTv;
    }
}
