/*
 * Turns school media entries into list rows that show a thumbnail, a name and a play count scaled
 * to units of 万. The inherited data source backs getCount, getItem and getView alike. getView
 * reuses recycled rows through a ViewHolder kept in the view's tag, so a recycled row skips
 * inflation and the findViewById lookups.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChildeduLearnResourceAdapter extends OneDataSourceAdapter<ResultSchoolMediaInfo.Data> {

    private static final String TAG = "childedu.ChildeduLearnResourceAdapter";
    /**
     * The context is only used to build the LayoutInflater for new rows.
     */
    private Context mContext;

    public ChildeduLearnResourceAdapter(Context pContext) {
        mContext = pContext;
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
        // The row position doubles as the id, so an id follows the slot in the list and not the
        // entry in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means the list has no row to recycle, so one is inflated and its
        // child views are cached in a holder set as the tag; otherwise the holder is read back
        // from that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(com.brilemex.child.lib.R.layout.media_info_list_item_pic_and_text_course, null);
            viewHolder.thumbIv = (ImageView) convertView.findViewById(com.brilemex.child.lib.R.id.media_info_thumb_iv);
            viewHolder.nameTv = (TextView) convertView.findViewById(com.brilemex.child.lib.R.id.media_info_name);
            viewHolder.shortDescTv = (TextView) convertView.findViewById(com.brilemex.child.lib.R.id.media_info_short_desc);
            viewHolder.playCountTv = (TextView) convertView.findViewById(com.brilemex.child.lib.R.id.media_info_play_count);
            viewHolder.durationTv = (TextView) convertView.findViewById(com.brilemex.child.lib.R.id.media_info_dulation);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ResultSchoolMediaInfo.Data data = getDataSource().get(position);
        if (null != data) {
            // Both branches go through the image loader with the same display options; an empty or
            // missing thumbnail URL is passed as null rather than skipping the call.
            if (!Util.isNullOrNil(data.getThumb_img())) {
                ImageLoader.getInstance().displayImage(data.getThumb_img(), viewHolder.thumbIv, Utilities.getOptions());
            } else {
                ImageLoader.getInstance().displayImage(null, viewHolder.thumbIv, Utilities.getOptions());
            }
            viewHolder.nameTv.setText(Util.nullAsNil(data.getName()));
            // The short description is always hidden in this list, whatever the entry holds.
            viewHolder.shortDescTv.setVisibility(View.GONE);
            // Counts of at least 10000 are shown in 万 as the integer quotient plus one, e.g. 25000
            // gives 25000 / 10000 = 2, plus 1 = 3, shown as "3万".
            if (!Util.isNullOrNil(data.getPlay_count()) && data.getPlay_count() >= 10000) {
                int count = (data.getPlay_count() / 10000) + 1;
                viewHolder.playCountTv.setText(count + "万");
            } else {
                // A missing count or any count below 10000 still reads "1万".
                viewHolder.playCountTv.setText("1万");
            }
        }
        return convertView;
    }

    private class ViewHolder {

        ImageView thumbIv;
        TextView nameTv;
        TextView shortDescTv;
        TextView playCountTv;
        TextView durationTv;
    }
}
