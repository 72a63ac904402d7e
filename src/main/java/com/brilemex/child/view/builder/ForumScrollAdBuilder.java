/*
 * Builds a header view holding an auto-scrolling image carousel sized to the screen width, with a
 * dot row that tracks the visible page and is filled by loadData. The constructor flag picks one
 * of two layouts. Only the non-kindergarten layout also wires these: shortcut entries that open
 * list screens or web pages, a paged grid of function links supplied through setListData, a VIP
 * entry whose label follows a daily-sync reply requested 500 ms after construction, and a floating
 * now-playing bar. That bar is updated by broadcasts from the music service and sends play or
 * pause through a binder obtained when initView binds the service; destroy undoes both
 * registrations. Hosts take the result from getView and call startChange and stopChange to resume
 * or pause the carousel.
 */
package com.brilemex.child.view.builder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.adapter.ForumAdViewPagerAdapter;
import com.brilemex.child.adapter.FunctionViewPagerAdapter;
import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.plugin.autoscroll.AutoScrollViewPager;
import com.brilemex.child.plugin.autoscroll.PageAutoChangeListener;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.LinkListTabActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;

/**
 * Serves as the single click listener for the shortcut and message views, and as the hook the host
 * calls to pause or resume automatic paging.
 */
public class ForumScrollAdBuilder implements View.OnClickListener, PageAutoChangeListener {

	private static final String TAG = "childedu.ForumScrollAdBuilder";
	
	private Context mContext;
	private LinearLayout mainLayout;
	
	private LinearLayout layoutDotGroup;
	private RelativeLayout relativeLayout;
	/**
	 * Index of the carousel dot now drawn as selected; onPageSelected reads it to clear the old
	 * dot before marking the new one.
	 */
	private int currentDotIndex = 0;
	private AutoScrollViewPager viewPager;
	private RelativeLayout homePagerMessageRl;
	private TextView homePagerMessageTv;
	private Button homePagerMessageBt;
	private ImageView mDefaultImageIv;
	private FrameLayout scoreViewPagerFl;
	private LinearLayout navBarLL; 
	/**
	 * Fixed by the constructor before initView runs; when true the smaller layout is used, so the
	 * player, VIP and function-grid fields stay null.
	 */
	private boolean mIsKindergarten = false;
	/**
	 * Set to true when the VIP screen is opened from this header; only setFromVipTip changes it
	 * back, so callers read it and reset it themselves.
	 */
	private boolean isFromVipTip = false;
	
	//接口播放控制
	private RelativeLayout mFloatViewRL;
	private TextView mMediaNameTv;
	private ImageView mPlayOrPauseIv;
	private MusicListener mMusicListener;
	private MyServiceConnection mMyServiceConnection;
	private MyReceiever mReceiver;
	/**
	 * Position in mMusicList of the item named by the last play or next broadcast; it is
	 * bounds-checked against the list before every use.
	 */
	private int mCurrentPosition;
	/**
	 * Filled only by the INDEX_PLAY broadcast; the AUTO_NEXT and RANDOM_NEXT broadcasts send just
	 * a position and index into this stored list.
	 */
	private ArrayList<ResultSchoolMediaInfo.Data> mMusicList;
	
	/**
	 * Local copy of the playback state, changed by the button and by broadcasts; the button uses
	 * it to choose between play and pause without asking the service.
	 */
	private boolean mIsPlaying;
	
	private TextView mVIPTv;
	/**
	 * Null until the daily-sync reply arrives, and the VIP entry ignores taps while it is null.
	 */
	private ResultDailySync.SyncData.VipInfo mVipInfo;
	private ViewPager functionViewPager;
	private LinearLayout function_ll;
	private FrameLayout functionFl;
	/**
	 * Index of the function-grid dot now drawn as selected, kept in step by the pager listener set
	 * in setListData.
	 */
	private int functionCurrentIndex = 0;
	
	private List<ResultSchoolLinksType.Data> listData;
	
	/**
	 * Cleared when the carousel frame is hidden; after that, audio broadcasts hide the floating
	 * bar instead of showing it, and nothing in this class sets the flag back to true.
	 */
	private boolean isShowAudioTip = true;
	
	private int testIndex = 0;
	private String testStr = "";
	/**
	 * Link opened when the message bar is tapped; while it is empty or null the tap does nothing.
	 */
	private String url = "";
	/**
	 * Uses the full layout with shortcuts, player bar and VIP entry, because mIsKindergarten keeps
	 * its default of false.
	 */
	public ForumScrollAdBuilder(Context context) {
		mContext = context;
		initView();
	}
	
	public ForumScrollAdBuilder(Context context, boolean isKindergarten) {
		mContext = context;
		// Must be set before initView, which reads it to choose the layout and the carousel
		// height.
		mIsKindergarten = isKindergarten;
		initView();
	}
	
	public boolean getFromVipTip() {
		return isFromVipTip;
	}

	public void setFromVipTip(boolean fromVipTip) {
		isFromVipTip = fromVipTip;
	}
	/**
	 * Inflates the layout, sizes the carousel and, for the full layout, registers click handlers,
	 * binds the music service and registers the broadcast receiver that destroy later releases. It
	 * then schedules the VIP sync.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// Without a context nothing is inflated, so getView returns null and most later calls
		// would fail on null views.
		if(mContext == null) {
			Log.e(TAG, "initView fail, mContext is null");
			return;
		}
		// Carousel height is width times this ratio: a 1080 px wide screen gives (int)(1080 ×
		// 0.4388…) = 474 px, and the kindergarten ratio below gives 420 px.
		double heightFactor = 0.4388888888888889;
		
		if(mIsKindergarten) {
			mainLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.view_autoscroll_ad, null);
			heightFactor = 0.3888888888888889;
		} else {
			mainLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.viewpager_forum_scroll_ad, null);
			// Each of these shortcuts is handled in onClick, which tells them apart by view id.
			mainLayout.findViewById(R.id.childedu_song_tv).setOnClickListener(this);
			mainLayout.findViewById(R.id.childedu_video_tv).setOnClickListener(this);
			mainLayout.findViewById(R.id.childedu_story_tv).setOnClickListener(this);
			mainLayout.findViewById(R.id.childedu_learning_tv).setOnClickListener(this);
			mainLayout.findViewById(R.id.childedu_buy_good_tv).setOnClickListener(this);
			mainLayout.findViewById(R.id.childedu_go_forum_tv).setOnClickListener(this);
			mainLayout.findViewById(R.id.childedu_micro_lesson_tv).setOnClickListener(this);
			mainLayout.findViewById(R.id.childedu_find_curriculum_tv).setOnClickListener(this);
			mainLayout.findViewById(R.id.childedu_modern_parenting_ll).setOnClickListener(this);
			mainLayout.findViewById(R.id.childedu_vip_ll).setOnClickListener(this);
			mFloatViewRL = (RelativeLayout) mainLayout.findViewById(R.id.forum_scroll_ad_float_view_rl);//悬浮窗口布局
			mMediaNameTv = (TextView) mainLayout.findViewById(R.id.forum_scroll_ad_float_view_name_tv);
			mPlayOrPauseIv = (ImageView) mainLayout.findViewById(R.id.forum_scroll_ad_float_view_play_pause_iv);
			mVIPTv = (TextView) mainLayout.findViewById(R.id.childedu_vip_open_tv);
			functionViewPager = (ViewPager) mainLayout.findViewById(R.id.home_pager_function_vp);
			function_ll = (LinearLayout) mainLayout.findViewById(R.id.function_viewpager_with_dot);
			functionFl = (FrameLayout) mainLayout.findViewById(R.id.function_fl);
			
			// The button acts on mIsPlaying rather than asking the service; if the binder has not
			// connected yet, a tap changes nothing.
			mPlayOrPauseIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						if(mMusicListener != null){
							if(!mIsPlaying) {
								mMusicListener.play();
								mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_normal);
							} else {
								mMusicListener.pause();
								mPlayOrPauseIv.setImageResource(R.drawable.ic_play_normal);
							}
							// The state flips only after the remote call returns; a
							// RemoteException skips this line, so the icon and flag keep their old
							// values.
							mIsPlaying = !mIsPlaying;
						};
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
			
			// A tap does nothing until an INDEX_PLAY broadcast has supplied a list. It then gives
			// the list and position to the media singleton and opens the player at that item as
			// new playback.
			mFloatViewRL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mMusicList != null && mCurrentPosition>=0 && mCurrentPosition < mMusicList.size()){
						MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMusicList,mCurrentPosition);
						Intent intent = new Intent(mContext,MediaPlayerActivity.class);
						intent.putExtra("is_from_kindergarten", true);
						intent.putExtra("key_is_play_pos", mCurrentPosition);
						intent.putExtra("key_is_play_new", true);
						mContext.startActivity(intent);
					}
				}

			});
			
			// 绑定音乐播放服务
			mMyServiceConnection = new MyServiceConnection();
			
			// The action intent is restricted to this app's package with setPackage.
			// BIND_AUTO_CREATE starts the service if needed, and mMusicListener is assigned later
			// and asynchronously in MyServiceConnection.
			Intent serviceIntent = new Intent("com.brilemex.child.mediaplayer.MusicPlayerService");
			serviceIntent.setPackage(ApplicationHolder.getInstance().getIApp()
					.getAppPackageName());
			mContext.bindService(serviceIntent, mMyServiceConnection,
					Context.BIND_AUTO_CREATE);
			
			//播放状态改变接收器
			mReceiver = new MyReceiever(); 
			// These six actions are the ones MyReceiever.onReceive tells apart; an action left off
			// this filter would never reach it.
			IntentFilter filter = new IntentFilter();
			filter.addAction("childedu.action.INDEX_PLAY");
			filter.addAction("childedu.action.INDEX_PAUSE");
			filter.addAction("childedu.action.INDEX_START");
			filter.addAction("childedu.action.INDEX_STOP");
			filter.addAction("childedu.action.AUTO_NEXT");
			filter.addAction("childedu.action.RANDOM_NEXT");
			mContext.registerReceiver(mReceiver, filter);
		}
		
		// Both layouts are expected to contain these ids, because the code below runs for either
		// branch and does not check for null.
		homePagerMessageRl = (RelativeLayout) mainLayout.findViewById(R.id.home_pager_message_rl);
		homePagerMessageRl.setOnClickListener(this);
		homePagerMessageTv = (TextView) mainLayout.findViewById(R.id.home_pager_message_tv);
		homePagerMessageBt = (Button) mainLayout.findViewById(R.id.home_pager_message_bt);
		homePagerMessageBt.setOnClickListener(this);
		
        scoreViewPagerFl = (FrameLayout)  mainLayout.findViewById(R.id.forum_builder_fl);
		viewPager = (AutoScrollViewPager)mainLayout.findViewById(R.id.vp_viewpager_with_dot);
		navBarLL = (LinearLayout) mainLayout.findViewById(R.id.forum_scroll_ad_nav_ll);
		mDefaultImageIv = (ImageView) mainLayout.findViewById(R.id.vp_viewpager_default_image_iv);

		// Width is read through the Activity's window manager, so the context must be an Activity
		// or the cast throws ClassCastException; getWidth is deprecated, hence the suppression
		// above.
		WindowManager wm = ((Activity)mContext).getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		
		// The pager and the placeholder image get the same size, so hiding the placeholder later
		// does not shift the layout.
		viewPager.getLayoutParams().width = width;
		viewPager.getLayoutParams().height = (int) (width * heightFactor);
		mDefaultImageIv.getLayoutParams().width = width;
		mDefaultImageIv.getLayoutParams().height = (int) (width * heightFactor);
		
		layoutDotGroup = (LinearLayout) mainLayout.findViewById(R.id.viewpager_with_dot_group);
		relativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.realtabcontent_forum_dot_bg);
		relativeLayout.setBackgroundResource(R.drawable.transparent_background); 
		
		// Requests sync item 7, the one case handled in checkDailySync, which carries the VIP
		// info.
		checkDailySync("7");
	}

	/**
	 * Hiding also turns off the floating audio bar for later broadcasts; showing the frame again
	 * does not turn it back on.
	 */
	public void setIsShowScollViewPager(boolean isShowScollViewPager){
		if(isShowScollViewPager){
			scoreViewPagerFl.setVisibility(View.VISIBLE);
		}else{
			scoreViewPagerFl.setVisibility(View.GONE);
			isShowAudioTip = false;
		}
	}

	/**
	 * Gives the number of 10-item pages with a minimum of one: 0 to 10 items give 1, 11 gives 2
	 * (the remainder 1 is subtracted once), and 25 gives 3 (15, then 5, then −5). A null list
	 * throws NullPointerException.
	 */
	private int getFunctionPageCount(List<ResultSchoolLinksType.Data> listData){
		int functionPagerCount = 1;
		if(listData.size() >= 0 && listData.size() <= 10){
			functionPagerCount = 1;
		}else if(listData.size() > 10 ){
			int i=listData.size() - 10;
			while(i >0){
				i = i - 10;
				functionPagerCount++;
			}
		}
		return functionPagerCount;
	}
	
	/**
	 * Works only with the full layout, where the function pager and dot row exist. The same page
	 * count drives both the adapter and the dots, so they always agree.
	 */
	public void setListData(List<ResultSchoolLinksType.Data> listData){
		this.listData=listData;
		int functionPagerCont = getFunctionPageCount(listData);
		functionViewPager.setAdapter(new FunctionViewPagerAdapter(mContext, listData, functionPagerCont));
		initFunctionDot(functionPagerCont);
		functionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				ImageView imgPreDot, imgNextDot;

				// getChildAt returns null for an index outside the dot row; in that case neither
				// dot changes and the stored index stays as it was.
				imgPreDot = (ImageView) function_ll.getChildAt(functionCurrentIndex);
				imgNextDot = (ImageView) function_ll.getChildAt(position);
				if (imgNextDot != null && imgPreDot != null) {
					imgPreDot.setImageResource(R.drawable.ic_dot_n);
					imgNextDot.setImageResource(R.drawable.ic_dot_s);
					functionCurrentIndex = position;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	/**
	 * The placeholder stays visible until a caller hides it here, usually after carousel images
	 * are ready.
	 */
	public void removeDefaultImage() {
		if (mDefaultImageIv != null) {
			mDefaultImageIv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing when context is null. Call it once per builder: Android throws
	 * IllegalArgumentException when unregistering a receiver or unbinding a connection that is not
	 * registered, and these fields are not cleared.
	 */
	public void destroy(Context context) {
		if(context != null) {
			Activity mainActivity = ((Activity)context);
			if(mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
			}
			if(mMyServiceConnection != null) {
				mContext.unbindService(mMyServiceConnection);
			}
		}
	}
	
	
	
	
	/**
	 * Looks up the icon, label and container of one function item once, so a RecyclerView adapter
	 * can reuse them without calling findViewById again.
	 */
	public class ViewHolder extends  RecyclerView.ViewHolder{
		 ImageView itemIcon ;
		 TextView itemText;
		 LinearLayout functionItemLayout;
		public ViewHolder (View itemView) {
			super(itemView);
			itemIcon = (ImageView) itemView.findViewById(R.id.item_iv);
			itemText = (TextView) itemView.findViewById(R.id.item_tv);
			functionItemLayout = (LinearLayout) itemView.findViewById(R.id.function_item_ll);
		}

	}


	
	/**
	 * Posts the request to the main thread with a 500 ms delay; a null or empty ops string sends
	 * nothing. Only reply entries with op 7 are used. Their data text becomes the VIP info, which
	 * updates the VIP entry and the global ConstantCode.ISVIP flag. A failure is only logged, so
	 * earlier VIP state remains.
	 */
	private void checkDailySync(final String ops){
		if(Util.isNullOrNil(ops)){
			return;
		}
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				API.dailySyncCheck(ops, new CallBack<ResultDailySync>() {

					@Override
					public void success(ResultDailySync t) {
						// A missing or empty reply leaves mVipInfo and ConstantCode.ISVIP
						// unchanged.
						if(t == null || t.getData() == null || t.getData().size() <= 0){
							return;
						}
						for (int i = 0; i < t.getData().size(); i++) {
							ResultDailySync.SyncData syncData = t.getData().get(i);
							if(syncData == null){
								continue;
							}
							switch (syncData.getOp()) {
							case 7:
								if(syncData.getData() == null){
									break;
								}
								// The entry's data is a JSON string and is parsed into VipInfo
								// with a TypeReference.
								ResultDailySync.SyncData.VipInfo vipInfo = JSON.parseObject(syncData.getData() , new TypeReference<ResultDailySync.SyncData.VipInfo>() {
								});
								setmVipInfo(vipInfo);
								// Only is_vip == 1 counts as VIP; any other value sets the global
								// flag to false.
								if(vipInfo.getIs_vip() == 1){
									ConstantCode.ISVIP = true;
								}else{
									ConstantCode.ISVIP = false;
								}
								break;

							default:
								break;
							}
						}
					}

					@Override
					public void prepare(String url, AjaxParams params) {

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
	 * 加载广告轮播图
	 */
	public void loadData(JSONArray picArray) {
		// A null array is logged and ignored, so the carousel keeps its current content. An empty
		// array hides the pager, the dots and the dot background.
		if(picArray == null) {
			Log.e(TAG, "in loadData() picArray is null");
			return;
		}
		int length = picArray.length();
		
		if (picArray == null || picArray.length() == 0) {
			viewPager.setVisibility(View.GONE);
			
			if(layoutDotGroup != null){
				layoutDotGroup.setVisibility(View.GONE);
			}
			if(relativeLayout != null){
				relativeLayout.setVisibility(View.GONE);
			}
		}else{
			// The dots are rebuilt before the adapter is set, so dot 0 starts selected to match
			// the first page.
			initDot(length);// 小圆点
			viewPager.setAdapter(new ForumAdViewPagerAdapter(mContext, picArray).setInfiniteLoop(true));
			// Each page stays 4500 ms before the pager moves on by itself.
			viewPager.setInterval(4500);// 设置定时时间间隔
			viewPager.startAutoScroll();
			
			// 设置滑动监听事件
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					ImageView imgPreDot, imgNextDot;

					// Same dot handover as in the function grid: a missing child at either index
					// leaves the indicator and currentDotIndex unchanged.
					imgPreDot = (ImageView) layoutDotGroup.getChildAt(currentDotIndex);
					imgNextDot = (ImageView) layoutDotGroup.getChildAt(position);
					if (imgNextDot != null && imgPreDot != null) {
						imgPreDot.setImageResource(R.drawable.ic_dot_n);
						imgNextDot.setImageResource(R.drawable.ic_dot_s);
						currentDotIndex = position;
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}

			});
		}
		
		
	}
	
	/**
	 * 加载小圆点
	 */
	private void initDot(int length) {
		// The old dots are cleared first, so reloading does not add to them. Each dot is 16 × 16
		// with 5 on each side, all in raw pixels rather than dp, and only the first starts
		// selected.
		layoutDotGroup.removeAllViews();
		
		for (int i = 0; i < length; i++) {
			
			ImageView imgDot = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
			lp.setMargins(5, 0, 5, 0);
			imgDot.setLayoutParams(lp);
			
			if (i == 0) {
				imgDot.setImageResource(R.drawable.ic_dot_s);
			} else {
				imgDot.setImageResource(R.drawable.ic_dot_n);
			}
			
			layoutDotGroup.addView(imgDot);
		}
	}
	
	/**
	 * Builds one dot per function page, like initDot. It also shows the dot row only when there
	 * are two or more pages and sets the grid frame to 170 dp with the row or 156 dp without it.
	 */
	private void initFunctionDot(int length) {
		function_ll.removeAllViews();
		for (int i = 0; i < length; i++) {
			
			ImageView imgDot = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
			lp.setMargins(5, 0, 5, 0);
			imgDot.setLayoutParams(lp);
			
			if (i == 0) {
				imgDot.setImageResource(R.drawable.ic_dot_s);
			} else {
				imgDot.setImageResource(R.drawable.ic_dot_n);
			}
			
			function_ll.addView(imgDot);
		}
		
		// For example, 11 items give 2 pages, so the row is shown and the frame grows to 170 dp;
		// 10 items give 1 page and 156 dp.
		if(length >= 2){
			function_ll.setVisibility(View.VISIBLE);
			if(functionFl != null){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) functionFl.getLayoutParams();
				lp.height = Util.dip2px(mContext, 170);
				functionFl.setLayoutParams(lp);
			}
		}else{
			function_ll.setVisibility(View.GONE);
			if(functionFl != null){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) functionFl.getLayoutParams();
				lp.height = Util.dip2px(mContext, 156);
				functionFl.setLayoutParams(lp);
			}
		}
	}

	@Override
	public void startChange() {
		// Starts at −1 so that with a null mainLayout the check below fails and scrolling is not
		// restarted.
		int[] viewLoc = new int[]{-1, -1};
		if(mainLayout != null) {
			mainLayout.getLocationInWindow(viewLoc);
		}
		// Restarts only when scrolling is stopped and the header's top is not above the window
		// top; a negative y means the header has been scrolled partly out of view.
		if(!viewPager.isAutoScroll() && viewLoc[1] >= 0) {
			Log.i(TAG, "startChange startAutoScroll");
			viewPager.startAutoScroll();
		}
	}

	@Override
	public void stopChange() {
		// Checked first so the stop call and the log line happen only when the carousel is
		// actually scrolling.
		if(viewPager.isAutoScroll()) {
			Log.i(TAG, "ForumScrollAdBuilder stopAutoScroll");
			viewPager.stopAutoScroll();
		}
	}
	
	/**
	 * Returns null when initView stopped early because the context was null.
	 */
	public View getView() {
		return mainLayout;
	}
	
	/**
	 * Turns the raw binder into the AIDL proxy used by the play/pause button. On disconnect only a
	 * log line is written, and mMusicListener is left as it was.
	 */
	private class MyServiceConnection implements ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "onServiceConnected...");
			mMusicListener  = MusicListener.Stub.asInterface(service);
			if(mMusicListener == null){
				Log.v(TAG, "mMusicListener is null");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "onServiceDisconnected...");
		}
	}

	/**
	 * INDEX_PLAY brings a full list and a position. AUTO_NEXT and RANDOM_NEXT bring only a
	 * position into the stored list. INDEX_PAUSE and INDEX_START change only the state and the
	 * icon, and INDEX_STOP hides the bar.
	 */
	private class MyReceiever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("childedu.action.INDEX_PLAY".equals(intent.getAction())){
				mCurrentPosition = intent.getIntExtra("position", 0);
				// A missing extra makes mMusicList null; the bounds check below then skips the
				// update, so the bar keeps its current state.
				mMusicList = (ArrayList<ResultSchoolMediaInfo.Data>) intent.getSerializableExtra("item_list");
				if(mMusicList != null && mCurrentPosition >= 0 && mCurrentPosition < mMusicList.size()){
					ResultSchoolMediaInfo.Data data = mMusicList.get(mCurrentPosition);
					if(data != null){
						// The bar is shown only for audio items while isShowAudioTip holds; a
						// non-audio or null item hides it.
						if(data.isAudio() && isShowAudioTip){
							mIsPlaying = true;
							mFloatViewRL.setVisibility(View.VISIBLE);
							mMediaNameTv.setText(Util.nullAsNil(data.getName()));
							mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_normal);
						}else{
							mFloatViewRL.setVisibility(View.GONE);
						}
					}else{
						mFloatViewRL.setVisibility(View.GONE);
					}
				} 
			} else if("childedu.action.INDEX_PAUSE".equals(intent.getAction())){
				mIsPlaying = false; 
				mPlayOrPauseIv.setImageResource(R.drawable.ic_play_normal);
			} else if("childedu.action.INDEX_START".equals(intent.getAction())){ 
				mIsPlaying = true;
				mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_normal);
			} else if("childedu.action.INDEX_STOP".equals(intent.getAction())){
				mFloatViewRL.setVisibility(View.GONE);
			} else if("childedu.action.AUTO_NEXT".equals(intent.getAction()) 
					|| "childedu.action.RANDOM_NEXT".equals(intent.getAction())){
				// If no INDEX_PLAY has been received yet, mMusicList is null and this broadcast
				// changes nothing.
				mCurrentPosition = intent.getIntExtra("position", 0);
				if(mMusicList != null && mCurrentPosition >= 0 && mCurrentPosition < mMusicList.size()){
					ResultSchoolMediaInfo.Data data = mMusicList.get(mCurrentPosition);
					if(data != null){
						if(data.isAudio() && isShowAudioTip){
							mIsPlaying = true;
							mFloatViewRL.setVisibility(View.VISIBLE);
							mMediaNameTv.setText(Util.nullAsNil(data.getName()));
							mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_normal);
						}else{
							mFloatViewRL.setVisibility(View.GONE);
						}
					}else{
						mFloatViewRL.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it through
	 * unchecked.
	 */
	public void setNavBarVisible(int visibility) {
		if (navBarLL != null) {
			navBarLL.setVisibility(visibility);
		}
	}
	/**
	 * Stores the info and refreshes the VIP label at once, so the entry matches the latest sync.
	 */
	public void setmVipInfo(ResultDailySync.SyncData.VipInfo vipInfo) {
		this.mVipInfo = vipInfo;
		updateVipUI();
	}

	private void updateVipUI() {
		// the kindergarten layout has no VIP entry
		if (mVipInfo != null && mVIPTv != null) {
			// is_vip == 1 shows the member label on green; any other value shows the open prompt
			// on red.
			if (mVipInfo.getIs_vip() == 1) {
				mVIPTv.setText("已是VIP");
				mVIPTv.setBackgroundResource(R.drawable.shape_round_green_r);
			} else {
				mVIPTv.setText(R.string.open_at_once);
				mVIPTv.setBackgroundResource(R.drawable.shape_round_red_r);
			}
		}
	}

	/**
	 * Records the operation in the app's report map under its function type and op code, then asks
	 * the app to send the report using timeCost. The value passed as 0 for timeCost is only
	 * forwarded.
	 */
	private void reportOperate(int functionType, int op, int timeCost, int type) {
		ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, op, type);
		ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
	}
	/**
	 * Dispatches by view id. The list shortcuts all open the same list screen and differ in title
	 * and type id, while the shop, forum and parenting shortcuts first record a report.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.childedu_song_tv) {
			Intent intent = new Intent(mContext, LinkListTabActivity.class);
			intent.putExtra("title", mContext.getString(R.string.kindergarten_song));
			intent.putExtra("school_links_type_ids", 1);
			intent.putExtra("is_from_kindergarten", false);
			intent.putExtra("key_show_title_back_btn", true);
			mContext.startActivity(intent);
		} else if (v.getId() == R.id.childedu_video_tv) {
			Intent intent = new Intent(mContext, LinkListTabActivity.class);
			intent.putExtra("is_from_kindergarten", false);
			intent.putExtra("title", mContext.getString(R.string.kindergarten_video_show));
			intent.putExtra("school_links_type_ids", 19);
			mContext.startActivity(intent);
		} else if (v.getId() == R.id.childedu_story_tv) {
			Intent intent = new Intent(mContext, LinkListTabActivity.class);
			intent.putExtra("is_from_kindergarten", false);
			intent.putExtra("title", mContext.getString(R.string.kindergarten_story));
			intent.putExtra("school_links_type_ids", 7);
			mContext.startActivity(intent);
		} else if (v.getId() == R.id.childedu_learning_tv) {
			Intent intent = new Intent(mContext, LinkListTabActivity.class);
			intent.putExtra("is_from_kindergarten", false);
			intent.putExtra("title", mContext.getString(R.string.kindergarten_course));
			intent.putExtra("school_links_type_ids", 13);
			mContext.startActivity(intent);
		} else if (v.getId() == R.id.childedu_buy_good_tv) {
			// Every report here uses function type 10002; the op code tells the shortcuts apart.
			reportOperate(10002, 14, 0, 0);
			UIUtil.openWebView(mContext, "", ConstantCode.SHOP_API_PREFIX_WEB+ "/mobile/index.php");
		} else if (v.getId() == R.id.childedu_go_forum_tv) {
			reportOperate(10002, 15, 0, 0);
			mContext.startActivity(new Intent(mContext, ForumActivity.class));
		} else if (v.getId() == R.id.childedu_micro_lesson_tv) {
			reportOperate(10002, 16, 0, 0);
			Intent intent = new Intent(mContext, LinkListTabActivity.class);
			intent.putExtra("title", mContext.getString(R.string.kindergarten_micro_lesson));
			intent.putExtra("school_links_type_ids", 85);
			intent.putExtra("is_from_kindergarten", false);
			intent.putExtra("key_show_title_back_btn", true);
			mContext.startActivity(intent);
		} else if (v.getId()  == R.id.childedu_find_curriculum_tv) {
			reportOperate(10002, 17,0, 0);
			UIUtil.openWebView(mContext,"",ConstantCode.SHOP_API_PREFIX_WEB+"/mobile/courses_matches.php?act=select_courses&id=834");
		} else if(v.getId() == R.id.childedu_modern_parenting_ll) {
			reportOperate(10002, 10, 0, 0);
			String urlParent = "https://mall.example/mobile/periodical.php";
			UIUtil.openWebView(mContext,"",urlParent);
		} else if (v.getId() == R.id.childedu_small_creator_ll) {
			reportOperate(10002, 18, 0, 0);
			String urlSmall = "https://mall.example/mobile/child_weekly.php?attribute=2";
			UIUtil.openWebView(mContext,"",urlSmall);
		} else if (v.getId() == R.id.childedu_vip_ll) {
			// Ignored until the daily sync has delivered VIP info; the flag lets the host know the
			// user left for the VIP screen.
			if (mVipInfo != null) {
				Intent intent = new Intent(mContext, VipMemberActivity.class);
				intent.putExtra("item", mVipInfo);
				mContext.startActivity(intent);
				setFromVipTip(true);
			}
		}else if(v.getId() == R.id.home_pager_message_rl || v.getId() == R.id.home_pager_message_bt){
			// The bar is hidden before the link opens, and only setHomePagerMessageShow makes it
			// visible again.
			if (!Util.isNullOrNil(url) && homePagerMessageRl!= null) {
				homePagerMessageRl.setVisibility(View.GONE);
				AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(mContext, url);
			}
		}
	}
	
	private void test(){
		switch (testIndex) {
		case 0:
			url = "childedu://resource?category=460&type=3&series_id=&id=&title=听故事";
			testStr = "小分类";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break; 
		case 1:
			url = "childedu://resource?category=158&type=&series_id=&id=&title=听故事";
			testStr = "大分类";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 2:
			url = "childedu://xiuxiu?category=mengbao&type=&series_id=&id=&title=听故事";
			testStr = "萌宝秀";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 3:
			url = "childedu://xiuxiu?category=zuopin&type=&series_id=&id=&title=听故事";
			testStr = "作品秀";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 4:
			url = "childedu://xiuxiu?category=shipin&type=&series_id=&id=&title=听故事";
			testStr = "视频秀";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 5:
			url = "childedu://xiuxiu?category=peiyin&type=5&series_id=&id=&title=听故事";
			testStr = "配音秀";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 6:
			url = "childedu://xiuxiu?category=gushi&type=5&series_id=&id=&title=听故事";
			testStr = "故事秀";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 7:
			url = "childedu://bbs?category=hot&type=5&series_id=&id=&title=听故事";
			testStr = "论坛";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 8:
			url = "childedu://bbs?category=my&type=5&series_id=&id=&title=听故事";
			testStr = "我的论坛";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 9:
			url = "childedu://parent?category=invite&type=5&series_id=&id=&title=听故事";
			testStr = "家长邀请好友";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 10:
			url = "childedu://parent?category=notice&type=5&series_id=&id=&title=听故事";
			testStr = "家长好友动态";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 11:
			url = "childedu://vip?category=jieshao&type=5&series_id=&id=&title=听故事";
			testStr = "VIP介绍";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 12:
			url = "childedu://vip?category=kaitong&type=5&series_id=&id=&title=听故事";
			testStr = "开通vip";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 13:
			url = "childedu://vip?category=zhuanqu&type=5&series_id=&id=&title=听故事";
			testStr = "vip专区";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 14:
			url = "childedu://vip?category=xieyi&type=5&series_id=&id=&title=听故事";
			testStr = "vip协议";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 15:
			url = "childedu://score?category=modify&type=5&series_id=&id=&title=听故事";
			testStr = "完善个人信息";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 16:
			url = "childedu://score?category=follow&type=5&series_id=&id=&title=听故事";
			testStr = "关注10个好友";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 17:
			url = "childedu://score?category=store&type=5&series_id=&id=&title=听故事";
			testStr = "积分商店";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 18:
			url = "childedu://score?category=my&type=5&series_id=&id=&title=听故事";
			testStr = "我的积分";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 19:
			url = "childedu://score?category=task&type=5&series_id=&id=&title=听故事";
			testStr = "任务奖励";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		case 20:
			url = "childedu://resource?category=460&type=3&series_id=&id=3372&title=听故事";
			testStr = "单个音视频资源";
			Log.i("mdzz", "type = %s,testIndex = %s", testStr,testIndex);
			break;
		default:
			break; 
		}
		testIndex++;
	}
	/***
	 * isShow 为 true 时显示消息
	 */
    public void setHomePagerMessageShow(boolean isShow,String message) {
  		// Passing false does nothing: the bar keeps its current visibility, and only a tap in
  		// onClick hides it.
  		if(isShow && homePagerMessageRl != null) {
  			homePagerMessageRl.setVisibility(View.VISIBLE);
  			homePagerMessageTv.setText(message);
  		}
  		
  	}

    /**
     * The link is read when the bar is tapped; a null or empty value makes that tap a no-op.
     */
    public void setHomePagerMessageUrl(String url){
    	this.url = url;
    }
	
}
