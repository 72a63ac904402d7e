package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultDailyMsg.DailyContentMsg.ClassContentMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 类    名： HotArticleAdapter
 * 功    能：热点文章适配器
 */
public class HotArticleAdapter extends OneDataSourceAdapter<ClassContentMsg>{

	private Context mContext;
	private static final String TAG = "childedu.HotArticleAdapter";
	/**
	 * Caches the date label and article container of one inflated item, so a recycled view skips
	 * findViewById.
	 */
	private class ViewHolder{
		TextView dateTv;
		LinearLayout contentRL;
	}
	public HotArticleAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	@Override
	public void addData(List<ClassContentMsg> sourceList) {
		super.addData(sourceList);
		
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
		// The position doubles as the id, so the same id can refer to a different entry after the
		// data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled view, so the item layout is inflated and
		// its holder stored in the tag; otherwise the holder is read back from that tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_article, null);
			viewHolder = new ViewHolder();
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.item_hot_article_date_tv);
			viewHolder.contentRL = (LinearLayout) convertView.findViewById(R.id.item_hot_article_content_rl);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		ClassContentMsg classContentMsg = (ClassContentMsg) getItem(position);
		viewHolder.dateTv.setText(Utilities.showDateInfo(classContentMsg.getSend_time()));
		viewHolder.contentRL.removeAllViews();   //移动所有view（需要，因为这里view是复用机制，要先清空之前存在的view,不然会导致view重复现象）
		for (int i = 0; i < classContentMsg.getExt_data().size(); i++) {
			View itemView = null;
			// Only index 0 uses item_hot_article_1, so with three articles row 0 gets that layout
			// and rows 1 and 2 get item_hot_article_2.
			if(i == 0){
				itemView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_article_1, viewHolder.contentRL, false);
			}else{
				itemView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_article_2, viewHolder.contentRL, false);
			}
			ImageView extImageIv = (ImageView) itemView.findViewById(R.id.item_hot_article_ext_image_iv);
			TextView extTitleTv = (TextView) itemView.findViewById(R.id.item_hot_article_ext_title_tv);
			extTitleTv.setText(Util.nullAsNil(classContentMsg.getExt_data().get(i).getTitle()));
			// Without an image link the loading drawable is set directly instead of calling the
			// image loader.
			if(classContentMsg.getExt_data().get(i).getImage() != null){
				ImageLoader.getInstance().displayImage(classContentMsg.getExt_data().get(i).getImage(), extImageIv, Utilities.getOptions());
			}else{
				extImageIv.setImageResource(R.drawable.iv_loading);
			}
			// The link is stored on the row itself, so the click listener reads it from the
			// clicked view.
			itemView.setTag(classContentMsg.getExt_data().get(i).getJump_url());
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getTag() != null){
						String tag = (String)v.getTag();
						if(tag.startsWith("childedu://bbs")){ //论坛帖子
							Uri uri = Uri.parse(tag);
							if(uri != null){
								String post_id = uri.getQueryParameter("tid");
								int tid = Util.getInt(post_id);
								
								Intent intent = new Intent(mContext, ForumDetailActivity.class);
								intent.putExtra("tid", tid);
								intent.putExtra("fid", "1");
								mContext.startActivity(intent);
							}
						}else if(tag.startsWith("http")){
							 // Any link starting with http, https included, goes to the web view
							 // helper.
							 Utilities.openWebView(mContext, "", tag, true);
						}
					}
				}
			});
			
			viewHolder.contentRL.addView(itemView);
		}
		return convertView;
	}
	
}
