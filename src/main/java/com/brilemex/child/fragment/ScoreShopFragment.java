/*
 * Lists the points shop as sections with two items per row, and must be hosted by a
 * ScoreRewardActivity. init shows a loading dialog and requests the goods list. On success,
 * getGoodsData flattens each titled group into a header followed by its items and pairs adjacent
 * items into rows. MyAdapter then renders header rows and item rows with separate layouts. Tapping
 * an item cell opens its detail screen with the goods id added to the host's extras.
 */
package com.brilemex.child.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.ScoreRewardActivity;
import com.brilemex.child.activity2.GoodDetailActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Goods;
import com.brilemex.child.entity.ResultNewGoodsList;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class ScoreShopFragment extends BaseFragment {
	public static final String TAG = "childedu.ScoreShopFragment";
	private MyAdapter myAdapter;
	private ListView mListView;
	/**
	 * Balance read from the host and handed to MyAdapter.
	 */
	private int mCredits = 0;
	@Override
	public int getLayoutID() {
		return R.layout.goos_list_new;
	}

	@Override
	public void init() {
		mCredits = ((ScoreRewardActivity)mActivity).getmCredits();
		PluginUtil.mobclickAgentEvent(mActivity, "click_mymoneyshop");
		mListView = (ListView) mActivity.findViewById(R.id.list_view);
		// The dialog opens here rather than in prepare, and the callback's end closes it.
		showLoadingDialog("");
		getData(1);
		
	}
	
	/**
	 * Each success builds a new MyAdapter from the response and replaces the list's adapter;
	 * failure leaves the list as it was.
	 */
	private void getData(int thisPage) {
		API.getNewGoodsList(new CallBack<ResultNewGoodsList>() {
			@Override
			public void success(ResultNewGoodsList resultNewGoodsList) {
				myAdapter = new MyAdapter(mActivity, getGoodsData(resultNewGoodsList), mCredits);
				mListView.setAdapter(myAdapter);
			}

			@Override
			public void prepare(String url, AjaxParams params) {

			}
			@Override
			public void failure(int retCode, AppException e) {
			}

			@Override
			public void end() {
				dismissLoadingDialog();
			}
		});
	}
	
	/**
	 * Builds rows in two passes. Pass one drops any group with an empty title or no items, then
	 * emits a header Goods (flag 1) carrying the group's title and icon, followed by that group's
	 * items flagged 0. Pass two turns the flat list into rows: a header stands alone, two
	 * consecutive items share a row, and an item that comes before a header or at the end stands
	 * alone. Returns null when the response or its data is null, and MyAdapter treats that as zero
	 * rows.
	 */
	private ArrayList<GoodsData> getGoodsData(ResultNewGoodsList resultNewGoodsList){
		if (resultNewGoodsList == null ||resultNewGoodsList.getData() == null) {
			return null;
		}
		ArrayList<GoodsData> hasGoodsData = new ArrayList<GoodsData>();
		GoodsData mGoodsData;
		///去掉data为空的
		ArrayList<Goods> mGoods = new ArrayList<Goods>();
		Goods goods;
		ArrayList<ResultNewGoodsList.GoodsPrice> data = resultNewGoodsList.getData();
		for (int i = 0; i < data.size(); i++) {	
			if (Util.isNullOrNil(data.get(i).getTitle())||data.get(i).getData().size() == 0) {
				continue;
			}
			goods = new Goods();
			goods.setTitle(data.get(i).getTitle());
			goods.setIcon(data.get(i).getIcon());
			goods.setIsGoodsTitle(1);
			mGoods.add(goods);
			for (int j = 0; j < data.get(i).getData().size(); j++) {
				Goods goods1 = data.get(i).getData().get(j);
				// The flag is written onto the response's own Goods objects, which getView later
				// reads to choose a layout.
				goods1.setIsGoodsTitle(0);
				mGoods.add(goods1);
			}
		}
		// Example: group A (3 items) and group B (1 item) flatten to [HA, a1, a2, a3, HB, b1]. k=0
		// gives [HA]; k=1 pairs [a1, a2] and moves to 3; k=3 gives [a3] because HB follows; k=4
		// gives [HB]; k=5 gives [b1] as the last entry.
		for (int k = 0; k < mGoods.size(); k++) {
			mGoodsData = new GoodsData();
			if (mGoods.get(k).getIsGoodsTitle() == 1) {
				mGoodsData.setData(mGoods.get(k), null);
				hasGoodsData.add(mGoodsData);
			}else if (mGoods.get(k).getIsGoodsTitle() == 0 && (k+1) < mGoods.size() && mGoods.get(k+1).getIsGoodsTitle() == 0) {
				mGoodsData.setData(mGoods.get(k), mGoods.get(k+1));
				hasGoodsData.add(mGoodsData);
				// Together with the loop's own increment, this moves k past both items of the
				// pair.
				k++;
			}else if (mGoods.get(k).getIsGoodsTitle() == 0 && (k+1) < mGoods.size() && mGoods.get(k+1).getIsGoodsTitle() == 1) {
				mGoodsData.setData(mGoods.get(k), null);
				hasGoodsData.add(mGoodsData);
			}else if (mGoods.get(k).getIsGoodsTitle() == 0 && (k+1) == mGoods.size()) {
				mGoodsData.setData(mGoods.get(k), null);
				hasGoodsData.add(mGoodsData);
			}
		}
		return hasGoodsData;
	}
	/**
	 * One list row: goods1 is either a header or the left item, and goods2 is the right item or
	 * null.
	 */
	public static class GoodsData{
		public Goods goods1;
		public Goods goods2;
		public GoodsData(){}
		public GoodsData(Goods goods1, Goods goods2){
			this.goods1 = goods1;
			this.goods2 = goods2;
		}
		public void setData(Goods goods1, Goods goods2){
			this.goods1 = goods1;
			this.goods2 = goods2;
		}
	}
	/**
	 * Renders GoodsData rows. The row kind comes from goods1's flag, and a null goods2 hides the
	 * right cell.
	 */
	class MyAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<GoodsData> data;
		private int mCredits;
		public MyAdapter(Context context, ArrayList<GoodsData> data, int mCredits){
			this.context = context;
			this.data = data;
			this.mCredits = mCredits;
		}
		@Override
		public int getCount() {
			// Null data from getGoodsData counts as an empty list.
			return data != null ? data.size() : 0;
		}

		@Override
		public GoodsData getItem(int position) {
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GoodsData mGoodsData = getItem(position);
			// A new view and holder are built for every row and convertView is never reused, so a
			// recycled view of the other row kind is never shown.
			ViewHolder viewHolder = new ViewHolder();
			if (mGoodsData.goods1.getIsGoodsTitle() == 1) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_new_goods_list, null);
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
				viewHolder.giftIv = (ImageView) convertView.findViewById(R.id.gift_iv);
			}else if(mGoodsData.goods1.getIsGoodsTitle() == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.new_goods_list, null);
				viewHolder.desTv1 = (TextView) convertView.findViewById(R.id.title_tv);
				viewHolder.desTv2 = (TextView) convertView.findViewById(R.id.title_tv2);
				viewHolder.goodsIv1 = (ImageView) convertView.findViewById(R.id.goods_iv1);
				viewHolder.goosIv2 = (ImageView) convertView.findViewById(R.id.goods_iv2);
				viewHolder.scoreTv1 = (TextView) convertView.findViewById(R.id.score_tv);
				viewHolder.scoreTv2 = (TextView) convertView.findViewById(R.id.score_tv2);
				viewHolder.buyTv1 = (TextView) convertView.findViewById(R.id.buy);
				viewHolder.buyTv2 = (TextView) convertView.findViewById(R.id.buy2);
				viewHolder.ll1 = (LinearLayout) convertView.findViewById(R.id.content_ll1);
				viewHolder.ll2 = (LinearLayout) convertView.findViewById(R.id.content_ll2);
				// Each cell handler adds goodsId to the bundle taken from the host's intent extras
				// and opens GoodDetailActivity with it; a null goods in that cell is ignored.
				viewHolder.ll1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mGoodsData.goods1 != null) {
							Goods goods = mGoodsData.goods1;
							Bundle bundle = mActivity.getIntent().getExtras();
							bundle.putString("goodsId", goods.getId());
							com.brilemex.child.sdk.Util.go2Activity(mActivity, GoodDetailActivity.class, bundle, false);

						}
					}
				});
				viewHolder.ll2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mGoodsData.goods2 != null) {
							Goods goods = mGoodsData.goods2;
							Bundle bundle = mActivity.getIntent().getExtras();
							bundle.putString("goodsId", goods.getId());
							com.brilemex.child.sdk.Util.go2Activity(mActivity, GoodDetailActivity.class, bundle, false);
						}
					}
				});
			}
			// Only the views present in the inflated layout are non-null, so these checks decide
			// which layout's fields get filled.
			if (mGoodsData.goods1.getIsGoodsTitle() == 1) {
				if (viewHolder.titleTv != null) {
					viewHolder.titleTv.setText(mGoodsData.goods1.getTitle());
				}
				if (viewHolder.giftIv != null) {
					ImageLoader.getInstance().displayImage(mGoodsData.goods1.getIcon(), viewHolder.giftIv);
				}
			}else if(mGoodsData.goods1.getIsGoodsTitle() == 0) {
				if (viewHolder.goodsIv1 != null) {
					ImageLoader.getInstance().displayImage(mGoodsData.goods1.getPic(), viewHolder.goodsIv1, Utilities.getOptions());
				}
				if (viewHolder.desTv1 != null) {
					viewHolder.desTv1.setText(mGoodsData.goods1.getName());
				}
				if (viewHolder.scoreTv1 != null) {
					// The credit value is shown followed by the points label.
					viewHolder.scoreTv1.setText(mGoodsData.goods1.getCredit()+"积分");
				}
			}
			if (mGoodsData.goods2 != null && mGoodsData.goods2.getIsGoodsTitle() == 0) {
				if (viewHolder.ll2 != null) {
					viewHolder.ll2.setVisibility(View.VISIBLE);
				}
				if (viewHolder.goosIv2 != null) {
					ImageLoader.getInstance().displayImage(mGoodsData.goods2.getPic(), viewHolder.goosIv2, Utilities.getOptions());
				}
				if (viewHolder.desTv2 != null) {
					viewHolder.desTv2.setText(mGoodsData.goods2.getName());
				}
				if (viewHolder.scoreTv2 != null) {
					viewHolder.scoreTv2.setText(mGoodsData.goods2.getCredit()+"积分");
				}
			}else if (viewHolder.ll2 != null) {
				viewHolder.ll2.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		class ViewHolder{
			private TextView titleTv;
			private TextView desTv1;
			private TextView desTv2;
			private ImageView giftIv;
			private ImageView goodsIv1;
			private ImageView goosIv2;
			private TextView scoreTv1;
			private TextView scoreTv2;
			private TextView buyTv1;
			private TextView buyTv2;
			private LinearLayout titleLl;
			private LinearLayout ll1;
			private LinearLayout ll2;
		}
	}

}
