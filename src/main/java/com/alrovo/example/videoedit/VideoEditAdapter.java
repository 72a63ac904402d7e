/*
 * Holds the strip's pictures in the order they arrive. Each new one is appended and only its row
 * is inserted, and each row shows its saved file through the shared ImageLoader.
 */
package com.alrovo.example.videoedit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the video strip, each itemWidth wide, added as they are taken.
 */
public class VideoEditAdapter extends RecyclerView.Adapter<VideoEditAdapter.EditViewHolder> {

    private final Context mContext;
    private final int mItemWidth;
    private final List<VideoEditInfo> mList = new ArrayList<VideoEditInfo>();

    public VideoEditAdapter(Context context, int itemWidth) {
        mContext = context;
        mItemWidth = itemWidth;
    }

    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Cells have a fixed width and the strip's full height, and center crop lets a picture of
        // any shape fill its cell.
        iv.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return new EditViewHolder(iv);
    }

    @Override
    public void onBindViewHolder(EditViewHolder holder, int position) {
        ImageLoader.getInstance().displayImage("file://" + mList.get(position).path, holder.img);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void addItemVideoInfo(VideoEditInfo info) {
        mList.add(info);
        // Only the new last row is announced, so rows already shown are not bound again.
        notifyItemInserted(mList.size() - 1);
    }

    static class EditViewHolder extends RecyclerView.ViewHolder {
        final ImageView img;

        EditViewHolder(ImageView itemView) {
            super(itemView);
            img = itemView;
        }
    }
}
