/*
 * Binds rows of image paths in one of two modes chosen at construction. In management mode each
 * row shows a toggle. Checking it records the row position in mIndexList, shows the row's button
 * and reports the whole selection to the listener given to setListener. In viewing mode, tapping
 * an image builds a JSON array of all the paths and opens PicViewPagerActivity at the tapped
 * position. setBtnVisible and clearIndexList let the caller turn selection display on or off and
 * reset it.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片管理的Adapter
 */
public class ImageMgrAdapter extends OneDataSourceAdapter<String> implements
		View.OnClickListener {
	private static final String TAG = "childedu.ImageMgrAdapter";
	private Context mContext;
	private boolean mIsImagesMgr;
	/**
	 * Holds the positions of selected rows; the checks in onClick keep each position at most once.
	 */
	private List<Integer> mIndexList;
	/**
	 * When false, every bound row shows its toggle unchecked and its button hidden. mIndexList
	 * itself is kept until clearIndexList is called.
	 */
	private boolean mIsBtnVisible;
	private ImagesManagerActivity.ImagesCountListener mListener;

	public ImageMgrAdapter(Context context, boolean isImagesMgr) {
		super();
		mContext = context;
		mIsImagesMgr = isImagesMgr;
		mIndexList = new ArrayList<Integer>();
	}

	/**
	 * 是否显示按钮的控件
	 */
	public void setBtnVisible(boolean isBtnVisible) {
		mIsBtnVisible = isBtnVisible;
	}

	/**
	 * 清空选中的索引
	 */
	public void clearIndexList() {
		if (mIndexList != null) {
			mIndexList.clear();
		}
	}

	/**
	 * 设置一个回调（用于回传给ImagesManagerActivity， 用于统计选中图片的个数）
	 */
	public void setListener(ImagesManagerActivity.ImagesCountListener listener) {
		mListener = listener;
	}

	@Override
	public void addData(List<String> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_images_mgr, null);
			viewHolder = new ViewHolder();
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.item_images_mgr_iv);
			viewHolder.toggleRL = (RelativeLayout) convertView
					.findViewById(R.id.toggle_rl);
			viewHolder.toggleBtn = (ToggleButton) convertView
					.findViewById(R.id.item_images_mgr_toggle_button);
			viewHolder.btn = (Button) convertView
					.findViewById(R.id.item_images_mgr_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches call the image loader, so every bound view gets a display call even when
		// its path is empty.
		String imagePath = getDataSource().get(position);
		if (!Util.isNullOrNil(imagePath)) {
			ImageLoader.getInstance().displayImage(imagePath, viewHolder.iv,
					Utilities.getOptions());// 加载显示图片
		} else {
			ImageLoader.getInstance().displayImage(null, viewHolder.iv, Utilities.getOptions());
		}
		if (mIsImagesMgr) {
			viewHolder.toggleRL.setVisibility(View.VISIBLE);
		}
		// The toggle keeps its row's button as its default tag and the position under
		// tag_position, so the shared click handler can reach both.
		viewHolder.toggleBtn.setTag(viewHolder.btn);// 标记对象
		viewHolder.toggleBtn.setTag(R.id.tag_position, (Integer) position);
		viewHolder.toggleBtn.setOnClickListener(this);
		if (!mIsImagesMgr) {// 图片查看
			// In viewing mode the image carries its position and the whole data source list, which
			// onClick uses to build the pager's JSON.
			viewHolder.iv.setTag(R.id.tag_position, (Integer) position);
			viewHolder.iv.setTag(R.id.tag_item, getDataSource());
			viewHolder.iv.setOnClickListener(this);
		}
		if (!mIsBtnVisible) {
			viewHolder.btn.setVisibility(View.GONE);// 隐藏按钮
			viewHolder.toggleBtn.setChecked(false);// 取消选中
		} else {
			// Recycled views are set again from mIndexList, so a selection survives scrolling.
			boolean isChecked = mIndexList.contains(position);
			viewHolder.toggleBtn.setChecked(isChecked);
			viewHolder.btn.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv;
		private RelativeLayout toggleRL;
		private ToggleButton toggleBtn;
		private Button btn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_images_mgr_toggle_button:// 点击选择按钮
			if (mIsImagesMgr) {// 图片管理
				ToggleButton toggleBtn = (ToggleButton) v;
				Button btn = (Button) v.getTag();// 获取对应的按钮
				int position = (Integer) v.getTag(R.id.tag_position);
				if (toggleBtn.isChecked()) {
					if (!mIndexList.contains(position)) {// 本地索引中不存在该位置的对象
						mIndexList.add(position);
					}
					btn.setVisibility(View.VISIBLE);// 显示按钮
				} else {
					if (mIndexList.contains(position)) {
						// The Integer cast removes by value, not by index. With [5, 2] and
						// position 2, remove by index would throw, while this removes the entry 2.
						mIndexList.remove((Integer) position);
					}
					btn.setVisibility(View.GONE);
				}
				// In management mode mListener must be set before a toggle is clicked. It receives
				// the current list after every change.
				mListener.onReceived(mIndexList);
			}
			break;
		case R.id.item_images_mgr_iv:// 图片点击
			try {
				List<String> imgPathList = (List<String>) v
						.getTag(R.id.tag_item);// 获取图片路径的列表
				int imagePosition = (Integer) v.getTag(R.id.tag_position);// 获取点击的图片位置
				JSONArray imageArr = new JSONArray();
				// A missing or empty list opens nothing. Any exception while building the JSON is
				// printed and the click is ignored.
				if (imgPathList != null && imgPathList.size() > 0) {
					for (int i = 0; i < imgPathList.size(); i++) {
						JSONObject obj = new JSONObject();
						obj.put("attachment", imgPathList.get(i));
						obj.put("summary", "");
						imageArr.put(obj);
					}
					Intent i = new Intent(mContext, PicViewPagerActivity.class);
					i.putExtra("pic_urls", imageArr.toString());
					i.putExtra("position", imagePosition);
					mContext.startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
