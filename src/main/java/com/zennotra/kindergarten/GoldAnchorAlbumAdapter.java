/*
 * Feeds a list of one anchor's album entries, one row each with a thumbnail, name, short
 * description and media count. Rows are inflated once and then reused, with their views cached in
 * a ViewHolder stored as the row's tag. The rows come from OneDataSourceAdapter's data source,
 * which the album fragment fills through clear and addData.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoldAnchorAlbumAdapter extends OneDataSourceAdapter<ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo> {
	private static final String TAG = "childedu.GoldAnchorAlbumAdapter";
	
	private Context mContext = null;
	
	public GoldAnchorAlbumAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// The count and getView both read the same data source list, so an index below the count
		// is always valid.
		return getDataSource().size();
	}

	@Override
	public Object getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(com.brilemex.child.lib.R.layout.item_gold_anchor_album, null);
			viewHolder.thumbIv = (ImageView) convertView.findViewById(com.brilemex.child.lib.R.id.item_gold_anchor_album_thumb_iv);
			viewHolder.nameTv = (TextView) convertView.findViewById(com.brilemex.child.lib.R.id.item_gold_anchor_album_name_tv);
			viewHolder.descTv= (TextView) convertView.findViewById(com.brilemex.child.lib.R.id.item_gold_anchor_album_desc_tv);
			viewHolder.countTv= (TextView) convertView.findViewById(com.brilemex.child.lib.R.id.item_gold_anchor_album_count_tv);
			// The holder is kept in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo item = getDataSource().get(position);
		if(item != null) {
			// With an empty thumbnail URL the placeholder is shown, so a recycled row drops the
			// image it showed before.
			if(!Util.isNullOrNil(item.getThumb_img())) {
				ImageLoader.getInstance().displayImage(item.getThumb_img(), viewHolder.thumbIv, Utilities.getOptions());
			} else {
				ImageLoader.getInstance().displayImage(null, viewHolder.thumbIv, Utilities.getOptions());
			}
			viewHolder.nameTv.setText(Util.nullAsNil(item.getCollection_name()));
			viewHolder.descTv.setText(Util.nullAsNil(item.getShort_desc()));
			// The count is followed by the measure word 个; for example, 12 is shown as "12个".
			viewHolder.countTv.setText(item.getMedia_count() + "个");
		}
		
		return convertView;
	}
	
	/**
	 * Holds one row's four views, filled once when the row is inflated.
	 */
	private class ViewHolder {
		ImageView thumbIv;
		TextView nameTv;
		TextView descTv;
		TextView countTv;
	}

}
