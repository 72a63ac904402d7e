/*
 * Adapter for the anchor list. Each row is one element of the data source held by
 * OneDataSourceAdapter. Rows are inflated from item_gold_anchor and reused through a ViewHolder
 * kept in the view's tag. Each row shows the avatar, name, audio count and newest audio title of
 * its anchor.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultGoldAnchorInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Description:金牌园丁列表适配器
 */

public class GoldAnchorListAdapter extends OneDataSourceAdapter<ResultGoldAnchorInfo.GoldAnchorInfo>{

    private final static String TAG = "childedu." + GoldAnchorListAdapter.class.getSimpleName();

    private Context mContext;
    public GoldAnchorListAdapter(Context ctx) {
        mContext = ctx;
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public Object getItem(int i) {
        return getDataSource().get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A fresh row is inflated and its views are looked up once; a recycled row gets them back
        // from its tag.
        if(convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gold_anchor,null);
            holder.avatarIv = (ImageView)convertView.findViewById(R.id.item_gold_anchor_iv);
            holder.nameTv = (TextView)convertView.findViewById(R.id.item_gold_anchor_name_tv);
            holder.countTv = (TextView) convertView.findViewById(R.id.item_gold_anchor_count_tv);
            holder.newestTv = (TextView) convertView.findViewById(R.id.item_gold_anchor_newest_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ResultGoldAnchorInfo.GoldAnchorInfo item = getDataSource().get(i);
        if(item != null) {
            if(!Util.isNullOrNil(item.getAvatar_url())) {
                ImageLoader.getInstance().displayImage(item.getAvatar_url(), holder.avatarIv, Utilities.getAvatarOptions(true));
            } else {
                // an empty uri cancels any pending load and shows the empty-uri image, or clears the view
                ImageLoader.getInstance().displayImage(null, holder.avatarIv, Utilities.getAvatarOptions(true));
            }
            holder.nameTv.setText(Util.nullAsNil(item.getAnchor_name()));
            // Count text built from the number, e.g. media_count 5 gives "共5个音频".
            holder.countTv.setText("共" + item.getMedia_count() + "个音频");
            if(!Util.isNullOrNil(item.getNewest_media_name())) {
                holder.newestTv.setText("最新：" + item.getNewest_media_name());
            } else {
                // recycled views must not keep the previous item's text
                holder.newestTv.setText("");
            }
        }

        return convertView;
    }

    /**
     * Caches the four row views so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView countTv;
        TextView newestTv;
    }
}
