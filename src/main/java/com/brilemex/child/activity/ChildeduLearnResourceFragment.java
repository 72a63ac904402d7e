/*
 * Shows a child-education "learn resource" screen: a horizontal strip of resource types and a
 * pull-to-refresh list of media items taken from the first entry of the latest-resource response.
 * getData drives all loading. It sends the type request and the latest-resource request, and fills
 * the list from the cache first unless it is forced. Pull-down and two broadcast receivers re-run
 * getData with different flags. A list tap checks lock and VIP state, forbidden time, the daily
 * watch limit and the network type before it starts the player. The receivers are registered in
 * initView and unregistered in onDestroy, so init must run before the fragment is destroyed.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultLearnResourceData;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.JudgeUtil;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.LinkListTabActivity;
import com.zennotra.kindergarten.MediaInfoListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ChildeduLearnResourceFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "childedu.ChildeduLearnResourceFragment";
	
	/**
	 * Key under which the last good latest-resource response is stored in the application cache,
	 * so the list can be filled before the network answers.
	 */
	private static final String CACHE_KEY = "latest_learn_resource_cache";
	
	private ImageView mLatestIv;
	private TextView mLatestTv;

	private PullToRefreshListView mListView;
	private MediaInfoListAdapter mAdapter;
	/**
	 * The response currently shown; item clicks and the header click read from it, so it must
	 * match what the adapter holds.
	 */
	private ResultLearnResourceData myData;
	
	/**
	 * Index into the sub_types list of the last tapped single media item, set only for items whose
	 * series id is 0.
	 */
	private int mClickPosition = -1;

	private UnlockBroadcastReceiver mBroadcastReceiver;
	
	private RecyclerView mTypeRecyclerView;
	
	private VipOrMediaStateReceiver mVipMediaStateReceiver;
	
	/**
	 * Kept so the previous strip touch listener can be removed before a new one is added on
	 * reload.
	 */
	private RecyclerView.OnItemTouchListener mTypeTouchListener;
	

	@Override
	public int getLayoutID() {
		return R.layout.fragment_childedu_learn_resource;
	}

	@Override
	public void init() {
		initView();
		addListener();
	}

	private void initView() {
		mLatestIv = (ImageView)mActivity.findViewById(R.id.learn_resrouce_latest_icon_iv);
		mLatestTv = (TextView)mActivity.findViewById(R.id.learn_resrouce_latest_title_tv);
		mListView = (PullToRefreshListView)mActivity.findViewById(R.id.learn_resource_list_lv);
		// Only pull-down triggers a refresh, which is why onPullUpToRefresh is left empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new MediaInfoListAdapter(mActivity, 2, Util.isKindergarten(mActivity));
		mListView.setAdapter(mAdapter);

		mTypeRecyclerView = (RecyclerView)mActivity.findViewById(R.id.learn_resource_type_rc);
		LinearLayoutManager lm = new LinearLayoutManager(mActivity);
		lm.setOrientation(LinearLayoutManager.HORIZONTAL);
		mTypeRecyclerView.setLayoutManager(lm);
		
		// The first load is posted to the main thread rather than called inline. It may use the
		// cache and it shows the loading dialog.
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData(false, true);
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A manual pull forces a network reload without the dialog, because the pull
				// header already shows progress.
				getData(true, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
				
		mBroadcastReceiver = new UnlockBroadcastReceiver();
		IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
		// Registered on the hosting activity, not the fragment, so onDestroy must unregister it on
		// that same activity.
		mActivity.registerReceiver(mBroadcastReceiver, filter);
		
		// for vip or media state receiver
		mVipMediaStateReceiver = new VipOrMediaStateReceiver();
		IntentFilter vipFilter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
		mActivity.registerReceiver(mVipMediaStateReceiver, vipFilter);
		
	}
	
	/**
	 * isForce skips showing the cached copy but never skips the network request. showLoadingDlg
	 * only controls the dialog in prepare. The type strip request runs independently on every
	 * call.
	 */
	private void getData(boolean isForce, final boolean showLoadingDlg) {
		API.schoolGetKidFragmentLearnResourceTopTab(Util.getClientVersion(), new CallBack<ResultSchoolLinksType>() {
			@Override
			public void prepare(String url, AjaxParams params) {}
			@Override
			public void end() {}
			
			@Override
			public void success(ResultSchoolLinksType resultSchoolLinksType) {
				// On an empty or null type response the strip keeps whatever adapter it had
				// before.
				if (resultSchoolLinksType == null || resultSchoolLinksType.getData() == null) {
					Log.e(TAG, "getTypeInfo resp error");
					return;
				}
				updateRecyclerViewByData(resultSchoolLinksType);
			}
			
			// Type request failures are ignored, so the strip stays as it was and no toast is
			// shown.
			@Override
			public void failure(int retCode, AppException e) {
			}
		}, 2);
		
		ResultLearnResourceData cacheData = null;
		// Any failure reading or casting the cached object is logged and treated as a cache miss.
		try {
			cacheData = (ResultLearnResourceData)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, the first load with a cached copy fills the list right away, and the
		// network result later clears and refills it. A pull-down call skips this and waits for
		// the network.
		if (!isForce && cacheData != null && null != cacheData.getData()) {
			Log.i(TAG, "getData hit cache, ");
			updateViewByData(true, cacheData);
		}
		API.getLatestLearnResource(Utilities.getUtypeInSchool(mActivity), new CallBack<ResultLearnResourceData>() {
			@Override
			public void prepare(String url, AjaxParams params) {
				if (showLoadingDlg) {
					showLoadingDialog(mActivity.getResources().getString(R.string.loading));
				}
			}
			@Override
			public void success(ResultLearnResourceData data) {
				if (null == data || null == data.getData()) {
					Log.v(TAG, "getLatestLearnResource success, but data null");
					return;
				}
				Log.v(TAG, "getLatestLearnResource success");
				// Only non-null responses are cached, with a lifetime argument of 3600, so a
				// failed or empty request never overwrites a good cached copy.
				ApplicationHolder.getInstance().getACache().put(CACHE_KEY, data, 3600);
				updateViewByData(true, data);
			}
			@Override
			public void failure(int retCode, AppException e) {
				// The message comes from the exception, and the same text is shown to the user as
				// a long toast.
				Log.e(TAG, "getLatestLearnResource failure, code = " + e.getCode() + "; errormsg = "+ e.getErrorMessage());
				Utilities.showLongToast(mActivity, e.getErrorMessage());
			}
			@Override
			public void end() {
				// Runs after success or failure. Dismissing is called even when no dialog was
				// shown, and onRefreshComplete ends the pull-down indicator.
				dismissLoadingDialog();
				mListView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Builds a new adapter on every load instead of updating the old one. The previous touch
	 * listener is removed first so that repeated loads do not stack several listeners.
	 */
	private void updateRecyclerViewByData(ResultSchoolLinksType result){		
		mTypeRecyclerView.setAdapter(new ResourceTypeAdapter(result.getData()));
		
		if (mTypeTouchListener != null) {
			mTypeRecyclerView.removeOnItemTouchListener(mTypeTouchListener);
		}
		mTypeTouchListener = new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
				return false;
			}
			
			@Override
			public void onTouchEvent(RecyclerView rc, MotionEvent event) {
				Log.i(TAG, "RecyclerView Click");
				rc.getTag();
				// Only ACTION_UP starts the activity, so one gesture opens it once rather than on
				// every move event. The target is the same whatever the touched position.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(mActivity, LinkListTabActivity.class);
					intent.putExtra("title", mActivity.getString(R.string.kindergarten_song));
					intent.putExtra("school_links_type_ids", 1);
					intent.putExtra("key_show_title_back_btn", true);
					mActivity.startActivity(intent);
				}
			}
			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			}
		};
		mTypeRecyclerView.addOnItemTouchListener(mTypeTouchListener);
	}
	
	/**
	 * Returns early on null or empty data, leaving the current list untouched. With isForce true
	 * the adapter is cleared before adding, so a cache fill followed by a network fill shows one
	 * copy rather than two.
	 */
	private void updateViewByData(boolean isForce, ResultLearnResourceData data) {
		if (null == data || null == data.getData() || data.getData().isEmpty()) {
			return;
		}
		if (true == isForce) {
			mAdapter.clear();
		}
		myData = data;
		// Only the first data entry is used: its icon and name fill the header, and its sub_types
		// become the list rows.
		ImageLoader.getInstance().displayImage(myData.getData().get(0).getIcon_img(), mLatestIv, Utilities.getOptions());
		mLatestTv.setText(myData.getData().get(0).getType_name());
		mAdapter.addData(data.getData().get(0).getSub_types());
		mAdapter.notifyDataSetChanged();
	}

	private void addListener() {
		mActivity.findViewById(R.id.learn_resrouce_latest_ll).setOnClickListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its refresh header as the first row, so a tap on
				// the first media row arrives as 1 and maps to sub_types index 0.
				position = position - 1;
				ResultSchoolMediaInfo.Data item = myData.getData().get(0).getSub_types().get(position);
				// A series id of 0 marks a single playable item. Any other value opens the series
				// detail screen instead.
				if (item.getSeries_id() == 0) {
					mClickPosition = position;
					if (null != item) {
						// The lock screen opens only when the item is locked (share-locked, or
						// locked equal to 3), the user is not a VIP member, and the resource is
						// VIP-only. For example, locked 3 with is_vip_member 1 skips the lock
						// screen and goes on to the play-state check.
						if ((true == item.isShareLocked() || item.getLocked() == 3)
								&& item.getIs_vip_member() == 0 && item.getIs_vip_res() == 1) {
							Intent intent = new Intent(mActivity, ShowLockActivity.class);
							intent.putExtra("is_from_kindergarten", Util.isKindergarten(mActivity));
							intent.putExtra("key_is_play_pos", position);
							intent.putExtra("key_is_play_new", true);
							intent.putExtra("item", (ArrayList<ResultSchoolMediaInfo.Data>)mAdapter.getDataSource());
							mActivity.startActivity(intent);
						} else {
							// A play state of 0 goes to playback, 1 shows the single-purchase tip,
							// and any other value shows the open-VIP tip. Both tips then open the
							// alert screen with the item.
							int playState = Utilities.judgeMediaCanPlay(item);
							if (playState == 0) {
								long currentTime = System.currentTimeMillis();
								// The forbidden-time window is checked before the daily watch
								// limit. An item in a forbidden period sends the user to the
								// parent center and never reaches the limit check.
								if (Utilities.judgeCurrentTimeIsInForbidTime(mActivity, currentTime)) {
									Utilities.showShortToast(mActivity, "当前时间段禁止播放");
									Intent intent = new Intent(mActivity, ParentCenterActivity.class);
									mActivity.startActivity(intent);
								} else {
									boolean isPlayableTime = JudgeUtil.JudgePlayTimeIsCanPlay(mActivity);
									if (!isPlayableTime) {
										Utilities.showShortToast(mActivity, "每天观看时间已超限");
									} else {
										// Copied into a final local so that the dialog's click
										// listener can capture it.
										final int pos = position;
										// 1 means a WIFI connection
										if (com.brilemex.child.sdk.Util.getNetworkType(mActivity) != 1) {
											CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
											builder.setMessage("您当前在非WIFI网络，播放音视频消耗手机流量，要继续播放吗？");
											builder.setTitle("提示");
											builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {													
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													
													Log.e(TAG, "onClick play");

													// The list and start position are handed to the
													// media application before the player starts, and
													// the same position also goes in the intent extras.
													MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) mAdapter.getDataSource(), pos);
													Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
													
													intent.putExtra("key_is_play_pos", pos);
													intent.putExtra("key_is_play_new", true);
													
													intent.putExtra("is_from_kindergarten", Util.isKindergarten(mActivity));
													mActivity.startActivity(intent);
												}
											});
											builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											CustomDialog commDialog = builder.create();
											// The dialog cannot be dismissed by back or an outside
											// touch, so the user must choose one of the two
											// buttons.
											commDialog.setCancelable(false);
											commDialog.show();
										} else {
											MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) mAdapter.getDataSource(), position);
											Intent intent = new Intent(mActivity, MediaPlayerActivity.class);

											intent.putExtra("key_is_play_pos", position);
											intent.putExtra("key_is_play_new", true);
											intent.putExtra("is_from_kindergarten", Util.isKindergarten(mActivity));
											
											mActivity.startActivity(intent);
										}
									}
								}
							} else if (playState == 1){
								Utilities.showLongToast(mActivity, R.string.single_buy_to_watch_tip);
								Intent intent = new Intent(mActivity, AlertButtonActivity.class);
								intent.putExtra("module_code", 85);
								intent.putExtra("item", item);
								startActivity(intent);
							} else {
								Utilities.showLongToast(mActivity, R.string.open_vip_to_watch_tip);
								Intent intent = new Intent(mActivity, AlertButtonActivity.class);
								intent.putExtra("module_code", 85);
								intent.putExtra("item", item);
								startActivity(intent);
							}
						}
					}
				} else {
					Intent intent = new Intent(mActivity, MediaSeriesDetailActivity.class);
					intent.putExtra("item", item);
					startActivity(intent);
				}					
			}

		});
	}

	

	/**
	 * Adds the module, event and result to the report map, then asks the app to send it, passing
	 * operate_time. Every call here passes 0 for both time and result.
	 */
	private void reportOperate(int report_module_code, int report_event_code, int operate_time, int operate_result) {
		ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(report_module_code,
				report_event_code, operate_result);
		ApplicationHolder.getInstance().getIApp().reportToServer(operate_time);
	}
	
	@Override
	public void onClick(View v) {
		// This check is separate from the chain below. The header opens the all-series screen with
		// the whole current response, which is null until the first load succeeds.
		if (v.getId() == R.id.learn_resrouce_latest_ll) {
			Intent intent = new Intent(mActivity, MediaAllSeriesActivity.class);
			intent.putExtra("item", myData);
			mActivity.startActivity(intent);
		}
		
		//点击音乐列表功能
		if (v.getId() == R.id.learn_resource_baby_song_ll) {
			// Each branch below records a report event under module 10004, then opens the link
			// list for one fixed type id with its own title string.
			reportOperate(10004, 18, 0, 0);
			Intent intent = new Intent(mActivity, LinkListTabActivity.class);
			intent.putExtra("title", mActivity.getString(R.string.kindergarten_song));
			intent.putExtra("school_links_type_ids", 1);
			intent.putExtra("is_from_kindergarten", true);
			intent.putExtra("key_show_title_back_btn", true);
			mActivity.startActivity(intent);
		} else if (v.getId() == R.id.learn_resource_baby_video_show_ll) {
			//点击儿歌视频功能
			reportOperate(10004, 17, 0, 0);
			Intent intent = new Intent(mActivity, LinkListTabActivity.class);
			intent.putExtra("is_from_kindergarten", true);
			intent.putExtra("title", mActivity.getString(R.string.kindergarten_video_show));
			intent.putExtra("school_links_type_ids", 19);
			mActivity.startActivity(intent);
		} else if (v.getId() == R.id.learn_resource_baby_story_ll) {
			//点击绘本功能
			reportOperate(10004, 16, 0, 0);
			Intent intent = new Intent(mActivity, LinkListTabActivity.class);
			intent.putExtra("is_from_kindergarten", true);
			intent.putExtra("title", mActivity.getString(R.string.kindergarten_story));
			intent.putExtra("school_links_type_ids", 7);
			mActivity.startActivity(intent);
		} else if (v.getId() == R.id.learn_resource_baby_course_ll) {
			//点击课程功能
			reportOperate(10004, 19, 0, 0);
			Intent intent = new Intent(mActivity, LinkListTabActivity.class);
			intent.putExtra("is_from_kindergarten", true);
			intent.putExtra("title", mActivity.getString(R.string.kindergarten_course));
			intent.putExtra("school_links_type_ids", 13);
			mActivity.startActivity(intent);
		} 
		
	}

	/**
	 * Shows one cell per resource type. Tapping a cell opens the link list filtered by that type's
	 * id and name.
	 */
	private class ResourceTypeAdapter extends RecyclerView.Adapter<ResourceTypeAdapter.ViewHolder>{
		
		/**
		 * Holds the list from the type response directly, so its size drives getItemCount.
		 */
		private List<ResultSchoolLinksType.Data> listData;
		
		public ResourceTypeAdapter(List<ResultSchoolLinksType.Data> data){
			listData = data;
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder{
			public ImageView iv;
			private TextView tv;
			
			public ViewHolder(View itemView) {
				super(itemView);
				iv = (ImageView)itemView.findViewById(R.id.item_learn_resource_iv);
				tv = (TextView)itemView.findViewById(R.id.item_learn_resource_tv);
				
			}
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			ViewHolder holder = new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_learn_res_fragment_rc, parent, false));
			
			return holder;
		}
		
		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			
			// A null or empty entry shows the default icon, and its text is left as the recycled
			// view had it.
			if(!Util.isNullOrNil(listData.get(position))){
				ImageLoader.getInstance().displayImage(listData.get(position).getIcon_img(), holder.iv, Utilities.getOptions());
			}else {
				holder.iv.setBackgroundResource(R.drawable.ic_childedu_default);
			}
			if(!Util.isNullOrNil(listData.get(position))){
				holder.tv.setText(listData.get(position).getType_name());
			}
			// A new listener is set on each bind. It reads listData at click time using the
			// position captured when the cell was bound.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, LinkListTabActivity.class);
					intent.putExtra("title", listData.get(position).getType_name());
					intent.putExtra("school_links_type_ids", listData.get(position).getType_id());
					intent.putExtra("is_from_kindergarten", Util.isKindergarten(mActivity));
					intent.putExtra("key_show_title_back_btn", true);
					mActivity.startActivity(intent);
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return listData.size();
		}
		
		public List<ResultSchoolLinksType.Data> getListData() {
			return listData;
		}
	}
	
	@Override
	public void onDestroy() {
		// Both receivers are unregistered before super.onDestroy, matching their registration on
		// the activity in initView.
		if (mBroadcastReceiver != null) {
			mActivity.unregisterReceiver(mBroadcastReceiver);
		}
		if (mVipMediaStateReceiver != null) {
			mActivity.unregisterReceiver(mVipMediaStateReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Forces a reload without the dialog when VIP or purchase state changes, so unlocked items
	 * refresh their lock and play state.
	 */
	private class VipOrMediaStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
				getData(true, false);
			}
		}

	}
	
	/**
	 * Forces a reload with the loading dialog after a media unlock broadcast, bypassing the cached
	 * copy.
	 */
	private class UnlockBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
				getData(true, true);
			}
		}

	}
}
