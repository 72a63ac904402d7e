/*
 * Binds albums to selectable rows for ChooseAlbumActivity. getView fills each recycled row through
 * a ViewHolder and tags the row's container with its album. onClick reads that tag back, returns
 * it as the "key_album" extra with RESULT_OK, and finishes the hosting activity. The context given
 * to the constructor must therefore be a ChooseAlbumActivity.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 选相册时的Adapter
 */
public class ChooseAlbumAdapter extends OneDataSourceAdapter<ResultAlbumSingle.Album> implements View.OnClickListener{

    private static final String TAG = "childedu.ChooseAlbumAdapter";
    /**
     * Used both to inflate rows and, in onClick, as the ChooseAlbumActivity whose result is set.
     */
    private Context mContext;

    public ChooseAlbumAdapter(Context pContext) {
        mContext = pContext;
    }

    @Override
    public void addData(List<ResultAlbumSingle.Album> data) {
        // Passes straight through to the base adapter.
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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_album, null);
            viewHolder = new ViewHolder();
            viewHolder.coverIv = (ImageView) convertView.findViewById(R.id.item_choose_album_cover_iv);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_choose_album_title_tv);
            viewHolder.countTv = (TextView) convertView.findViewById(R.id.item_choose_album_count_tv);
            viewHolder.arrowIv = (ImageView) convertView.findViewById(R.id.item_choose_album_arrow_iv);
            viewHolder.containerRl = (RelativeLayout) convertView.findViewById(R.id.item_choose_album_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ResultAlbumSingle.Album info = getDataSource().get(position);
        if (null != info) {
            // A null or empty title leaves the TextView's current text as it is.
            if (!Util.isNullOrNil(info.getTitle())) {
                viewHolder.titleTv.setText(info.getTitle());
            }
            // Albums without a thumbnail show the local loading drawable instead of a loaded
            // cover.
            if (!Util.isNullOrNil(info.getThumb())) {
                ImageLoader.getInstance().displayImage(info.getThumb(), viewHolder.coverIv, Utilities.getOptions());
            } else {
                viewHolder.coverIv.setImageResource(R.drawable.iv_loading);
            }
            viewHolder.arrowIv.setImageResource(R.drawable.ic_array_right_n);
            // The album is stored on the row container so the shared click listener knows which
            // album was tapped without tracking positions.
            viewHolder.containerRl.setTag(info);
            viewHolder.containerRl.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Each tapped row's container carries its album, so the tag holds the selection.
        ResultAlbumSingle.Album item = (ResultAlbumSingle.Album) view.getTag();
        Intent intent = new Intent();
        // The album goes back under "key_album", and the activity finishes right after setting the
        // result.
        intent.putExtra("key_album", item);
        ((ChooseAlbumActivity)mContext).setResult(Activity.RESULT_OK, intent);
        ((ChooseAlbumActivity)mContext).finish();
    }

    class ViewHolder {
        ImageView coverIv;
        TextView titleTv;
        TextView countTv;
        ImageView arrowIv;
        RelativeLayout containerRl;
    }
}
