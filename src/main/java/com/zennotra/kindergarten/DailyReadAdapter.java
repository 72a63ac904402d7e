/*
 * Binds daily reading items to rows and labels the rows where the "today" and "past" sections
 * start. The rows come from the data source inherited from OneDataSourceAdapter, while the section
 * boundaries come from the DailyContentMsg passed to setDailyContentMsg. getView reads that object
 * without a null check, so it must be set before the list draws any row. Row views are reused
 * through a ViewHolder kept in each view's tag.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultDailyMsg.DailyContentMsg;
import com.brilemex.child.entity.ResultDailyMsg.DailyContentMsg.ClassContentMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DailyReadAdapter extends OneDataSourceAdapter<ClassContentMsg> {
	
	private static final String TAG = "childedu.DailyReadAdapter";

	private Context				mContext;

    private DailyContentMsg	 	data;

    public DailyReadAdapter(Context context) {
        this.mContext = context;
    }
    
    public void setDailyContentMsg(DailyContentMsg data) {
    	this.data = data;
    }


    @Override
    public void addData(List<ClassContentMsg> list) {
        super.addData(list);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated without a parent; the row widgets are found once here and cached in the
			// holder stored as the view's tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daily_read, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.introduceTv = (TextView) convertView.findViewById(R.id.item_daily_read_introduce_tv);
			viewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.item_daily_read_avatar);
			
			viewHolder.titleAndContentRL = (RelativeLayout) convertView.findViewById(R.id.item_daily_read_title_content_rl);
			
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_daily_read_title_tv);

			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_daily_read_content_tv);
			
			viewHolder.buyAndShoppingRL = (RelativeLayout) convertView.findViewById(R.id.item_daily_read_buy_and_shopping_rl);
			
			viewHolder.buyTv = (TextView) convertView.findViewById(R.id.item_daily_read_buy_tv);
			
			viewHolder.shoppingCartIv = (ImageView) convertView.findViewById(R.id.item_daily_read_shopping_cart_iv);

			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.item_daily_read_date_tv);
			
			viewHolder.sumTv = (TextView) convertView.findViewById(R.id.item_daily_read_sum_tv);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ClassContentMsg msg = (ClassContentMsg) getItem(position);
		
		if (!Util.isNullOrNil(msg.getImage_url())) {
			ImageLoader.getInstance().displayImage(msg.getImage_url(), viewHolder.avatarIv,Utilities.getOptions());
        }else{
        	viewHolder.avatarIv.setImageResource(R.drawable.iv_loading);
        }
		
		// Each text is blanked before it is set, so a reused row never keeps the previous item's
		// title, content or date.
		viewHolder.titleTv.setText("");
		if (msg.getTitle() != null) {
			viewHolder.titleTv.setText(msg.getTitle());
		}
		
		viewHolder.contentTv.setText("");
		if (msg.getContent() != null) {
			viewHolder.contentTv.setText(msg.getContent());
		}
		
		viewHolder.dateTv.setText("");
		// A send time of 0, or one that showDateInfo turns into null, leaves the date empty.
		if (msg.getSend_time()!=0) {
			if (Utilities.showDateInfo(msg.getSend_time())!=null) {
				viewHolder.dateTv.setText(Utilities.showDateInfo(msg.getSend_time()));
			}
		}
		viewHolder.sumTv.setText(msg.getSum()+"");
		
		// With a non-empty last list, row 0 carries the "today" label and returns at once,
		// skipping the past-label check below.
		if (data.getLast_msg_list()!=null && data.getLast_msg_list().size()!=0) {
			if (position == 0) {
				viewHolder.introduceTv.setText(R.string.today_recommend);
				viewHolder.introduceTv.setVisibility(View.VISIBLE);
				
				return convertView;
			}else{
				viewHolder.introduceTv.setVisibility(View.GONE);
			}
		}
		
		// The "past" label goes on the first history row, at the position equal to the last list's
		// size: with 3 last items it is row 3, and with the last list null or empty it is row 0.
		if (data.getHistory_msg_list()!=null && data.getHistory_msg_list().size()!=0) {
			if (data.getLast_msg_list()!=null) {
				if (position == data.getLast_msg_list().size()) {
					viewHolder.introduceTv.setText(R.string.past_recommend);
					viewHolder.introduceTv.setVisibility(View.VISIBLE);
				}else{
					viewHolder.introduceTv.setVisibility(View.GONE);
				}
			}else{
				if (position == 0) {
					viewHolder.introduceTv.setText(R.string.past_recommend);
					viewHolder.introduceTv.setVisibility(View.VISIBLE);
				}else{
					viewHolder.introduceTv.setVisibility(View.GONE);
				}
			}
		}
		
		return convertView;
	}
	
	/**
	 * Row widgets found once per inflated view, so getView can rebind a recycled row without
	 * searching the view tree again.
	 */
	private class ViewHolder {
		ImageView avatarIv;
		RelativeLayout titleAndContentRL;
		RelativeLayout buyAndShoppingRL;
		TextView introduceTv;
		TextView titleTv;
		TextView contentTv;
		TextView dateTv;
		TextView buyTv;
		ImageView shoppingCartIv;
		TextView sumTv;
	}
}
