/*
 * Fills a list of class message rows and sends a tap on a row to the matching screen, broadcast or
 * web page. getView binds each ClassMsg into a recycled holder and stores the message and its
 * unread badge as tags on the row layout. onClick reads those tags back, hides the badge, tells
 * the optional RedDotListener the type's count is now zero, reports the operation and picks a
 * destination. For users whose school type is not 1, class notice rows first go through the
 * IGetPermission callback; jumpClassNoticeOrTaskActivity then picks the plain or tab screen from
 * the cached role in isManagerIdentity. When the school type is not 1, getCount reports no rows.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultClassMsg;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.RedDotListener;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilemex.child.api.callback.ICallBack;

public class IndexFragmentAdapter extends OneDataSourceAdapter<ResultClassMsg.ClassMsg> implements View.OnClickListener{
	private static final String TAG = "childedu.IndexFragmentAdapter";
	
	private Context mContext;
	/**
	 * Used only for class notice, recommend and task rows of users whose school type is not 1;
	 * when it is null, such taps report the operation but open nothing.
	 */
	private IndexFragment.IGetPermission mGetPermission;
	/**
	 * Picks the row layout, item_index_fragment when true and item_learn_fragment otherwise, and
	 * also sets the view type.
	 */
	private boolean mIsIndexFragment;
	
	public IndexFragmentAdapter(Context context, IndexFragment.IGetPermission getPermission, boolean isIndexFragment){
		mContext = context;
		mGetPermission = getPermission;
		mIsIndexFragment = isIndexFragment;
	}
	
    /**
     * Optional; when set, every row tap calls updateRedDot with the row's type and 0.
     */
    private RedDotListener mRedDotListener;
	
	public void setmRedDotListener(RedDotListener mRedDotListener) {
		this.mRedDotListener = mRedDotListener;
	}

	@Override
	public int getCount() {
		// Any user type other than 1 hides the whole list by reporting zero rows, whatever the
		// data source holds.
		if(Utilities.getUtypeInSchool(mContext) != 1){
			return 0;
		}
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
	public int getItemViewType(int position) {
		// All rows of one adapter share a type. Since two types are declared, a recycled view is
		// only ever reused with the same layout it was inflated with.
		return mIsIndexFragment ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		final ViewHolder viewHolder;
		// On first use, inflates the layout chosen by mIsIndexFragment and caches its child views
		// in a holder stored as the view's tag; a reused view just reads the holder back.
		if (null == convertView) {
			if(mIsIndexFragment){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_index_fragment, null);
			}else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_learn_fragment, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.class_msg_ll);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.class_msg_icon_iv);
			viewHolder.unreadIcon = (ImageView) convertView.findViewById(R.id.class_msg_unread_iv);
			viewHolder.typeName = (TextView) convertView.findViewById(R.id.class_msg_type_name_tv);
			viewHolder.message = (TextView) convertView.findViewById(R.id.class_msg_message_tv);
			viewHolder.unreadTip  = (TextView) convertView.findViewById(R.id.index_unread_tip_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ResultClassMsg.ClassMsg cmsg = getDataSource().get(position);
		if(!Util.isNullOrNil(cmsg.getImg_url())){
			ImageLoader.getInstance().displayImage(cmsg.getImg_url(), viewHolder.icon, Utilities.getOptions());
		} else {
			// Passing null still goes through the loader, so the image left from the row this view
			// showed before is replaced rather than kept.
			ImageLoader.getInstance().displayImage(null, viewHolder.icon, Utilities.getOptions());
		}
 		viewHolder.typeName.setText(Util.nullAsNil(cmsg.getType_name()));
 		viewHolder.message.setText(Html.fromHtml(Util.nullAsNil(cmsg.getMsg())));
 		// Zero or a negative count hides the badge; a positive count shows the number, e.g. 3
 		// shows "3".
 		if(cmsg.getNum() <= 0){
 			viewHolder.unreadTip.setVisibility(View.GONE);
 		}else{
			viewHolder.unreadTip.setVisibility(View.VISIBLE);
 			viewHolder.unreadTip.setText(String.valueOf(cmsg.getNum()));
 		}
		// Two tags carry state to onClick: the plain tag is the message, and the tag_view key
		// holds the badge view to hide. The adapter itself is the single click listener for all
		// rows.
		viewHolder.layout.setTag(cmsg);
		viewHolder.layout.setTag(R.id.tag_view, viewHolder.unreadTip);
		viewHolder.layout.setOnClickListener(this);
		
		return convertView;
	}
	
	private class ViewHolder{
		LinearLayout layout;
		ImageView icon;
		ImageView unreadIcon;
		TextView typeName;
		TextView message;
		TextView unreadTip;
	}
	
	/**
	 * Adds or updates an entry in the app's report map, then asks the app to send it. Every caller
	 * here passes 0 for timeCost and modelType.
	 */
	private void reportOperate(int functionType, int Op, int timeCost, int modelType){
		ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, Op, modelType);
		ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
	}

	@Override
	public void onClick(View v) {
		final TextView unreadTv = (TextView) v.getTag(R.id.tag_view);
		final ResultClassMsg.ClassMsg cmsg = (ResultClassMsg.ClassMsg) v.getTag();
		// The badge is hidden at once, before any branch is chosen or any screen opens.
		unreadTv.setVisibility(View.GONE);
		Log.i(TAG, "click school message %s", cmsg.getLink());
		final String typeName = cmsg.getType_name();
		final int msgType = cmsg.getType_id();
		// Each branch below matches either this link host or a numeric type. The tests run in
		// order and the first match wins, so a row whose link and type point to different branches
		// follows the earlier one.
		String link = Utilities.getURLHostValue(cmsg.getLink());
		
		if(mRedDotListener != null){
			mRedDotListener.updateRedDot(msgType, 0);
		}
		
		if(link.equals("micro_site") || msgType == 24){//学校官网
			if(!Util.isNullOrNil(ConstantCode.SCHOOL_MICRO_NET_LINKk)){
				UIUtil.openWebView(mContext, "", ConstantCode.SCHOOL_MICRO_NET_LINKk);
			}else{
				Utilities.showShortToast(mContext, "暂无信息");
			}
			reportOperate(10003, 13, 0, 0); 
		}else if(link.equals("access_safety") || msgType == 91){//安全卡刷卡
			mContext.sendBroadcast(new Intent("Index_header_clock_punch"));
			reportOperate(10002, 9, 0, 0); 
		}else if(link.equals("class_circle") || msgType == 93){//班级圈
			mContext.sendBroadcast(new Intent("index_class_circle"));
			reportOperate(10002, 1, 0, 0); 
		}else if(link.equals("class_photo") || msgType == 92){//班级相册
			mContext.sendBroadcast(new Intent("index_class_photo"));
			reportOperate(10002, 4, 0, 0); 
		}else if(link.equals("children_article") || msgType == 4){//宝宝文章
			mContext.sendBroadcast(new Intent("index_child_article"));
			reportOperate(10003, 4, 0, 0); 
		}else if(msgType == 1 || msgType == 5 || msgType == 3
				|| link.equals("class_notice") || link.equals("recommend") || link.equals("children_task")){//班级通知
			// The inner tests keep the same order, so link "recommend" with type 1 yields op 1
			// because the class_notice test runs first.
			int op = 1;
			if(link.equals("class_notice") || msgType == 1){
				op = 1;
			}else if(link.equals("recommend") || msgType == 3){
				op = 3;
			}else if(link.equals("children_task") || msgType == 5){
				op = 5;
			}
			reportOperate(10003, op, 0, 0); 
			// Users whose type is not 1 need permission info first; the jump happens only when the
			// callback's operate() fires.
			if(Utilities.getUtypeInSchool(mContext) != 1){
				if(mGetPermission != null){
					mGetPermission.getPermissionInfo(false, true, new ICallBack() {
						
						@Override
						public void operate() {
							jumpClassNoticeOrTaskActivity(false, msgType, typeName);
						}
					});
				}
			}else{
				jumpClassNoticeOrTaskActivity(true, msgType, typeName);
			}
		}else if(msgType == 19 || msgType == 18 || link.equals("medicine") || link.equals("director_box")){//喂药、园长信箱
			// op is 17 for the medicine link or type 19 and 16 for the director box link or type
			// 18; the starting 17 covers neither test passing.
			int op = 17;
			if(link.equals("medicine") || msgType == 19){
				op = 17;
			}else if(link.equals("director_box") || msgType == 18){
				op = 16;
			}
			reportOperate(10003, op, 0, 0); 
			Intent intent = new Intent(mContext, MedicineOrMailboxActivity.class);
			intent.putExtra("msg_type", msgType);
			intent.putExtra("title", typeName);
			mContext.startActivity(intent);
		}else if(msgType == 17 || link.equals("school_activity")){//校园活动
			reportOperate(10003, 15, 0, 0); 
			Intent intent = new Intent(mContext, ActivitiesOrBulletinActivity.class);
			intent.putExtra("msg_type", 17);
			intent.putExtra("title", mContext.getResources().getString(R.string.activities));
			mContext.startActivity(intent);
		}else if(msgType == 16 || link.equals("week_recipes")){//每周食谱
			reportOperate(10003, 12, 0, 0); 
			// The page address is the shop web prefix plus the recipe path, opened with an empty
			// title.
			String url = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/school_msg.php?act=recipe";
			UIUtil.openWebView(mContext, "", url);
		}else if(msgType == 15 || link.equals("school_notice")){//校园公告
			reportOperate(10003, 14, 0, 0); 
			Intent intent = new Intent(mContext, ActivitiesOrBulletinActivity.class);
			intent.putExtra("msg_type", 15);
			intent.putExtra("title", mContext.getResources().getString(R.string.school_bulletin));
			mContext.startActivity(intent);
		}else if(msgType == 25 || link.equals("teacher_online")){//老师在线
			reportOperate(10003, 18, 0, 0);         
			// Reuses the medicine and mailbox screen for type 25 and adds the is_teacher_online
			// flag to tell the cases apart.
			Intent intent = new Intent(mContext, MedicineOrMailboxActivity.class);
			intent.putExtra("msg_type", 25);
			intent.putExtra("title", mContext.getResources().getString(R.string.teacher_online));
			intent.putExtra("is_teacher_online", true);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Does nothing when typeName is null or empty. Parents and non-managers both get
	 * ClassNoticeOrTaskActivity with the same extras; only managers get the tab variant.
	 */
	private void jumpClassNoticeOrTaskActivity(boolean isParent, int msgType, String typeName){
		if(!Util.isNullOrNil(typeName)){
			if(isParent){
				Intent intent = new Intent(mContext, ClassNoticeOrTaskActivity.class);
				intent.putExtra("title", typeName);
				intent.putExtra("msg_type", msgType);
				mContext.startActivity(intent);
			}else if(isManagerIdentity()){
				Intent intent = new Intent(mContext, ClassNoticeOrTaskTabActivity.class);
				intent.putExtra("msg_type", msgType);
				intent.putExtra("title", typeName);
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent(mContext, ClassNoticeOrTaskActivity.class);
				intent.putExtra("title", typeName);
				intent.putExtra("msg_type", msgType);
				mContext.startActivity(intent);
			}
		}
	}
	
	/**
	 * Reads the permissions object cached under this key. A failed read is printed and treated as
	 * no data. Only role_id 1 or 2 counts as a manager; a missing cache or missing data returns
	 * false.
	 */
	private boolean isManagerIdentity(){
		boolean flage = false;
		ResultPermissionInfo cacheData = null;
        try{
        	cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache()
				.getAsObject("cache_key_permissions_info");
        }catch (Exception e){
            e.printStackTrace();
        }
 
		if(cacheData != null && cacheData.getData() != null){
			int role_id = cacheData.getData().getRole_id();
			if(role_id == 1 || role_id == 2){
				flage = true;
			}
		}
		return flage;
	}
}
