/*
 * Binds recommendation entries to list rows that show a thumbnail, a title and a tappable text.
 * Each row stores its position as a tag on its two clickable views, and the shared onClick uses
 * that tag to look the entry up. Tapping the row area opens the entry's jump URL in a web view.
 * Tapping the text starts the share screen for a result with code 681, which requires the context
 * to be an Activity, and the class list set through setTabCodes travels with that intent.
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

import com.brilemex.child.activity.TeacherRecommendShareActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultClassNotice.ClassNoticeData;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SystemRecommendAdapter extends OneDataSourceAdapter<ClassNoticeData> implements View.OnClickListener{
	private static final String TAG = "childedu.SystemRecommendAdapter";
	private Context mContext;
	private ArrayList<TabCode> mTabCodes;

	public SystemRecommendAdapter(Context context){
		this.mContext = context;
	}
	public void setTabCodes(ArrayList<TabCode> tabCodes){
		mTabCodes = tabCodes;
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
		// Positions double as item ids.
		return position;
	}

	@Override
	public View getView(int position, View convertarView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated once and then reused; the ViewHolder kept in the tag saves repeated
		// findViewById lookups.
		if(convertarView == null){
			viewHolder = new ViewHolder();
			convertarView = LayoutInflater.from(mContext).inflate(R.layout.item_system_recommend, null);
			viewHolder.linkImageView = (ImageView) convertarView.findViewById(R.id.item_system_recommend_link_iv);
			viewHolder.linkTextView = (TextView) convertarView.findViewById(R.id.item_system_recommend_link_tv);
			viewHolder.introduceTextView = (TextView) convertarView.findViewById(R.id.item_system_recommend_introduce_tv);
			viewHolder.linkLayout = (RelativeLayout) convertarView.findViewById(R.id.item_system_recommend_link_rl);
			convertarView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertarView.getTag();
		}

		ClassNoticeData data = getDataSource().get(position);
		// image_url may hold several URLs separated by "|"; e.g. "a.jpg|b.jpg" shows a.jpg, and an
		// empty value falls back to the app icon.
		String imageUrls = data.getImage_url();
		if(!Util.isNullOrNil(imageUrls)){
			String[] imgUrls = imageUrls.split("\\|");
			if(Util.isNullOrNil(imgUrls) || imageUrls.length()==0){
				viewHolder.linkImageView.setImageResource(R.drawable.app_icon_kindergarten);
			}else{
				ImageLoader.getInstance().displayImage(imgUrls[0], viewHolder.linkImageView, Utilities.getOptions());
			}	
		}else{
			viewHolder.linkImageView.setImageResource(R.drawable.app_icon_kindergarten);
		}
		// Falls back to the content when the title is empty, and to an empty string when both are
		// null.
		if(!Util.isNullOrNil(data.getTitle())){
            viewHolder.linkTextView.setText(data.getTitle());
        }else{
            viewHolder.linkTextView.setText(Util.nullAsNil(data.getContent()));
        }
		// Tags and listeners are set on every bind, because a recycled row may have shown another
		// position.
		viewHolder.introduceTextView.setTag(position);
		viewHolder.introduceTextView.setOnClickListener(this);
		viewHolder.linkLayout.setTag(position);
		viewHolder.linkLayout.setOnClickListener(this);
		return convertarView;
	}

	@Override
	public void onClick(View view) {
		// Both clickable views share this listener, so the view id picks the action and the
		// position tag picks the entry.
		if(view.getId() == R.id.item_system_recommend_link_rl)
		{
			int position = (Integer)view.getTag();
			ClassNoticeData data = getDataSource().get(position);
			if(!Util.isNullOrNil(data.getJump_url())){
				UIUtil.openWebView(mContext, "", data.getJump_url());
			}else{
				Utilities.showShortToast(mContext, R.string.no_introduce_link);
			}
		}
		else if (view.getId() == R.id.item_system_recommend_introduce_tv) {
			int position = (Integer)view.getTag();
			ClassNoticeData data = getDataSource().get(position);
			if(data != null){
				// The shared image is the first URL of the same "|" list, or an empty string; null
				// text fields are sent as empty strings.
				String shareImg = "";
				String imageUrls = data.getImage_url();
				if(!Util.isNullOrNil(imageUrls)){
					String[] imgUrls = imageUrls.split("\\|");
					if(!Util.isNullOrNil(imgUrls) && imageUrls.length() != 0){
						shareImg = imgUrls[0];
					}	
				}
				
										Intent intent = new Intent(mContext, TeacherRecommendShareActivity.class);
										intent.putExtra("ShareContent", Util.nullAsNil(data.getContent()));
										intent.putExtra("ShareTitle", Util.nullAsNil(data.getTitle()));
										intent.putExtra("ShareUrl", Util.nullAsNil(data.getJump_url()));
										intent.putExtra("ShareImg", shareImg);
										if(mTabCodes != null)
											intent.putExtra("key_class_list", mTabCodes);
										((Activity) mContext).startActivityForResult(intent, 681);
			}
			
		}
	}

	private class ViewHolder{
		ImageView linkImageView;
		TextView linkTextView;
		TextView introduceTextView;
		RelativeLayout linkLayout;
	}
}
