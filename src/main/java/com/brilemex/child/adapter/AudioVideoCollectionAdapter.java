/*
 * Binds each MediaCollectionInfo in the inherited data source to a row showing its thumbnail and
 * name, reusing row views when the list offers one. The count, the items and the rows all read
 * getDataSource(), so the list shows whatever that source holds when the list view asks.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

/**
 * 收藏的音视频列表：每行封面和名称。
 */
public class AudioVideoCollectionAdapter extends OneDataSourceAdapter<ResultMediaCollectionList.MediaCollectionInfo> {
    private static final String TAG = "childedu.AudioVideoCollectionAdapter";

    private Context mContext;

    public AudioVideoCollectionAdapter(Context context) {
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
        // The id is just the position, so it does not stay with an item when the data source
        // changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a fresh row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_audio_video_collection, parent, false);
        }
        ImageView thumbImage = (ImageView) convertView.findViewById(R.id.item_audio_video_collection_thumb_iv);
        TextView nameText = (TextView) convertView.findViewById(R.id.item_audio_video_collection_name_tv);
        ResultMediaCollectionList.MediaCollectionInfo mediaInfo = getDataSource().get(position);
        // Only a non-empty thumbnail URL is loaded.
        if (!Util.isNullOrNil(mediaInfo.getThumb_img())) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(mediaInfo.getThumb_img(), thumbImage, Utilities.getOptions());
        } else {
            // The placeholder is set explicitly so a recycled row never keeps the previous item's
            // cover.
            thumbImage.setImageResource(R.drawable.iv_loading);
        }
        // A null name shows as empty text.
        nameText.setText(Util.nullAsNil(mediaInfo.getName()));
        return convertView;
    }
}
