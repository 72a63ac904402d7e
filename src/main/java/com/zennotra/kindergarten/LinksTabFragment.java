/*
 * Shows a pull-to-refresh list of media for one media type, under a header that holds a banner, a
 * description and a VIP status row. init reads the fragment arguments, builds the header, starts
 * the first load and registers a purchase-state receiver. getTypeInfo shows any cached response
 * keyed by CACHE_KEY plus mMediaType, then asks the server, rebuilds the list through
 * updateViewByData and re-caches good responses; 500 ms later a daily sync refreshes the VIP info.
 * Item clicks pass lock, purchase, forbidden-time, daily-limit and network checks before the list
 * and position go to MediaApplication and the player opens. A purchase broadcast sets isPayAfter,
 * so the next onResume replays the last clicked item.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity.MineInfoActivityForChildedu;
import com.brilemex.child.activity.ParentCenterActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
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

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class LinksTabFragment extends BaseFragment implements View.OnClickListener{
	public static final String TAG = "childedu.LinksTabFragment";
	/**
	 * Read from the "key_typeid" argument (default 0) and sent to the server together with
	 * mMediaType.
	 */
	private int mTypeId;
	private String mTypeName;
	private String mBanner;
	/**
	 * Selects what the server returns and is part of the cache key, so each media type keeps its
	 * own cache entry; init loads nothing when it is empty.
	 */
	private String mMediaType;
	/**
	 * From "school_links_type_ids" (default 7); passed to the adapter and to the lock and player
	 * screens.
	 */
	private int mParentTypeId;
	private PullToRefreshListView listView;
	
	private ImageView mediaBannerIv;
	private ImageView mediaBannerSmallIv;
	private TextView typeDescTv;
	private TextView headTitleTv;
	
	
	private MediaInfoListAdapter listAdapter;
	
	/**
	 * Prefix only; the ACache entry and the MediaCacheManager registration both use CACHE_KEY +
	 * mMediaType.
	 */
	private static final String  CACHE_KEY = "LinksTabFragment_cache"; 
	
	private TextView VIPInfoTv;
	private Button btOpenVip;
	
	private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
	/**
	 * Set by the receiver after a purchase broadcast; afterPayContinuePlay reads it on resume and
	 * resets it.
	 */
	private boolean isPayAfter = false;  
	/**
	 * -1 until an item is clicked; afterwards an adapter index with the two header rows already
	 * subtracted.
	 */
	private int mClickPosition = -1;  
	/**
	 * The value 10 selects the full-size banner view; any other value selects the small one.
	 */
	private int showType;
	private boolean isFromKindergarten;

	@Override
	public int getLayoutID() {
		return R.layout.activity_media_type;
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		if(listAdapter != null){
			listAdapter.stopAudio();
		}
		if (mVipOrMediaStateReceiver != null) {
			mActivity.unregisterReceiver(mVipOrMediaStateReceiver);
		} 
		super.onDestroy();
	}
	
	/**
	 * A forced load: drops this type's cache and reloads without the loading dialog.
	 */
	public void refreshData(){
		getTypeInfo(true);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vip_info_tv) {
			if(!Util.isNullOrNil(ConstantInfo.getInstance().getmVipInfo())){
			Intent intent = new Intent(mActivity, VipMemberActivity.class);
			intent.putExtra("item", ConstantInfo.getInstance().getmVipInfo());
			mActivity.startActivity(intent);
			}
		} else if (v.getId() == R.id.btn_vip_edit) {
			if(btOpenVip.getText().toString().trim().equals("马上开通")){
				Intent intent = new Intent(mActivity, VipMemberActivity.class);
				intent.putExtra("item", ConstantInfo.getInstance().getmVipInfo());
				mActivity.startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(),MineInfoActivityForChildedu.class);
				intent.putExtra("avatar_check", true);
				startActivity(intent);
			}
		}

	}
	
	private void getTypeInfo(boolean forceRefresh){
		// Returns when init has not yet found the list view, because every callback path touches
		// it.
		if(listView == null){
			return;
		}
		ResultSchoolTypeInfoWithMedias cacheData = null; 
		try { 
			// A failed cache read is only printed, and cacheData stays null, so the network
			// request still runs.
			cacheData = (ResultSchoolTypeInfoWithMedias) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mMediaType);  
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cache is read before it is cleared, but a forced load ignores it; the entry comes
		// back only after a successful response.
		if(forceRefresh){
			clearCache();
		}
		// A cache hit fills the view at once, and the request below still runs, so the view is
		// built twice: once from cache, once from the server.
		if(!forceRefresh && cacheData != null && cacheData.getData() != null){
			Log.i(TAG, "getTypeInfo hit cache, typeId = %s", mMediaType);
			updateViewByData(cacheData.getData());
		}
		
		Log.i(TAG, "getTypeInfo mTypeId = %s", mMediaType);
		
		// Only non-forced loads show the dialog, because pull-to-refresh shows its own indicator.
		if(!forceRefresh){
			showLoadingDialog("");
		}
		API.schoolGetTypeInfoWithMedias(mMediaType, mTypeId, new CallBack<ResultSchoolTypeInfoWithMedias>() {
			
			@Override
			public void prepare(String url, AjaxParams params) {
			}
			
			@Override
			public void success(ResultSchoolTypeInfoWithMedias t) {
				// getType() must be non-null, since updateViewByData dereferences it without a
				// check; cached data passed this same test before it was stored.
				if(t != null && t.getData() != null && t.getData().getType() != null) {
					Log.i(TAG, "getTypeInfo success");
					ResultSchoolTypeInfoWithMedias.TypeWithMedias tm = t.getData();
					dismissLoadingDialog();
					// Only a response whose medias list was non-null is cached, because
					// updateViewByData returns false otherwise.
					boolean hasCache = updateViewByData(tm);
					if(hasCache){
						// cached for one day
						ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mMediaType, t, 86400);
					}

				}else{
					Log.e(TAG, "getTypeInfo resp error");
					dismissLoadingDialog();
					// The error and failure paths must end the pull indicator themselves; on
					// success updateViewByData ends it.
					listView.onRefreshComplete();
				}
			}
			
			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "getTypeInfo failure errorMessage=%s", e.getErrorMessage());
				dismissLoadingDialog();
				listView.onRefreshComplete();
			}
			
			@Override
			public void end() {
			}
		});
		// Runs after every getTypeInfo call, forced or not, 500 ms later on the main thread.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			
			@Override
			public void run() {
				// op code 7: VIP info of the current user
				API.dailySyncCheck("7", new CallBack<ResultDailySync>() {

					@Override
					public void prepare(String url, AjaxParams params) {
					}

					@Override
					public void success(ResultDailySync t) {
						// Scans every sync entry. Only op 7 entries with a payload are parsed: the
						// payload is a JSON string that fastjson turns into VipInfo. It is stored
						// in ConstantInfo, where onClick and getAdvData read it.
						if(t != null && t.getData() != null && t.getData().size() > 0){
							for (int i = 0; i < t.getData().size(); i++) {
								ResultDailySync.SyncData syncData = t.getData().get(i);
								if(syncData != null && syncData.getOp() == 7
										&& syncData.getData() != null){
									ResultDailySync.SyncData.VipInfo data = JSON.parseObject(syncData.getData(), new TypeReference<ResultDailySync.SyncData.VipInfo>(){});
									
									ConstantInfo.getInstance().setmVipInfo(data);
									// The VIP row appears only when the type name contains "VIP".
									// A VIP sees the expiry date and remaining days, the button
									// hidden and the text clickable. A non-VIP sees a prompt and
									// the open button. Other types hide both.
									if(data.isVip()&&(mTypeName!=null&&mTypeName.contains("VIP")))
									{
										VIPInfoTv.setText("VIP到期："+Utilities.formatTimeStampUtilDay(data.getVip_end_time())+", 还剩"+Utilities.getDistanceDay(data.getVip_end_time())+"天");
										btOpenVip.setVisibility(View.GONE);
										VIPInfoTv.setVisibility(View.VISIBLE);
										VIPInfoTv.setOnClickListener(LinksTabFragment.this);
									}else if((mTypeName!=null&&mTypeName.contains("VIP")))
									{
										VIPInfoTv.setVisibility(View.VISIBLE);
										VIPInfoTv.setText("您还不是VIP");
										btOpenVip.setVisibility(View.VISIBLE);
										btOpenVip.setText(R.string.open_at_once);
										btOpenVip.setBackgroundResource(R.drawable.shape_round_red_r);
									}else{
										btOpenVip.setVisibility(View.GONE);
										VIPInfoTv.setVisibility(View.GONE);
									}
								}
							}
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "dailySyncCheck failure");
					}

					@Override
					public void end() {
					}
				});
			}
		}, 500);
	}
	
	/**
	 * Requests one image ad for slot "41", sending the user's is_vip flag, -1 and the type name.
	 * It needs ConstantInfo to already hold VipInfo, which the op 7 sync stores. On success it
	 * shows the first source of the first result in the small banner.
	 */
	private void getAdvData() {
		ResultDailySync.SyncData.VipInfo vipInfo = ConstantInfo.getInstance().getmVipInfo();
		AdvBean bean41 = new AdvBean("image", "41", 1);
	    ArrayList<AdvBean> advBeans = new ArrayList<AdvBean>();
	    advBeans.add(bean41);
        String data = com.brilemex.child.sdk.Util.getAdvRequestData(advBeans);
		 API.getAD(vipInfo.getIs_vip()+"", Integer.toString(-1), mTypeName, data, new CallBack<ResultAD>() {
				
				@Override
				public void prepare(String url, AjaxParams params) {
				}
				
				@Override
				public void success(ResultAD t) {
					String mBannerImg = t.getData().get(0).getResult().get(0).getSource();
					mediaBannerIv.setVisibility(View.GONE);
					mediaBannerSmallIv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mBannerImg, mediaBannerSmallIv, Utilities.getOptions());
				}
				
				@Override
				public void failure(int retCode, AppException e) {
					Log.e(TAG, retCode + "");
				}
				
				@Override
				public void end() {
				}
			});
	}
	
	/**
	 * Removes only this media type's entry; other types' caches stay.
	 */
	public void clearCache() {
		if (CACHE_KEY != null) {
			ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mMediaType);  
		}
	}
	
	/**
	 * Builds a new adapter on every call, using the server's media_show_type, and fills the
	 * header. Returns true only when the medias list is non-null; getTypeInfo uses that to decide
	 * whether to cache.
	 */
	private boolean updateViewByData(ResultSchoolTypeInfoWithMedias.TypeWithMedias tm) {
		
		boolean hasData = false;

		if (tm != null) {

			
			// Records this type's cache key with MediaCacheManager.
			MediaCacheManager.getInstance().addMediaCache(CACHE_KEY + mMediaType);
			
			listAdapter = new MediaInfoListAdapter(mActivity,tm.getType().getMedia_show_type(),isFromKindergarten);
			listAdapter.setmParentTypeId(mParentTypeId);
			listAdapter.setmShouldHideDesc(true);
			listView.setAdapter(listAdapter);
			// Ends the pull indicator even when medias turns out to be null.
			listView.onRefreshComplete();
			
			headTitleTv.setText(Util.nullAsNil(tm.getType().getType_name()));
			// The description uses the server text first, then a type name that contains "VIP";
			// otherwise the view is left unchanged.
			if (!Util.isNullOrNil(tm.getType().getType_desc())) {
				typeDescTv.setText(tm.getType().getType_desc(), null);
				typeDescTv.setVisibility(View.VISIBLE);
			}else if(mTypeName!=null&&mTypeName.contains("VIP")){
				typeDescTv.setText(mTypeName, null);
				typeDescTv.setVisibility(View.VISIBLE);
			}

			if(tm.getMedias() != null){
				
				listAdapter.clear();
				listAdapter.addData(tm.getMedias());
				listAdapter.notifyDataSetChanged();
				
				Log.i(TAG, "getTypeInfo Banner_img = %s", tm.getType().getBanner_img());
				// Banner source order is mBanner, then the server's banner_img, else both views
				// are hidden. For example, with showType 0 and only banner_img set, the small view
				// shows banner_img.
				if(!Util.isNullOrNil(mBanner)){
					if(showType == 10){
						mediaBannerIv.setVisibility(View.VISIBLE);
						mediaBannerSmallIv.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(mBanner, mediaBannerIv, Utilities.getOptions());
					}else{
						mediaBannerIv.setVisibility(View.GONE);
						mediaBannerSmallIv.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(mBanner, mediaBannerSmallIv, Utilities.getOptions());
					}
				}else if(!Util.isNullOrNil(tm.getType().getBanner_img())){
					// The large view is loaded before the branch, so in the small case both views
					// receive the image but only the small one is visible.
					ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), mediaBannerIv, Utilities.getOptions());
					if(showType == 10){
						mediaBannerIv.setVisibility(View.VISIBLE);
						mediaBannerSmallIv.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), mediaBannerIv, Utilities.getOptions());
					}else{
					mediaBannerIv.setVisibility(View.GONE);
					mediaBannerSmallIv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), mediaBannerSmallIv, Utilities.getOptions());
					}
				}else{
					mediaBannerIv.setVisibility(View.GONE);
					mediaBannerSmallIv.setVisibility(View.GONE);
				}
				
				hasData = true;
			}
		}
		return hasData;
	}
	
	@Override
	public void init() {
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			mMediaType = bundle.getString("media_type");
			mTypeName = bundle.getString("type_name");
			mParentTypeId = bundle.getInt("school_links_type_ids", 7);
			mTypeId = bundle.getInt("key_typeid", 0);
		}
		
		listView = (PullToRefreshListView)mRootView.findViewById(R.id.media_list_lv);
		View v = mActivity.getLayoutInflater().inflate(R.layout.media_type_header, null);
		mediaBannerIv = (ImageView) v.findViewById(R.id.media_banner_iv);
		mediaBannerSmallIv = (ImageView) v.findViewById(R.id.media_banner_small_iv);
		typeDescTv = (TextView) v.findViewById(R.id.media_type_desc_tv);
		VIPInfoTv = (TextView)  v.findViewById(R.id.vip_info_tv);
		btOpenVip = (Button) v.findViewById(R.id.btn_vip_edit);
		btOpenVip.setOnClickListener(this);
		
		ListView listViewTemp = listView.getRefreshableView();
		// This header, plus the pull-to-refresh view's own header row, makes up the two positions
		// that item clicks subtract.
		listViewTemp.addHeaderView(v);
		
		mRootView.findViewById(R.id.layout_forum_detail_header).setVisibility(View.GONE);
		headTitleTv = (TextView)mRootView.findViewById(R.id.head_title);
		shortDescTv = (TextView)mRootView.findViewById(R.id.media_info_short_desc);
		
		headTitleTv.setText(Util.nullAsNil(mTypeName));
		
		// The first load runs only when a media type was given; listeners and the receiver are set
		// up either way.
		if(!Util.isNullOrNil(mMediaType)){
			getTypeInfo(false);
		}
		addListener();
		mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
		IntentFilter filter1 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
		// Registered on the activity, which is why onDestroy unregisters it there.
		mActivity.registerReceiver(mVipOrMediaStateReceiver, filter1);
	}
	
	private void addListener(){
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down forces a fresh load; pull-up does nothing.
				getTypeInfo(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
			
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// skip the refresh header and the list header
				position = position - 2;
				
				// Taps on header rows give negative positions and are ignored.
				if (position < 0) {
					return;
				}
				// Recorded before any check, so a purchase can later replay this same item.
				mClickPosition = position;
				ResultSchoolMediaInfo.Data item = (ResultSchoolMediaInfo.Data) listAdapter.getItem(position);
				if(item != null){
					
					if(item.getSeries_id() == 0){		// 单个媒体
						Log.i("mdzz", "");
						
						// Shown as locked when it is share-locked or locked == 3, the user is not
						// a VIP member and the resource is VIP-only. The lock screen gets the full
						// list and the position.
						if ((item.isShareLocked() ||item.getLocked()==3)&& item.getIs_vip_member()==0 &&(item.getIs_vip_res()==1)) {
							Intent intent = new Intent(mActivity, ShowLockActivity.class);
							intent.putExtra("key_is_play_pos", position);
							intent.putExtra("key_is_play_new", true);
							intent.putExtra("item",(ArrayList<ResultSchoolMediaInfo.Data>) listAdapter.getDataSource());		
							intent.putExtra("school_links_type_ids", mParentTypeId);	
							mActivity.startActivity(intent);
						} else {	
							// 0 means playable. 1 shows the single-purchase toast and any other
							// non-zero value the open-VIP toast; both then open
							// AlertButtonActivity with module code 85.
							int canplay = Utilities.judgeMediaCanPlay(item);
							if(canplay != 0 )
							{
								if(canplay == 1)
								{
									Utilities.showShortToast(mActivity,R.string.single_buy_to_watch_tip);
								}
								else
								{
									Utilities.showShortToast(mActivity,R.string.open_vip_to_watch_tip);
								}
								Intent intent = new Intent(mActivity, AlertButtonActivity.class);
								intent.putExtra("module_code", 85);
								intent.putExtra("item", item);
								startActivity(intent);
							}else {
								long currentTime = System.currentTimeMillis();
								// Forbidden time is checked first and sends the user to the parent
								// center; the daily limit check after it only shows a toast.
								if (Utilities.judgeCurrentTimeIsInForbidTime(mActivity, currentTime)) {
									Utilities.showShortToast(mActivity, "当前时间段禁止播放");
									Intent intent = new Intent(mActivity,
											ParentCenterActivity.class);
									mActivity.startActivity(intent);
								}else if(!JudgeUtil.JudgePlayTimeIsCanPlay(mActivity))
								{
									Utilities.showShortToast(mActivity, "每天观看时间已超限");
								}else {
									
									// 1 is WIFI
									if (com.brilemex.child.sdk.Util.getNetworkType(mActivity) != 1) {
										// Copied into a final local so the dialog's listener can
										// use it.
										final int pos = position;
										CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
										builder.setMessage("您当前在非WIFI网络，播放音视频消耗手机流量，要继续播放吗？");
										
										builder.setTitle("提示");
										builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Log.e(TAG, "onClick play");
												
												// The playlist and position go to MediaApplication
												// before the player starts; the intent carries the
												// same position.
												MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) listAdapter.getDataSource(), pos);
												
												Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
												intent.putExtra("key_is_play_pos", pos);
												intent.putExtra("key_is_play_new", true);
												intent.putExtra("school_links_type_ids", mParentTypeId);	
												intent.putExtra("is_from_kindergarten", isFromKindergarten);
												mActivity.startActivity(intent);
											}
										});
										builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										CustomDialog dialog =  builder.create();
										// The dialog cannot be cancelled; only its two buttons
										// close it.
										dialog.setCancelable(false);
										dialog.show();
									}else {
										// On WIFI playback starts at once, with no confirmation.
										MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) listAdapter.getDataSource(), position);
										
										Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
										intent.putExtra("key_is_play_pos", position);
										intent.putExtra("key_is_play_new", true);
										intent.putExtra("school_links_type_ids", mParentTypeId);	
										mActivity.startActivity(intent);
									}
								}				
							}
						}
					}else{	// 系列媒体
						Intent intent = new Intent(mActivity, MediaSeriesDetailActivity.class);
						intent.putExtra("item", item);
						startActivity(intent);
					}
					
				}
			}
			
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		afterPayContinuePlay();	
	}
	
	private void afterPayContinuePlay(){
		// Acts only after a purchase broadcast and a recorded click. It gives up for a missing
		// item, a series, forbidden time or a reached daily limit. isPayAfter is reset on every
		// path, so one broadcast triggers at most one replay.
		if(isPayAfter && mClickPosition != -1 ){
			ResultSchoolMediaInfo.Data item = (ResultSchoolMediaInfo.Data) listAdapter.getItem(mClickPosition);
			if (item == null || item.getSeries_id() != 0
					|| Utilities.judgeCurrentTimeIsInForbidTime(mActivity, System.currentTimeMillis())
					|| !JudgeUtil.JudgePlayTimeIsCanPlay(mActivity)) {
				isPayAfter = false;
				return;
			}
			MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) listAdapter.getDataSource(), mClickPosition);
			Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
			intent.putExtra("key_is_play_pos", mClickPosition);
			intent.putExtra("key_is_play_new", true);
			startActivity(intent);
		}
		isPayAfter = false;
		
	}
	
	private TextView shortDescTv;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "onActivity");
	}
	
	private class VipOrMediaStateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the action registered in init; it forces a reload and marks the last click
			// for replay on the next onResume.
			if(intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")){
				refreshData();
				isPayAfter = true;
			}
		}
		
	}

	
}
