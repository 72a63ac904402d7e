/*
 * Shows an array of VideoInfo as grid cells inflated from item_local_video_list. Each cell has a
 * thumbnail loaded from its local file path and a minutes:seconds length. A single selected
 * position is kept: setmSelectedPosition stores it and redraws the grid, and getView shows the
 * selection marker only on the cell at that position.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.VideoInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The videos on the phone as grid cells: thumbnail and length; the chosen one is marked.
 */
public class LocalVideoListAdapter extends BaseAdapter {

    private static final String TAG = "childedu.LocalVideoListAdapter";

    private final Context mContext;
    private final VideoInfo[] mVideos;
    /**
     * -1 matches no position, so nothing is marked until a selection is set.
     */
    private int mSelectedPosition = -1;

    public LocalVideoListAdapter(Context context, VideoInfo[] videos) {
        mContext = context;
        // A null array becomes an empty one, so getCount and getItem never touch null and the grid
        // shows no cells.
        mVideos = videos != null ? videos : new VideoInfo[0];
    }

    public void setmSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        // Redraws the visible cells so the marker leaves the old cell and shows on the new one. A
        // value outside 0..count-1 marks none.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mVideos.length;
    }

    @Override
    public Object getItem(int position) {
        return mVideos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_local_video_list, parent, false);
            holder = new ViewHolder();
            holder.thumbIv = (ImageView) convertView.findViewById(R.id.local_video_item_thumb_iv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.local_video_item_time_tv);
            holder.selectedV = convertView.findViewById(R.id.local_video_item_selected_v);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoInfo video = mVideos[position];
        if (!Util.isNullOrNil(video.getThumbnails())) {
            ImageLoader.getInstance().displayImage("file://" + video.getThumbnails(), holder.thumbIv, Utilities.getOptions());
        } else {
            // Cancels any load still running for this recycled ImageView, so a late image from an
            // earlier cell does not land here, then clears the view.
            ImageLoader.getInstance().cancelDisplayTask(holder.thumbIv);
            holder.thumbIv.setImageDrawable(null);
        }
        // The time is divided by 1000 with truncation: 65999 gives 65 seconds, shown as "01:05".
        int seconds = video.getTime() / 1000;
        holder.timeTv.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        holder.selectedV.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        ImageView thumbIv;
        TextView timeTv;
        View selectedV;
    }
}
