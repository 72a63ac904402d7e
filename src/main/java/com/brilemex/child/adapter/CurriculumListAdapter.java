/*
 * Binds each lesson in the data source to a row inflated from item_curriculum_list. The row's
 * views sit in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. The
 * position gives the shown number, and the item's seconds give a minutes:seconds length next to
 * its play count. isNoneLocked decides whether the lock icon appears.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

/**
 * The lessons of a series, numbered: name, length, play count, and a lock on those not yet open.
 */
public class CurriculumListAdapter extends OneDataSourceAdapter<ResultSchoolMediaInfo.Data> {

    private static final String TAG = "childedu.CurriculumListAdapter";

    private final Context mContext;

    public CurriculumListAdapter(Context context) {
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
        // The id is the position itself, so ids follow the list order rather than the lessons.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its views looked up; a recycled row gets its holder
        // back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_curriculum_list, parent, false);
            holder = new ViewHolder();
            holder.indexTv = (TextView) convertView.findViewById(R.id.curriculum_item_index_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.curriculum_item_name_tv);
            holder.infoTv = (TextView) convertView.findViewById(R.id.curriculum_item_info_tv);
            holder.lockIv = (ImageView) convertView.findViewById(R.id.curriculum_item_lock_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ResultSchoolMediaInfo.Data item = getDataSource().get(position);
        // Numbering starts at 1, so position 0 shows "1".
        holder.indexTv.setText(String.valueOf(position + 1));
        holder.nameTv.setText(Util.nullAsNil(item.getName()));
        int seconds = item.getSeconds();
        // Minutes and seconds come from integer division and remainder: 125 seconds gives 2 and 5,
        // shown as "02:05". %02d sets only a minimum width, so 6000 seconds shows "100:00".
        holder.infoTv.setText(String.format("%02d:%02d  %d次播放", seconds / 60, seconds % 60, item.getPlay_count()));
        // GONE rather than INVISIBLE, so an open lesson's row frees the lock's space. Both cases
        // are set on every bind because the row may be recycled from a locked one.
        holder.lockIv.setVisibility(item.isNoneLocked() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView indexTv;
        TextView nameTv;
        TextView infoTv;
        ImageView lockIv;
    }
}
