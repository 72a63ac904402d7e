/*
 * Renders a task list that mixes String section headers with Task rows, picking one of two layouts
 * per item by type and reusing each through its own holder. Tapping a task row calls
 * go2DetailActivity, which maps the task id to an activity, a web page or, for id 5, an API
 * request whose success opens an upload screen. The item list comes from getDataSource, and
 * showCancelableLoadingProgress and dismissLoadingProgress are inherited from OneDataSourceAdapter
 * or its ancestors.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.ImageUploadInMediaShowActivity;
import com.brilemex.child.activity.MediaShowTabActivity;
import com.brilemex.child.activity.MineInfoActivityForChildedu;
import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.activity.InviteFriendActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.entity.Task;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class TaskListAdapter extends OneDataSourceAdapter<Object> {

	private Context context;
	private DisplayImageOptions options;
	private final String TAG = "TaskListAdapter";
	/**
	 * Set only by a successful media-tab request, then passed to the activity it launches.
	 */
	private ArrayList<ResultShowTab.TabMediaShow> mLists;
	
	public TaskListAdapter(Context context) {
		this.context = context;
		this.options = Utilities.getOptions();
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

	/**
	 * Any String item is a header (type 0) and every other item is type 1. Items must therefore be
	 * Strings or Tasks, because type 1 items are cast to Task in getView.
	 */
	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof String ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns, so the list keeps header rows and task
		// rows in separate recycling pools.
		return 2;
	}

	class Holder1 {
		TextView typeName;
	}

	class Holder2 {
		ImageView icon;
		TextView title;
		TextView award;
		TextView progress;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder1 holder1 = null;
		Holder2 holder2 = null;
		int type = getItemViewType(position);
		// The list only hands back a convertView of the same view type, so its tag can be cast to
		// the holder matching this position's type.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.task_list_item1, null);
				holder1 = new Holder1();
				holder1.typeName = (TextView) convertView.findViewById(R.id.type);
				convertView.setTag(holder1);
				break;

			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.task_list_item2, null);
				
				holder2 = new Holder2();
				holder2.icon = (ImageView) convertView.findViewById(R.id.image);
				holder2.title = (TextView) convertView.findViewById(R.id.name);
				holder2.award = (TextView) convertView.findViewById(R.id.amount);
				holder2.progress = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder2);
				break;

			default:
				break;
			}
		} else {
			switch (type) {
			case 0:
				holder1 = (Holder1) convertView.getTag();
				break;

			case 1:
				holder2 = (Holder2) convertView.getTag();
				break;

			default:
				break;
			}
		}
		
		switch (type) {
		case 0: 
			
			String typeName = (String) getItem(position);
			holder1.typeName.setText(typeName);
			break;

		case 1: 
			final Task task = (Task) getItem(position);
			
			ImageLoader.getInstance().displayImage(task.getIcon(), holder2.icon, options);
			holder2.title.setText(task.getTitle());
			holder2.award.setText(task.getAward());
			// Shows progress as degree over num; for example, degree 1 and num 3 display "1/3".
			holder2.progress.setText(task.getDegree() +"/"+ task.getNum());
			// Set on every bind, so a recycled row opens the task it now shows rather than the one
			// it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					go2DetailActivity(task.getId());
				}
			});
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Ids 2 to 8 each pick a destination, and any other id does nothing. Id 5 starts a network
	 * request rather than opening a screen directly, and ids 6 and 8 open web pages.
	 */
	private void go2DetailActivity(int id) {
		if(id == 2){
			Intent i = new Intent(context,MineInfoActivityForChildedu.class);
			i.putExtra("avatar_check", true);
			context.startActivity(i);
		}else if(id == 3){
			context.startActivity(new Intent(context, InviteFriendActivity.class));
		}else if(id == 4){
			Intent intent = new Intent(context, MediaShowTabActivity.class);
			intent.putExtra("key_typeid", 3);
			intent.putExtra("title", context.getResources().getString(R.string.works_show));
			context.startActivity(intent);
			
		}else if(id == 5){
			go2MenbaoShowPost();
		}else if(id == 6){
			UIUtil.openWebView(context, "邀好友得小教币", "http://www.kidsite.example/api/invite/welcome/",true);
		}else if(id == 7){
			Intent intent = new Intent(context,VipMemberActivity.class);
			intent.putExtra("item", ConstantInfo.getInstance().getmVipInfo());
			intent.putExtra("vip_info_show_index", 1);
			context.startActivity(intent);
		}else if(id == 8){
			UIUtil.openWebView(context, "", ConstantCode.SHOP_API_PREFIX_WEB
					+ "/mobile/index.php");
		}
		
	}

	/**
	 * Requests the media-tab list with type 4 and the user's school settings. The callback shows a
	 * cancelable progress dialog in prepare and dismisses it in end. Only a non-null result with
	 * non-null data opens the upload screen.
	 */
	private void go2MenbaoShowPost() {
		API.getMediaShowTabInfo(Utilities.getUtypeInSchool(context), Util.isKindergarten(context), 4, new CallBack<ResultShowTab>(){
			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress(context, "");
			}
			
			@Override
			public void success(ResultShowTab t) {
				if(t != null && t.getData() != null){
					Log.i(TAG, "getMediaShowTabInfo success ");
		        	// The list is kept in mLists and sent as the item_list extra together with
		        	// type 4.
		        	mLists = (ArrayList<ResultShowTab.TabMediaShow>) t.getData();
		        	Intent intent = new Intent(context, ImageUploadInMediaShowActivity.class);
					intent.putExtra("key_typeid", 4);
					intent.putExtra("item_list", mLists);
					context.startActivity(intent);
				}else{
					Log.e(TAG, "getMediaShowTabInfo success, but data null");
				}	
			}
			
			@Override
			public void failure(int retCode, AppException e) {
				// Logs and toasts the exception's message; retCode is not used.
				Log.e(TAG, "getMediaShowTabInfo failure %s", e.getErrorMessage());
				Utilities.showShortToast(context, e.getErrorMessage());
			}
			
			@Override
			public void end() {
				dismissLoadingProgress(context);
			}
		});
		
	}

}
