/*
 * Builds a paged grid of function shortcuts: the outer pager adapter owns a fixed number of pages,
 * and each page is a grid whose inner adapter shows ten cells taken from one shared list of link
 * types. Every page view is inflated once in the constructor and kept in a list, so the pager only
 * attaches and detaches ready-made views. Each grid cell maps its page index and cell position to
 * a list index, then fills the icon and name. On a tap, the cell picks a destination screen or web
 * page from the item's show type and sometimes sends a usage report first.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.MediaShowTabActivity;
import com.brilemex.child.activity.mine.MessageActivity;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.LinkListTabActivity;
import com.zennotra.kindergarten.ThreadClassAllActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are never rebuilt after construction, so the page count is fixed, and later edits to the
 * shared list show up only when a grid rebinds its cells.
 */
public class FunctionViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	
	/**
	 * Held by reference and handed to every page's grid adapter, so all pages read the same list.
	 */
	private List<ResultSchoolLinksType.Data> listData;
	/**
	 * Holds one prebuilt page view per index, filled by createItemView; instantiateItem indexes
	 * into it, so its size must equal getCount.
	 */
	private List<View> itemList;
	
	/**
	 * Overwritten by the constructor; the default only applies before that assignment.
	 */
	private int functionPagerCount = 1;
	
	public FunctionViewPagerAdapter(Context context, List<ResultSchoolLinksType.Data> listData, int functionPagerCount){
		super();
		this.mContext = context;
		this.listData = listData;
		this.itemList = new ArrayList<View>();
		this.functionPagerCount = functionPagerCount;
		// Must run here so that itemList is full before the pager first asks for a page.
		createItemView(functionPagerCount);
	}
	
	@Override
	public int getCount() {
		return functionPagerCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so a plain identity check is
		// enough.
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in itemList and is re-added later with its grid adapter
		// and state intact.
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Position must be below functionPagerCount, or the list lookup throws.
		container.addView(itemList.get(position));
		return itemList.get(position);
	}
	
	private void createItemView(int itemCount){
		for(int i=0;i<itemCount;i++){
			View view = LayoutInflater.from(mContext).inflate(R.layout.home_pager_function_item, null);
			itemList.add(view);
			GridView gridView = (GridView) view.findViewById(R.id.item_gridview);
			// Index i selects this page's slice of ten: page 0 shows items 0–9, and page 2 shows
			// items 20–29.
			gridView.setAdapter(new Adapter(mContext, listData, i));
		}
	}
	
	/**
	 * Grid adapter for one page; it reads the shared list through its page index instead of
	 * holding its own slice.
	 */
	public class Adapter extends BaseAdapter{
		
		private Context context;
		private List<ResultSchoolLinksType.Data> listData;
		private int index;
		
		public Adapter(Context context, List<ResultSchoolLinksType.Data>listData, int index){
			this.context = context;
			this.listData = listData;
			this.index = index;
		}

		// Each page always shows 10 grid cells
		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int position) {
			// Cells are resolved by index inside getView, so getItem and getItemId return fixed
			// values that nothing here uses.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled cell when one is given, and finds its child views through the
			// holder stored as its tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.home_pager_fountion_item_show, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.item_iv);
				viewHolder.title = (TextView) convertView.findViewById(R.id.item_tv);
				viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.function_item_ll);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// For example, page 2, cell 4 maps to list index 24.
			final int listDataPosition = index*10 + position;
			
			// With 23 items, page 2 fills cells 0–2 (items 20–22) and blanks cells 3–9.
			if(listDataPosition < listData.size()){
				ImageLoader.getInstance().displayImage(listData.get(listDataPosition).getIcon_img(), viewHolder.image);
				viewHolder.title.setText(listData.get(listDataPosition).getType_name());
				// Re-enables the cell because a recycled view may have been disabled by the blank
				// branch below.
				viewHolder.ll.setEnabled(true);

				// The listener is replaced on every bind so a recycled cell never keeps the
				// previous item's action.
				viewHolder.ll.setOnClickListener(new View.OnClickListener() {

					// Dispatches on the item's show type, and a type that matches no branch does
					// nothing on tap.
					@Override
					public void onClick(View v) {

						// 直接跳转链接地址
						if(listData.get(listDataPosition).getShow_type() == 0){
							// Types 0 and 2 both open the link list screen for the item's type id;
							// type 2 also passes the child id to pick a sub-column.
							Intent intent = new Intent(mContext, LinkListTabActivity.class);
							intent.putExtra("title", listData.get(listDataPosition).getType_name());
							intent.putExtra("school_links_type_ids", listData.get(listDataPosition).getType_id());
				            intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
				            intent.putExtra("key_show_title_back_btn", true);
							mContext.startActivity(intent);
						// webview打开
						}else if(listData.get(listDataPosition).getShow_type() == 1){
							// Type 1 reports first and then opens the item's own link in a web
							// view with an empty title.
							reportOperate(10002, 10, 0, 0);
							UIUtil.openWebView(mContext, "", listData.get(listDataPosition).getLink());
						 // 继续子栏目
						}else if(listData.get(listDataPosition).getShow_type() == 2){
							Intent intent = new Intent(mContext, LinkListTabActivity.class);
							intent.putExtra("title", listData.get(listDataPosition).getType_name());
							intent.putExtra("school_links_type_ids", listData.get(listDataPosition).getType_id());
				            intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
				            intent.putExtra("key_show_title_back_btn", true);
				            intent.putExtra("school_sub_links_type_pos", listData.get(listDataPosition).getChild_id());
							mContext.startActivity(intent);
						}else if(listData.get(listDataPosition).getShow_type() == 101){
							//功能性埋点10005（消息：11）
							if(!Utilities.getLoginStatus(mContext)){
								// When logged out, only a broadcast is sent and no report is made;
								// when logged in, a report is made and the message screen opens.
								mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
							}else{
								reportOperate(10005, 11, 0, 0);
								Intent i = new Intent(mContext, MessageActivity.class);
								mContext.startActivity(i);
							}
						}else if(listData.get(listDataPosition).getShow_type() == 102){
							//功能性埋点10005（问宝：9）
							reportOperate(10005, 9, 0, 0);
							// Types 102 and 103 set the shared media-show entry marker; types
							// 104–107 leave it holding whatever value it had before.
							ConstantInfo.getInstance().setmMediaShowEntry(ConstantInfo.ENTRY_BABY_SHOW);
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							// Types 102–107 open the same media tab screen and differ only in this
							// type id and the title string.
							intent.putExtra("key_typeid", 4);
							intent.putExtra("title", mContext.getResources().getString(R.string.mengbao_show));
							mContext.startActivity(intent);
						}else if(listData.get(listDataPosition).getShow_type() == 103){
							//功能性埋点10005（作品：8）
							reportOperate(10005, 8, 0, 0);
							ConstantInfo.getInstance().setmMediaShowEntry(ConstantInfo.ENTRY_WORK_SHOW);
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							intent.putExtra("key_typeid", 3);
							intent.putExtra("title", mContext.getResources().getString(R.string.works_show));
							mContext.startActivity(intent);
						}else if(listData.get(listDataPosition).getShow_type() == 104){
							//功能性埋点10005（微课：6）
							reportOperate(10005, 6, 0, 0);
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							intent.putExtra("key_typeid", 1);
							intent.putExtra("title", mContext.getResources().getString(R.string.video_show));
							mContext.startActivity(intent);
						}else if(listData.get(listDataPosition).getShow_type() == 105){
							//功能性埋点10005（故事：7）
							reportOperate(10005, 7, 0, 0);
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							intent.putExtra("key_typeid", 2);
							intent.putExtra("title", mContext.getResources().getString(R.string.story_show));
							mContext.startActivity(intent);
						}else if(listData.get(listDataPosition).getShow_type() == 106){
							//功能性埋点10005（绘本故事：10）
							reportOperate(10005, 10, 0, 0);
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							intent.putExtra("key_typeid", 33);
							intent.putExtra("title", mContext.getResources().getString(R.string.draw_books_story_show));
							mContext.startActivity(intent);
						}else if(listData.get(listDataPosition).getShow_type() == 107){
							// Type 107 opens its screen without sending any report.
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							intent.putExtra("key_typeid", 17);
							intent.putExtra("title", mContext.getResources().getString(R.string.draw_video_story_show));
							mContext.startActivity(intent);
						}else if(listData.get(listDataPosition).getShow_type() == 108){
							//功能性埋点10005（学校微课：1）
							reportOperate(10005, 1, 0, 0);
							// Type 108 ignores the item's own type id and the kindergarten check,
							// and always passes id 85 with the flag set to false.
							Intent intent = new Intent(mContext, LinkListTabActivity.class);
							intent.putExtra("title", mContext.getString(R.string.kindergarten_micro_lesson));
							intent.putExtra("school_links_type_ids", 85);
							intent.putExtra("is_from_kindergarten", false);
							intent.putExtra("key_show_title_back_btn", true);
							mContext.startActivity(intent);
						}else if(listData.get(listDataPosition).getShow_type() == 109){
							//功能性埋点10005（热门话题：4）
							reportOperate(10005, 4, 0, 0);
							Intent intent = new Intent(mContext, ThreadClassAllActivity.class);
							mContext.startActivity(intent);
						}else if(listData.get(listDataPosition).getShow_type() == 110){
					        // Type 110 sends no report and opens a fixed title and a URL built
					        // from the host prefix.
					        UIUtil.openWebView(mContext, "益智游戏", ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=game");
						}
					}
				});
			
			}else{
				// Blank cells are disabled so they can't be tapped.
				viewHolder.ll.setEnabled(false);
				// Cancelling the pending load stops a recycled cell from later receiving the
				// previous item's image.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
				viewHolder.image.setImageDrawable(null);
				viewHolder.title.setText("");
				// Removing the listener stops a blank cell from keeping the action of the item it
				// last showed.
				viewHolder.ll.setOnClickListener(null);
			}

			return convertView;
		}
		
		/**
		 * 功能性埋点
		 */
		private void reportOperate(int function_type, int op, int type, int parentId) {
			// Stores the entry keyed by function type, with parentId, then sends with type; every
			// call here passes 0 for both of those.
			ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(function_type, op, parentId);
			ApplicationHolder.getInstance().getIApp().reportToServer(type);
		}
		
	}
	
	/**
	 * Caches a cell's child views so rebinding skips repeated findViewById calls.
	 */
	class ViewHolder{
		public ImageView image;
		public TextView title;
		public LinearLayout ll;
	}

}
