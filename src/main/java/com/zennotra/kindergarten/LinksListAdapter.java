/*
 * An adapter that renders each link of a ResultSchoolLinksType as one banner-image row, using a
 * larger layout for show type 10. The static handleLinkClick is the click action for these rows
 * and is also called by LinksDataActivity. It opens a web view for URL links, or starts
 * MediaTypeActivity with the link's media types, banner, show type and title. A link with an empty
 * target does nothing.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LinksListAdapter extends BaseAdapter {


	public static final String TAG = "childedu.LinksListAdapter";

	private Context mContext;
	private ResultSchoolLinksType mData;

	public LinksListAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Stores only the reference, so the caller must call notifyDataSetChanged.
	 */
	public void setData(ResultSchoolLinksType data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return (mData != null && mData.getData() != null) ? mData.getData().size() : 0;
	}

	@Override
	public ResultSchoolLinksType.Data getItem(int position) {
		return (mData != null && mData.getData() != null && mData.getData().size() >= position)
				? mData.getData().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One type per layout. getItemViewType returns 1 exactly when getView inflates the bigger
		// layout, so a recycled view always matches its row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		ResultSchoolLinksType.Data data = getItem(position);
		// An item that cannot be found counts as type 0.
		return (data != null && data.getShow_type() == 10) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ResultSchoolLinksType.Data data = getItem(position);
		
		// When no item is found, convertView is returned as it was passed.
		if (data != null) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				// The layout is picked only when a row is first inflated. The view types recycle a
				// view only into a row of the same layout.
				if (data.getShow_type() == 10) {
					//大的image
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.links_list_item_bigger, null);
				}else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.links_list_item, null);
				}
				
				// Only the banner view is looked up. Caching it in the tag lets recycled rows skip
				// findViewById.
				viewHolder.bannerIv = (ImageView) convertView
						.findViewById(R.id.links_list_banner_iv);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(data != null){
				// With no banner URL the placeholder is shown, so a recycled view drops its
				// previous image.
				if (!Util.isNullOrNil(data.getBanner_img())) {
					ImageLoader.getInstance().displayImage(data.getBanner_img(), viewHolder.bannerIv,
							Utilities.getDisPicListOptions());
				} else {
					ImageLoader.getInstance().displayImage(null, viewHolder.bannerIv, Utilities.getDisPicListOptions());
				}

				// The listener is set again on every bind, so a recycled row opens its current
				// link, not the one it showed before.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 直接处理点击事件
						handleLinkClick(data, mContext);
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * 直接处理点击事件
	 * @param data
	 * @param context
	 */
	public static void handleLinkClick(ResultSchoolLinksType.Data data, Context context) {
		// data is dereferenced at once, so it must be non-null. URL links open with an empty
		// web-view title.
		if (data.isUrl()) {
			if(!Util.isNullOrNil(data.getLink())){
				UIUtil.openWebView(context, "", data.getLink());
			}
		} else {
			if (!Util.isNullOrNil(data.getMedia_types())) {
				Intent intent = new Intent(context,
						MediaTypeActivity.class);
				// MediaTypeActivity reads these four extras by name, so the keys must match there.
				intent.putExtra("school_media_type_id", data.getMedia_types());
				intent.putExtra("school_media_type_banner", data.getBanner_img());
				intent.putExtra("school_show_type_banner", data.getShow_type());
				intent.putExtra("school_media_type_title",
						Util.nullAsNil(data.getType_name()));
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Holds the row's banner view, stored as the row view's tag.
	 */
	public static class ViewHolder {
		public ImageView  bannerIv;
	}
}
