/*
 * Binds each Goods in the data source to an item_good_list row with its picture, name and required
 * credit. The row's views are looked up by id on each bind. The picture is loaded through
 * ImageLoader, or cleared when the goods has none.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.Goods;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 积分兑换的商品列表：每行图片、名称、所需积分。
 */
public class GoodListAdapter extends OneDataSourceAdapter<Goods> {

	private static final String TAG = "childedu.GoodListAdapter";

	private final Context mContext;

	public GoodListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return getDataSource().size();
	}

	/**
	 * Narrowed to return Goods, so getView and callers get the item without a cast.
	 */
	@Override
	public Goods getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_good_list, parent, false);
		}
		ImageView picIv = (ImageView) convertView.findViewById(R.id.good_list_item_pic_iv);
		TextView nameTv = (TextView) convertView.findViewById(R.id.good_list_item_name_tv);
		TextView creditTv = (TextView) convertView.findViewById(R.id.good_list_item_credit_tv);
		Goods goods = getItem(position);
		nameTv.setText(Util.nullAsNil(goods.getName()));
		// The credit text is followed by a unit suffix.
		creditTv.setText(Util.nullAsNil(goods.getCredit()) + "积分");
		if (!Util.isNullOrNil(goods.getPic())) {
			ImageLoader.getInstance().displayImage(goods.getPic(), picIv, Utilities.getOptions());
		} else {
			// Cancels any load still pending for this recycled ImageView before clearing it, so an
			// earlier row's picture cannot appear later.
			ImageLoader.getInstance().cancelDisplayTask(picIv);
			picIv.setImageDrawable(null);
		}
		return convertView;
	}
}
