/*
 * Adapter for the threads in a ResultThreadClassThreads. Each row shows the subject, the author
 * with a formatted time and up to three attachment thumbnails, and tapping it opens
 * ForumDetailActivity. The owner sets data with setData or extends getData().getInf() in place,
 * then calls notifyDataSetChanged. getCount and getItem read the inf list directly, so a null
 * result or a null list shows zero rows. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.entity.Attachment;
import com.brilemex.child.entity.ResultThreadClassThreads;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ThreadClassThreadListAdapter extends BaseAdapter {
	public static final String TAG = "childedu.ThreadClassThreadListAdapter";
	private ResultThreadClassThreads mData;
	private Context mContext;
	
	public ThreadClassThreadListAdapter(Context context) {
		mContext = context;
	}
	
	public void setData(ResultThreadClassThreads data) {
		mData = data;
	}

	public ResultThreadClassThreads getData() {
		return mData;
	}
	
	@Override
	public int getCount() {
		// Null data or a null inf list gives 0 rows instead of an exception.
		return (mData == null || mData.getInf() == null ? 0 : mData.getInf().size());
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a position past the end; getView then logs the
		// position and leaves the row unbound.
		return (mData == null || mData.getInf() == null || mData.getInf().size() <= position ? null : mData.getInf().get(position));
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		// A new row inflates the layout once and stores its six child views in a ViewHolder; a
		// recycled row takes the holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.threadclass_threads_list_item, null);
			
			holder.titleTv = (TextView) convertView.findViewById(R.id.threads_title_tv);
			holder.authorTv = (TextView) convertView.findViewById(R.id.threads_author_tv);
			holder.imagesLL = (LinearLayout) convertView.findViewById(R.id.threads_images_ll);
			holder.image1Iv = (ImageView) convertView.findViewById(R.id.threads_image1_iv);
			holder.image2Iv = (ImageView) convertView.findViewById(R.id.threads_image2_iv);
			holder.image3Iv = (ImageView) convertView.findViewById(R.id.threads_image3_iv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Object obj = getItem(position);
		if (obj == null) {
			Log.e(TAG, "getItem(%s) = null", position);
		} else {
			final ResultThreadClassThreads.ThreadClassThreads data = (ResultThreadClassThreads.ThreadClassThreads) obj;
			holder.titleTv.setText(data.getSubject());
			// Multiplying by the long literal 1000L makes the product a long, so a dateline of
			// 1,500,000,000 gives 1,500,000,000,000 without int overflow; the style argument 6 is
			// passed through to Util.getTimeString.
			holder.authorTv.setText(data.getAuthor() + "  \t  " + Util.getTimeString(data.getDateline() * 1000L, 6));
			
			List<Attachment> imgs = data.getAttachments();
			// With no attachments the whole image strip is hidden.
			if (imgs == null || imgs.size() <= 0) {
				holder.imagesLL.setVisibility(View.GONE);
				holder.image1Iv.setImageBitmap(null);
			} else {
				holder.imagesLL.setVisibility(View.VISIBLE);
				// Each URL is the attachment base constant followed by that attachment's path.
				ImageLoader.getInstance().displayImage(ConstantCode.ATTACHMENTPIC + imgs.get(0).getAttachment(), holder.image1Iv, 
						Utilities.getDisPicListOptions());
				// Slots past the attachment count are cleared, so a recycled row shows no pictures
				// left from an earlier thread; with two attachments, slot 3 is cleared.
				if (imgs.size() > 1) {
					ImageLoader.getInstance().displayImage(ConstantCode.ATTACHMENTPIC + imgs.get(1).getAttachment(), holder.image2Iv, 
							Utilities.getDisPicListOptions());
				} else {
					holder.image2Iv.setImageBitmap(null);
				}
				
				if (imgs.size() > 2) {
					ImageLoader.getInstance().displayImage(ConstantCode.ATTACHMENTPIC + imgs.get(2).getAttachment(), holder.image3Iv, 
							Utilities.getDisPicListOptions());
				} else {
					holder.image3Iv.setImageBitmap(null);
				}
			}
			
			// The listener is set on every bind so that it captures this row's current data rather
			// than the thread that the recycled view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (mContext == null) {
						Log.e(TAG, "onClick mContext null");
						return;
					}
					// The detail screen gets the thread's tid, fid and subject as the extras
					// "tid", "fid" and "subject".
					Intent i = new Intent(mContext, ForumDetailActivity.class);
					i.putExtra("tid", data.getTid());
					i.putExtra("fid", data.getFid());
					i.putExtra("subject", data.getSubject());
					mContext.startActivity(i);
				}
			});
		}
		
		
		
		return convertView;
	}

	public static class ViewHolder {
		public TextView titleTv, authorTv;
		public LinearLayout imagesLL;
		public ImageView image1Iv, image2Iv, image3Iv;
	}
	
}
