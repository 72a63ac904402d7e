/*
 * Fills the shared comment layout item_comment_info with one dubbing comment per row: the
 * commenter's name, the formatted add time and the text. Each view is looked up by id on every
 * bind, since no holder is kept. The parts of the layout that these comments do not use are
 * hidden.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultDrawBooksDubbingComment.DubbingComment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

/**
 * 配音作品的评论列表：评论人、时间和内容。
 */
public class DrawBooksDubbingInfoAdapter extends OneDataSourceAdapter<DubbingComment> {

    private static final String TAG = "DrawBooksDubbingInfoAdapter";

    private final Context mContext;

    public DrawBooksDubbingInfoAdapter(Context context) {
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
        // Only a missing row is inflated; a recycled one is rebound in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_info, parent, false);
        }
        // The nick name is shown when it is not empty; otherwise the user name takes its place.
        DubbingComment item = getDataSource().get(position);
        ((TextView) convertView.findViewById(R.id.item_comment_info_nickname_tv)).setText(
                Util.isNullOrNil(item.getNick_name()) ? Util.nullAsNil(item.getUser_name()) : item.getNick_name());
        ((TextView) convertView.findViewById(R.id.item_comment_info_date_tv)).setText(
                Utilities.showDateInfo(item.getAdd_time()));
        // The tip, the image strip and the more-images icon are hidden on every bind, so the row
        // holds only name, date and content, even when the recycled view showed them before.
        convertView.findViewById(R.id.item_comment_info_tip_tv).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.item_comment_info_content_tv)).setText(Util.nullAsNil(item.getContent()));
        convertView.findViewById(R.id.user_detail_item_recyclerView).setVisibility(View.GONE);
        convertView.findViewById(R.id.item_more_images_iv).setVisibility(View.GONE);
        return convertView;
    }
}
