package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.Goods;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Goods to exchange for points, as grid cells: picture, name, price in points; a good that costs
 * more than the member's points shows its price greyed.
 */
public class GoodsGridAdapter extends BaseAdapter {

	private static final String TAG = "childedu.GoodsGridAdapter";

	private final Context mContext;
	private final ArrayList<Goods> mGoods;
	private final int mCredits;

	public GoodsGridAdapter(Context context, ArrayList<Goods> goods, int credits) {
		mContext = context;
		mGoods = goods != null ? goods : new ArrayList<Goods>();
		mCredits = credits;
	}

	@Override
	public int getCount() {
		return mGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_grid, parent, false);
			holder = new ViewHolder();
			holder.picIv = (ImageView) convertView.findViewById(R.id.goods_grid_item_pic_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.goods_grid_item_name_tv);
			holder.creditTv = (TextView) convertView.findViewById(R.id.goods_grid_item_credit_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Goods goods = mGoods.get(position);
		holder.nameTv.setText(Util.nullAsNil(goods.getName()));
		holder.creditTv.setText(Util.nullAsNil(goods.getCredit()) + "积分");
		int price = 0;
		try {
			price = Integer.parseInt(Util.nullAsNil(goods.getCredit()).trim());
		} catch (NumberFormatException e) {
			price = 0;
		}
		holder.creditTv.setEnabled(price <= mCredits);
		if (!Util.isNullOrNil(goods.getPic())) {
			ImageLoader.getInstance().displayImage(goods.getPic(), holder.picIv, Utilities.getOptions());
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.picIv);
			holder.picIv.setImageDrawable(null);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView picIv;
		TextView nameTv;
		TextView creditTv;
	}
}
