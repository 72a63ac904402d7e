/*
 * Shows the user's saved audio/video collection in a pull-to-refresh list, plays or opens an entry
 * on tap, and removes an entry through a long-press popup. getData either fills the adapter from
 * the ACache entry or fetches from API.GetMediaCollectionList and stores the result back in the
 * cache, and updateUIByData replaces the adapter contents. A tap passes a chain of gates (VIP
 * lock, purchase check, forbidden time, daily play limit, non-WiFi confirmation) before it hands
 * the adapter's list and position to MediaApplication and starts MediaPlayerActivity. Removal
 * calls API.handleCollection and then reloads, and onResume also reloads after a short delay.
 */
package com.brilemex.child.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity.ParentCenterActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.AudioVideoCollectionAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.util.JudgeUtil;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.http.AjaxParams;

public class AudioVideoCollectionFragment extends BaseFragment {
	private static final String TAG= "childedu.AudioVideoCollectionFragment";

	private PullToRefreshListView mListView;
	private AudioVideoCollectionAdapter mAdapter;
	private String mCacheKey = "";
	private int mDataType;
	
	@Override
	public void init() {
		mListView = (PullToRefreshListView) mRootView.findViewById(R.id.collection_list_lv);
		// Only pull-down is enabled, and it calls getData with isRefresh true, which skips the
		// cache and always fetches from the server.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		mAdapter = new AudioVideoCollectionAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(true, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int i,
					long arg3) {
				
				// The code treats list row 0 as a non-data row, so row i maps to data item i - 1,
				// and a tap on row 0 gives -1 and is ignored.
				int position = i - 1;
				if (position < 0) {
					return;
				}
				
				ResultMediaCollectionList.MediaCollectionInfo mMediaInfo = mAdapter.getDataSource().get(position);
				// MediaCollectionInfo is assignable to ResultSchoolMediaInfo.Data, so the lock and
				// playability checks below work on it as a plain media item.
				ResultSchoolMediaInfo.Data item = mMediaInfo;
				if (item != null) {
					// locked (shared lock or lock state 3) and only open to VIP members
					if ((item.isShareLocked() || item.getLocked() == 3) && item.getIs_vip_member() == 0 && item.getIs_vip_res() == 1) {
						Intent intent = new Intent(mActivity,ShowLockActivity.class);
						intent.putExtra("is_from_kindergarten", com.brilemex.child.sdk.Util.isKindergarten(mActivity));
						intent.putExtra("key_is_play_pos", position);
						intent.putExtra("key_is_play_new", true);
						// The whole adapter list goes along with the position, so the lock screen
						// can resolve the tapped item itself.
						intent.putExtra("item", (ArrayList) mAdapter.getDataSource());
						mActivity.startActivity(intent);
					} else if (item.getSeries_id() == 0) {
						// A flag of 0 means playable. A flag of 1 shows the single-purchase toast
						// and any other value shows the VIP toast, and both non-zero cases then
						// open AlertButtonActivity with module code 85 and the item.
						int flag = Utilities.judgeMediaCanPlay(item);
						if (flag != 0) {
							if (flag == 1) {
								Utilities.showShortToast(mActivity, R.string.single_buy_to_watch_tip);
							} else {
								Utilities.showShortToast(mActivity, R.string.open_vip_to_watch_tip);
							}
							Intent intent = new Intent(mActivity, AlertButtonActivity.class);
							intent.putExtra("module_code", 85);
							intent.putExtra("item", item);	
							startActivity(intent);						
						} else {
							long currentTime = System.currentTimeMillis();
				        	// Checks run in order: the forbidden time window first (toast, then
				        	// parent center), then the daily viewing limit (toast only), and only
				        	// then the network check.
				        	boolean isForbidTime = Utilities.judgeCurrentTimeIsInForbidTime(mActivity,currentTime);
				        	if(isForbidTime){
				        		Utilities.showShortToast(mActivity, "当前时间段禁止播放");
								Intent intent = new Intent(mActivity,ParentCenterActivity.class);
								mActivity.startActivity(intent);
							}
				        	else if(!JudgeUtil.JudgePlayTimeIsCanPlay(mActivity))
				        	{
								Utilities.showShortToast(mActivity, "每天观看时间已超限");
				        	}
				        	else
				        	{
				        		// Any network type other than WiFi asks for confirmation in a
				        		// non-cancelable dialog, and playback starts only from the
				        		// positive button.
				        		if(Util.getNetworkType(mActivity) != ConnectivityManager.TYPE_WIFI){								
								CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
								builder.setMessage("您当前在非WIFI网络，播放音视频消耗手机流量，要继续播放吗？");
								builder.setTitle("提示");
								builder.setPositiveButton("继续播放",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											
											Log.e(TAG, "onClick play");
											// Copy of position for use inside the listener; it is
											// already adjusted for row 0.
											final int pos = position;
											
											// The list and position are registered with
											// MediaApplication before the player starts; the
											// intent itself carries only the position and flags,
											// not the list.
											MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList)(mAdapter.getDataSource()), pos);
											
											Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
											intent.putExtra("key_is_play_pos", pos);
											intent.putExtra("key_is_play_new", true);
											intent.putExtra("is_from_kindergarten", com.brilemex.child.sdk.Util.isKindergarten(mActivity));
									        mActivity.startActivity(intent);
										}

									});
								builder.setNegativeButton("取消",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});					
								CustomDialog mDialog = builder.create();
								mDialog.setCancelable(false);  
								mDialog.show();
								}
					        	else
					        	{
					        		MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList)(mAdapter.getDataSource()), position);
										
									Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
									intent.putExtra("key_is_play_pos", position);
									intent.putExtra("key_is_play_new", true);
							        mActivity.startActivity(intent);
					        	}
							}
						}
					} else {
						// A non-zero series id opens the series detail page instead of playing,
						// with no lock or time checks on this path.
						Intent intent = new Intent(mActivity, MediaSeriesDetailActivity.class);
						intent.putExtra("item", item);	
						startActivity(intent);
					}
				}
			}
			
		});
		
		// This listener is set on the inner ListView and passes its position unchanged; doCollect
		// subtracts one from it for row 0.
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int postion, long id) {
				showPopupWindow(view, postion);
		        return true; 
			}
		});
	}
	
	@Override  
    public boolean onContextItemSelected(MenuItem item) {  
		
        return super.onContextItemSelected(item);  
    }

	@Override
	public int getLayoutID() {
		return R.layout.fragment_audio_video_collection;
	}

	private void getData(boolean isRefresh, boolean showLoadingDlg) {
		// Both fields are set before the cache read because updateUIByData and the callbacks read
		// them; mDataType 1 is also what makes updateUIByData register the key with
		// MediaCacheManager.
		mDataType = 1;
		mCacheKey = "cache_media_collection_list";
		
		ResultMediaCollectionList cacheData = null;
		try {
			cacheData = (ResultMediaCollectionList)ApplicationHolder.getInstance().getACache().getAsObject(mCacheKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cached data is used only for a non-refresh call. A refresh, a missing entry or null data
		// goes to the server, and an exception from the cache read is printed and treated as a
		// miss.
		if (cacheData != null && cacheData.getData() != null && !isRefresh) {
			updateUIByData(cacheData.getData());
		} else {
            // Arguments are the user type in school, data type 1, media type 9 and false; the same
            // 9 appears in the log lines below.
            API.GetMediaCollectionList(Utilities.getUtypeInSchool(mActivity), mDataType, 9, false, new CallBack<ResultMediaCollectionList>(){
            	
				@Override
				public void prepare(String TAG, AjaxParams params) {
				}

				@Override
				public void success(ResultMediaCollectionList t) {
					if (t != null && t.getData() != null) {
						updateUIByData(t.getData());
						// The response is cached under the same key with a save time of 60 * 60 *
						// 24 = 86400, and only when its data list is non-null.
						ApplicationHolder.getInstance().getACache().put(mCacheKey, t, 60 * 60 * 24);
					} else {
						Log.i(TAG, "get collection list success, but data . dataType=%s, mediaType=%s", 
								mDataType, 9);
					}
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.i(TAG, "get collection list failure. dataType=%s, mediaType=%s, errorMessage=%s", 
							mDataType, 9, e.getErrorMessage());
					Utilities.showShortToast(mActivity, e.getErrorMessage());
				}

				@Override
				public void end() {
					// Stops the pull-to-refresh indicator once the request has finished.
					mListView.onRefreshComplete();
				}
            	
            });	
		}
	}
	
	/**
	 * Clears before adding, so each load replaces the list rather than appending to it.
	 */
	private void updateUIByData(List<ResultMediaCollectionList.MediaCollectionInfo> list) {
		if (mDataType == 1) {
			MediaCacheManager.getInstance().addMediaCache(mCacheKey);
		}
		mAdapter.clear();
		mAdapter.addData(list);
	}
	
	/**
	 * 我的收藏  更多 菜单
	 */
	private void showPopupWindow(View v , final int  postion) {
				LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		        View convertView = inflater.inflate(R.layout.popup_my_collection_menu, null);
		        // Width is a fixed 400 pixels and height wraps the content; the last argument
		        // makes the popup focusable.
		        final PopupWindow moreMenu = new PopupWindow(convertView, 400 , LayoutParams.WRAP_CONTENT,true);
				
				moreMenu.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
				moreMenu.setOutsideTouchable(true);
				moreMenu.setTouchable(true);
											
				TextView delBtn = (TextView)convertView.findViewById(R.id.popup_my_collection_menu_del_tv);
				delBtn.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						doCollect(postion);
						moreMenu.dismiss();
					}
					
				});			
				
				// X,Y 调整位置
				moreMenu.showAsDropDown(v, new Random().nextInt(80)+50, - 50 - new Random().nextInt(50));
	}
	
	
	/**
	 * 移除我的收藏
	 * @param postion
	 */
	private void doCollect(int postion) {		
		// Reports operation 5 for function 10010 with zero time cost before any check, so the
		// report is sent even when the login check below returns early.
		reportOperate(10010, 5, 0, 0);
		
		int dataType;
		// data = 媒体列表
		ResultMediaCollectionList.MediaCollectionInfo mMediaInfo = mAdapter.getDataSource().get(postion - 1);
		
		// The collect flag stays 0 for every request built here.
		int isCollect = 0;
		int isAudio = 0;
		String resourceName = "";
		int resourceID = 0;
		String picUrl = "";
		// A series entry is sent as data type 6 with the series name, id and image; a single media
		// entry is sent as data type 1 with its own name, id, thumbnail and audio flag.
		if (mMediaInfo.getSeries_id() != 0) {
			resourceName = mMediaInfo.getSeries_name();
			resourceID = mMediaInfo.getSeries_id();
			picUrl = mMediaInfo.getImg_url();
			dataType = 6;
		} else {
			// Only single media requires login. A logged-out user triggers a broadcast that
			// carries whether the item is audio, and no request is made.
			if (Utilities.getLoginStatus(mActivity) == false) {
				Intent linshiIntent = new Intent("show_linshiRegBroadcastReceiver");
				linshiIntent.putExtra("is_media_player_page", true);
				linshiIntent.putExtra("key_is_audio", mMediaInfo.isAudio());
				this.mActivity.sendBroadcast(linshiIntent);
				return;
			}
			
			isAudio = mMediaInfo.getIs_audio();
			resourceName = mMediaInfo.getName();
			resourceID = mMediaInfo.getMedia_id();
			picUrl = mMediaInfo.getThumb_img();
			dataType = 1;
		}
		
		API.handleCollection(Utilities.getUtypeInSchool(mActivity), dataType, isCollect, ""+resourceID, resourceName, isAudio, picUrl ,mMediaInfo.getPath() ,new CallBack<ResultShare>() {

			@Override
			public void prepare(String TAG, AjaxParams params) {
				
			}

			@Override
			public void success(ResultShare t) {
				// On success the shared collection list is refreshed through UIUtil and this
				// fragment reloads from the server; failure only logs and shows a toast.
				UIUtil.judgeAndGetMediaCollectionList(mActivity, 1, 1, true);
				getData(true, false);
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "handle collection failure; retCode = " + retCode + " " +e.getErrorMessage());
				Utilities.showShortToast(mActivity, e.getErrorMessage());
			}

			@Override
			public void end() {
				
			}
			
		});
	}
	
	private void reportOperate(int functionType, int op, int timeCost, int type) {
		// Records the function and operation in the report map, then sends the report with the
		// given time cost.
		ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, op, type);		
		ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume reloads from the server after 300 ms and bypasses the cache.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			
			@Override
			public void run() {
				getData(true, false);
			}
		}, 300);
	}
}
