/*
 * Shows one item of the playlist held by MediaApplication as a full-screen landscape video player.
 * It starts MusicPlayerService and steers it with package-scoped broadcasts (PLAY, PAUSE, SEEK,
 * JUMP, play mode). Receivers bring back track changes, end of loading, download results and next
 * or random requests. Every track switch follows the same path: a candidate index goes into
 * mTempPosition and mTempMediaData, purchase and lock checks run, and then media details are
 * fetched, after which handler(FLAG_JUMP) broadcasts the jump. A background thread samples the
 * shared MediaPlayer once a second and posts to mProgressHandler to move the seek bar. The
 * SurfaceView callbacks attach the player's display to this screen and detach it.
 */
package com.brilemex.child.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.download.DownloadManager;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfoSingle;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MD5;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.zennotra.kindergarten.audio.DownLoadService;
import com.zennotra.kindergarten.audio.Utils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

/**
 * One onClick dispatches every button by view id, and the SurfaceHolder callbacks connect the
 * shared MediaPlayer to the video surface. Static mInstance and mContext let code outside the
 * instance reach the live screen.
 */
public class FullScreenMediaPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
	
	private static final String TAG = "childedu." + FullScreenMediaPlayerActivity.class.getSimpleName();
	private TextView mTitleTv;
	private Button mBackBtn;
	/**
	 * Set to this activity in initView; the receivers, the timer runnables and the dialogs all use
	 * it as their Context.
	 */
	public static Context mContext;
	AudioManager mAudioManager;
	/**
	 * A new ProgeressThread is stored here on every onResume. A loop keeps running only while it
	 * is the thread held in this field, so storing a new one ends the older loop at its next
	 * check.
	 */
	Thread mProgressThread;
	
	private MusicInfoReceiver mMusicInfoReceiver;
	private LoadingReceiver mLoadingReceiver;
	private UnlockBroadcastReceiver mBroadcastReceiver;
	private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
	
	/**
	 * Set to 5 for previous, 6 for next, 7 for automatic next and 8 for random next, just before
	 * the matching navigation runs.
	 */
	private int mClickOrAutoType;
	private DisplayMetrics dm;
	
	private SeekBar mSeekBar;
	/**
	 * Progress value at the last SEEK sent. A drag sends a new seek only once it moves at least 5
	 * away from this value.
	 */
	int mLastSeekProgress = 0;
	
	private TextView mCurrentTv;
	private TextView mDulationTv;
	public Intent mBroadcastIntent;
	/**
	 * Player position in milliseconds. ProgeressThread writes it off the main thread and
	 * mProgressHandler reads it on the main thread.
	 */
	int mCurrentPosition;
	/**
	 * Divisor for the seek-bar percentage. It is replaced by the item's milliseconds in
	 * updateUIByMediaData and by the totalms extra of an UPDATE broadcast.
	 */
	int mTotalMilliseconds = 288888;
	
	/**
	 * One-second ticks counted since the top and bottom bars were last shown; compared against
	 * mDurationTime.
	 */
	private int mSeconds;
    private Timer mTimer;
    
    private ImageView mLoadingIv;
    private ImageView mDownloadIv;
    private ImageView mCollectionIv;
    private ImageView mShareIv;
    
    private TextView mSongNameTv;
    
    /**
     * Current item. After a fetch it is written back into MediaApplication's list at mPosition, so
     * both hold the same updated data.
     */
    private ResultSchoolMediaInfo.Data mMediaData;
    
    private RelativeLayout mTopRL;
    private LinearLayout mBottomLL;
    
	private ViewGroup mContainer;
	
	private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;
    
    /**
     * From the intent. When true, surfaceDestroyed leaves the player's display attached.
     */
    private boolean mNotSetDiaplayNull = false;
    /**
     * Only a default. onStart replaces it with the play mode saved in
     * MediaApplication.musicPreference.
     */
    private int mPlayMode = Constant.PLAY_MODE_PLAY_ONCE; // 0 auto next, 1 random, 2 play once
    /**
     * Index of mMediaData within MediaApplication's music list.
     */
    private int mPosition;
    
    private ImageButton mPlayModeIb;
    private ImageButton mPlayIb;
	private ImageButton mPreviousIb;
	private ImageButton mNextIb;
	
	private ImageButton mDownloadIb;
	
	/**
	 * Used only by reportStatisticsData, which maps it to a module tag when no source flag is set.
	 */
	private int mParentTypeId;
	
	/**
	 * Flags passed through both media-info fetches to handler(): FLAG_NONE only refreshes the
	 * data, while FLAG_JUMP also broadcasts a jump to mPosition.
	 */
	private final static int FLAG_NONE = 0;
	private final static int FLAG_JUMP = 1;
	/**
	 * Seconds the top and bottom bars stay visible after a touch or a track update.
	 */
	private int mDurationTime = 5;
	
	public static int mSleeptime;
	/**
	 * Set when the home key pauses playback, so that the next onResume sends PLAY again.
	 */
	private boolean mShouldPausePlay = false;
	
	private boolean mIsFromKindergarten;
	private boolean mIsFromMediaShow = false;
	private boolean mIsPlayNew = false;
	
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static FullScreenMediaPlayerActivity mInstance;
	
	private String mShareUrl;
	
	private ResultMediaInfoSingleInMediaShow.MediaShowDetail mMediaShowDetail;
	
	/**
	 * While true, taps on the play button are ignored. It is set for a video item whose user is
	 * not a VIP member, outside media show, with a non-empty ad path.
	 */
	private boolean mIsPlayingAD = false;
	/**
	 * Candidate index chosen by previous, next, auto next or random next before the purchase and
	 * lock checks. It is also saved in the instance state, and doMediaOperation commits it after
	 * an unlock or purchase broadcast.
	 */
	private int mTempPosition;
	private ResultSchoolMediaInfo.Data mTempMediaData;
	
    private boolean mIsFromLearnResource;
    private boolean mIsFromPlayHistory;
    private boolean mIsFromMineCollection;
    
    /**
     * Details from the last getMediaInfo success, passed back to MediaPlayerActivity on return.
     * Stays null until one fetch has succeeded.
     */
    private ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo mRelatedInfo;
	
	/**
	 * Runs on a Timer thread when scheduled. The STOP broadcast goes out before MediaApplication
	 * exits.
	 */
	TimerTask finishPlayTask = new TimerTask() {
		
		@Override
		public void run() {
			// stop music list playback
			Intent finishPlayIntent = new Intent("childedu.action.STOP");
			sendBroadcast(finishPlayIntent);
			
			MediaApplication.getInstance(mContext).exit();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display from sleeping while this window is shown during playback.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_fullscreen_media_player);
		
		mInstance = this;
		// A field inherited from BaseActivity, set for this screen.
		mIsMediaPlayerPage = true;
		
		// Must run before initView, which reads mIsPlayNew, mPosition and mIsFromMediaShow while
		// starting the service and sizing the surface.
		getIntentValues();
		initView();
		// These two receivers live from onCreate to onDestroy, so unlock and purchase updates
		// arrive even while the screen is paused.
		registerBroadcastReceiver();
		addListener();
	}
	
	/**
	 * Only mTempPosition is restored; every other field is rebuilt from the intent in onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.v(TAG, "onRestoreInstanceState = " + (savedInstanceState != null));
		if(savedInstanceState != null){
			mTempPosition = savedInstanceState.getInt("position");
			Log.v(TAG, "onRestoreInstanceState = " + mTempPosition);
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending candidate index, so doMediaOperation still commits the right item when
		// an unlock result reaches a recreated activity.
		outState.putInt("position", mTempPosition);
		Log.v(TAG, "onSaveInstanceState " + mTempPosition);
	}
	
	/**
	 * Registers the unlock and purchase-state receivers; both end up in doMediaOperation, and
	 * onDestroy unregisters both.
	 */
	private void registerBroadcastReceiver(){
		//register broadcast receiver
		mBroadcastReceiver = new UnlockBroadcastReceiver();
		IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
		registerReceiver(mBroadcastReceiver, filter);
		
		mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
		IntentFilter filter1 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
		registerReceiver(mVipOrMediaStateReceiver, filter1);
	}

	/**
	 * Missing extras fall back to false, 0 or null, so a bare intent plays position 0 of the
	 * current list with every source flag off.
	 */
	private void getIntentValues(){
		mIsFromKindergarten = getIntent().getBooleanExtra("is_from_kindergarten", false);
		mIsFromMediaShow = getIntent().getBooleanExtra("is_from_media_show", false);
		mIsPlayNew = getIntent().getBooleanExtra("key_is_play_new", false);
		mPosition = getIntent().getIntExtra("key_is_play_pos", 0);
		mNotSetDiaplayNull = getIntent().getBooleanExtra("key_not_set_display_null", false);
		mShareUrl = getIntent().getStringExtra("shareurl");
		mParentTypeId = getIntent().getIntExtra("school_links_type_ids", 0);
		mIsFromLearnResource = getIntent().getBooleanExtra("is_from_learn_resource", false);
		mIsFromPlayHistory = getIntent().getBooleanExtra("is_from_play_history", false);
		mIsFromMineCollection = getIntent().getBooleanExtra("is_from_mine_collection", false);
	}
	
	private void initView(){
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Obtains the MediaApplication instance with the application context before any later call
		// passes this activity.
		MediaApplication.getInstance(getApplicationContext());
		mContext = this;
		mContainer = (ViewGroup)this.findViewById(R.id.container);
		// Keeps animation drawing caches of the container, which holds the animated loading and
		// download views.
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		
		mTitleTv = (TextView)this.findViewById(R.id.header_common_title);
		mBackBtn = (Button)this.findViewById(R.id.header_common_back);
		
		mSeekBar = (SeekBar)this.findViewById(R.id.my_seekbar);
		
		mCurrentTv = (TextView)this.findViewById(R.id.tv_current_time);
		mDulationTv = (TextView)this.findViewById(R.id.music_player_dulation_tv);
		mSongNameTv = (TextView)this.findViewById(R.id.tv_songname);
		
		mLoadingIv = (ImageView)this.findViewById(R.id.media_loading);
		
		mPlayModeIb = (ImageButton)this.findViewById(R.id.play_mode_ib);
		mPlayIb = (ImageButton)findViewById(R.id.btn_play);
		mPreviousIb = (ImageButton)findViewById(R.id.btn_previous);
		mNextIb = (ImageButton)findViewById(R.id.btn_next);
		
		mDownloadIb = (ImageButton)findViewById(R.id.media_downloading);
		mDownloadIv = (ImageView)findViewById(R.id.media_player_download_iv);
		
		mCollectionIv = (ImageView)findViewById(R.id.media_collection_iv);
		mShareIv = (ImageView)findViewById(R.id.media_player_share_iv);
		
		mTopRL = (RelativeLayout)findViewById(R.id.fullscreen_top_rl);
		mBottomLL = (LinearLayout)findViewById(R.id.bottomlayout);
		
		mSurface = (SurfaceView)this.findViewById(R.id.header_video_surface);
		// Only media-show content gets aspect-fit resizing, and only when a player already exists
		// at this point.
		if(mIsFromMediaShow){
			setSurfaceViewSize();
		}
		// Keeps the surface below the window so the bars drawn over the video stay visible.
		mSurface.setZOrderOnTop(false);
        mSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);  
        mSurfaceHolder = mSurface.getHolder();
        // Registering this activity makes surfaceCreated attach the player's display and
        // surfaceDestroyed detach it.
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurface.setVisibility(View.VISIBLE);
		
        mSeekBar.setSecondaryProgress(0);
        
		mMusicInfoReceiver = new MusicInfoReceiver();
		mLoadingReceiver = new LoadingReceiver();
		
		// Reused for PLAY, PAUSE, JUMP and play-mode broadcasts: each use replaces the action, but
		// extras put earlier, such as position and play_mode, stay on it. A seek replaces it with
		// a fresh intent.
		mBroadcastIntent = new Intent();
		mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
		
		Intent start = new Intent(this, MusicPlayerService.class);
		
		// Without these extras the service is started with no position, so playback already going
		// on stays as it is.
		if(mIsPlayNew){
			start.putExtra("key_is_play_new", true);
			start.putExtra("key_is_play_pos", mPosition);
		}
		
		startService(start);
		
		// Reads the item at the start position from the shared list; later code in initView
		// expects it to be non-null.
		mMediaData = MediaApplication.getInstance(mContext).getMedia(mPosition);
		
		updateUIByMediaData(mMediaData);
		
		// Matches the button icon and mIsPlaying to the real player state, since playback may have
		// begun before this screen opened.
		if(MediaApplication.getInstance(mContext).isPlayerPlaying()){
			mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
			mIsPlaying = true;
		}else{
			mIsPlaying = false;
			mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
		}
		
		if(mIsFromMediaShow){
			// The share handler reads the URL from this tag for media-show content.
			mShareIv.setTag(mShareUrl);
		}
		
		// Must follow the assignment of mMediaData, because the report carries its media id.
		reportStatisticsData();
		
		// Same ad rule that the previous, next and auto-next paths use: a video, not a VIP member,
		// not media show, with an ad path.
		if(mMediaData.getIs_audio() == 0 && mMediaData.getIs_vip_member() == 0 && !mIsFromMediaShow && !Util.isNullOrNil(mMediaData.getAd_path())){
			mIsPlayingAD = true;
		}
	}
	
	/**
	 * Registers a listener that fits the video inside the surface and keeps its aspect ratio. The
	 * larger of the two width and height ratios becomes the divisor. Example: a 640x360 video on a
	 * 1280x800 surface gives ratios 0.5 and 0.45, so scale is 0.5 and the surface becomes
	 * 1280x720. The cast needs the surface's layout params to be FrameLayout params.
	 */
	private void setSurfaceViewSize() {
		if(mIsFromMediaShow && MediaApplication.getInstance(this).getPlayer() != null){
			MediaApplication.getInstance(this).getPlayer().setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					FrameLayout.LayoutParams surfaceViewParam = (FrameLayout.LayoutParams)mSurface.getLayoutParams();
					
					int parentWidth = mSurface.getWidth();
					int parentHeight = mSurface.getHeight();
					
					float scale = Math.max((float)width / parentWidth, (float)height / parentHeight);
					int changedWidth = (int)Math.ceil((float) width / scale);
					int changedHeight = (int) Math.ceil((float) height / scale);
					
					surfaceViewParam.width = changedWidth;
					surfaceViewParam.height = changedHeight;
					mSurface.setLayoutParams(surfaceViewParam);
				}
			});
		}
	}

	/**
	 * Chooses a module tag from the source flags, checked in order, so the first true one wins:
	 * learn resource 5, play history 9, mine collection 10, media show 6. Otherwise mParentTypeId
	 * 1, 7, 19 and 13 map to 3, 1, 2 and 4, and any other value to 0. Reports it with the current
	 * media id.
	 */
	private void reportStatisticsData(){
		int funType = 10009;
		int modelTag = 0;
		
		if(mIsFromLearnResource){
			modelTag = 5;
		}else if(mIsFromPlayHistory){
			modelTag = 9;
		}else if(mIsFromMineCollection){
			modelTag = 10;
		}else if(mIsFromMediaShow){
			modelTag = 6;
		}else{	
			if(mParentTypeId == 1){
				modelTag = 3;
			}else if(mParentTypeId == 7){
				modelTag = 1;
			}else if(mParentTypeId == 19){
				modelTag = 2;
			}else if(mParentTypeId == 13){
				modelTag = 4;
			}
		}
		
		reportOperate(funType, modelTag, 0, mMediaData.getMedia_id());
	}
	
	/**
	 * Wires the seek bar and all buttons. Previous, next and collection are not touched by
	 * setComponentEnable, so they stay clickable while a fetch runs.
	 */
	private void addListener() {
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Records the start of a drag, so the 5-step threshold is measured from where the
				// finger began.
				mLastSeekProgress = seekBar.getProgress();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progres, boolean flag) {
				// Only user drags seek; progress set by mProgressHandler arrives with fromUser
				// false and is ignored here.
				if (flag) {
					// Example: a drag starting at 40 sends nothing at 43 and sends SEEK with
					// seekcurr 45 at 45. The next seek then needs 50 or 40.
					if (Math.abs(progres - mLastSeekProgress) >= 5) {
						mLastSeekProgress = progres;
						mBroadcastIntent = new Intent("childedu.action.SEEK");
						mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
						mBroadcastIntent.putExtra("seekcurr", mLastSeekProgress);
						sendBroadcast(mBroadcastIntent);
						// Snaps the bar to the value actually sent, so it shows the seek target.
						seekBar.setProgress(mLastSeekProgress);
						
						// Passes true so the spinner shows and play is disabled even while the
						// player reports playing; the progress thread clears it once the position
						// advances.
						startLoading(true);
					}	
				}
			}

		});
		
		mPlayIb.setOnClickListener(this);
		mPreviousIb.setOnClickListener(this);
		mNextIb.setOnClickListener(this);
		mDownloadIv.setOnClickListener(this);
		mCollectionIv.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mPlayModeIb.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
	}
	
	/**
	 * Any touch shows both bars and restarts the countdown from 5 seconds, then passes the event
	 * on unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		mTopRL.setVisibility(View.VISIBLE);
		mBottomLL.setVisibility(View.VISIBLE);
		mDurationTime = 5;
		
		setTopAndBottomGone();
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * The volume keys change the music stream with the system volume panel and are consumed (true
	 * is returned); all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean res = true;
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// update volume by audioManager
		if ((keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)) {
			res = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		} else {
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}

		return res;
	}
	
	/**
	 * Cancels any earlier countdown, so only one timer exists. It then ticks every 1000 ms
	 * starting at once, and each tick is posted to the main thread because views are changed
	 * there. With mDurationTime 5, the ticks at 0 to 4 s raise mSeconds to 5, and the tick at 5 s
	 * hides the bars and cancels the timer.
	 */
	private void setTopAndBottomGone(){
		
		if(mTimer != null){
			mTimer.cancel();
            mTimer = null;
		}
		
		mSeconds = 0;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
        	@Override
            public void run() {
                
                MyHandlerThread.postToMainThread(new Runnable() {
            		public void run() {
            			
            			if(mSeconds < mDurationTime){
            				mSeconds += 1;
            			}else{
            				mTopRL.setVisibility(View.GONE);
            				mBottomLL.setVisibility(View.GONE);
            				// Cancels whichever timer is current at that moment, which ends this
            				// countdown and keeps a later touch from restarting a dead timer.
            				if(mTimer != null){
            					mTimer.cancel();
                                mTimer = null;
            				}
            			}
            		}
            	});
            }
        }, 0, 1000);
	}
	
	/**
	 * Disables the controls, fetches details for the current media id, and copies the returned
	 * fields onto mMediaData. It then refreshes the UI and runs handler(flag). Controls are
	 * enabled again only on that success path. Null data shows a toast and leaves them disabled. A
	 * failure opens showFailureDialog, whose retry always uses FLAG_JUMP.
	 */
	private void getMediaDataInfo(final int flag){
		
		// Skips the request once the activity is closing, since the callbacks would touch views
		// and dialogs.
		if(isFinishing()) return;
		
		setComponentEnable(false);
		
		// The id is read before the call, so the request targets the item current at the time of
		// the tap.
		final int mId = mMediaData.getMedia_id();
		API.getMediaInfo("" + mId, new CallBack<ResultSchoolMediaInfoSingle>() {

			@Override
			public void prepare(String url, AjaxParams params) {
				showLoadingProgress();
			}

			@Override
			public void success(ResultSchoolMediaInfoSingle t) {
				if(t != null && t.getData() != null) {
					//获取一个音视频的具体信息处理，包括: is_audio, path, seconds, resource_type
					mMediaData.setIs_audio(t.getData().getIs_audio());
					mMediaData.setPath(t.getData().getPath());
					mMediaData.setSeconds(t.getData().getSeconds());
					// A resource_type of 0 from the server keeps the value the item already had.
					if(t.getData().getResource_type() != 0){
						mMediaData.setResource_type(t.getData().getResource_type());
					}
					mMediaData.setIs_already_pay_series(t.getData().getIs_already_pay_series());
					mMediaData.setIs_already_pay_single(t.getData().getIs_already_pay_single());
					mMediaData.setIs_need_pay_extra(t.getData().getIs_need_pay_extra());
					mMediaData.setIs_vip_res(t.getData().getIs_vip_res());
					mMediaData.setIs_vip_member(t.getData().getIs_vip_member());
					mMediaData.setSeries_id(t.getData().getSeries_id());
					mMediaData.setSeries_name(t.getData().getSeries_name());
					mMediaData.setSeries_price(t.getData().getSeries_price());
					mMediaData.setSingle_price(t.getData().getSingle_price());
				
					// Writes the enriched item back, so the service reads the new path and
					// purchase state from the shared list when it jumps.
					MediaApplication.getInstance(mContext).getMusics().set(mPosition, mMediaData);
					mTotalMilliseconds = mMediaData.getMilliseconds();
					
					mRelatedInfo = t.getData();
					
					updateUIByMediaData(mMediaData);
					//do affter handle
					handler(flag);

					// Comes after handler(flag), so the jump broadcast and the spinner start
					// before the controls are usable again.
					setComponentEnable(true);
				} else {
					Log.i(TAG, "getMediaInfo success, but data null");
					Utilities.showShortToast(mContext, "暂未找到该音视频的信息");
				}
			}

			@Override
			public void failure(int retCode, AppException err) {	
				showFailureDialog();
			}

			@Override
			public void end() {
				// The loading progress is dismissed only while the activity is alive, in success
				// and failure alike.
				if(!isFinishing()){
					dismissLoadingProgress();
				}
			}
		});
	}
	
	/**
	 * Media-show version of getMediaDataInfo. For video items it takes path, length and cover from
	 * the media-show fields, and for all items it takes description and favorite state. It marks
	 * the item as media show, writes it back to the list, refreshes the UI and runs handler(flag).
	 * The share URL and detail are stored only after that.
	 */
	private void getMediaInfoFromMediaShow(final int flag){
		
		if(isFinishing()) return;
		
		setComponentEnable(false);
		
		API.getMediaInfoInMediaShow(Utilities.getUtypeInSchool(mContext), mMediaData.getMedia_id(), new CallBack<ResultMediaInfoSingleInMediaShow>() {

			@Override
			public void prepare(String url, AjaxParams params) {
				showLoadingProgress();
			}

			@Override
			public void success(ResultMediaInfoSingleInMediaShow t) {
				if(t != null && t.getData() != null) {
					mMediaData.setIs_audio(t.getData().getIs_audio());
					
					if (!t.getData().isAudio()) {
						mMediaData.setPath(Util.nullAsNil(t.getData().getVideo_link()));
						// Integer division by 1000, so a video_length of 90500 is stored as 90.
						mMediaData.setSeconds(t.getData().getVideo_length()/1000);
						mMediaData.setThumb_img(Util.nullAsNil(t.getData().getVideo_cover()));
					}
					
					mMediaData.setShort_desc(Util.nullAsNil(t.getData().getContent()));
					mMediaData.setIs_favorite(t.getData().getIs_favor());
					// insertDataIntoDownload reads this mark to choose the media-show folder and
					// file type 4.
					mMediaData.setIs_from_media_show(1);
					mTotalMilliseconds = mMediaData.getMilliseconds();
					
					MediaApplication.getInstance(mContext).getMusics().set(mPosition, mMediaData);
					updateUIByMediaData(mMediaData);
					
					handler(flag);
					
					setComponentEnable(true);
					
					// The share click reads the URL from this tag; an empty string blocks sharing
					// with a toast.
					mShareIv.setTag(Util.nullAsNil(t.getData().getShare_url()));
					
					mMediaShowDetail = t.getData();
				} else {
					Log.i(TAG, "getMediaInfoInMediaShow success, but data null");
					Utilities.showShortToast(mContext, "暂未找到该音视频的信息");
				}
			}

			@Override
			public void failure(int retCode, AppException err) {	
				Log.v(TAG, "getMediaInfoInMediaShow failure");
				showFailureDialog();
			}

			@Override
			public void end() {
				if(!isFinishing()){
					dismissLoadingProgress();
				}
			}
		});
	}
	
	/**
	 * Locks or unlocks the controls that act on the current item's data while a fetch is running.
	 */
	private void setComponentEnable(boolean enable){
		mPlayIb.setEnabled(enable);
		mDownloadIv.setEnabled(enable);
		mShareIv.setEnabled(enable);
		
		mSeekBar.setEnabled(enable);
	}
	
	/**
	 * FLAG_NONE changes nothing. FLAG_JUMP marks the screen as playing, tells the service to play
	 * list index mPosition, and shows the spinner if the player is not already playing.
	 */
	private void handler(final int flag){
		switch (flag) {
		case FLAG_NONE:
			
			break;
		case FLAG_JUMP:
			
			mIsPlaying = true;

			mBroadcastIntent.setAction("childedu.action.JUMP");
			mBroadcastIntent.putExtra("position", mPosition);
			mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
			sendBroadcast(mBroadcastIntent);
			
			startLoading(false);
			break;
					
		default:
			break;
		}
		
	}
	
	/**
	 * Shows the rotating spinner and disables play. This happens when the player is not playing,
	 * or always when isLoading is true. The animation is loaded once and reused on later calls.
	 * The progress thread re-enables play when the position advances.
	 */
	private void startLoading(boolean isLoading){
		
		if(!MediaApplication.getInstance(mContext).isPlayerPlaying() || isLoading){

			mPlayIb.setEnabled(false);
			
			if(mLoadingIv.getAnimation() == null){
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
				LinearInterpolator interpolator = new LinearInterpolator();
				animation.setInterpolator(interpolator);
				mLoadingIv.setAnimation(animation);
			}
			
			mLoadingIv.startAnimation(mLoadingIv.getAnimation());
			mLoadingIv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Retry fetches again with FLAG_JUMP, through the media-show source when this screen came from
	 * media show. The other button closes the screen. Nothing is shown once the activity is
	 * finishing.
	 */
	private void showFailureDialog(){
		
		if(isFinishing()) return;
		
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.get_msg_error));
		builder.setTitle("");
		builder.setPositiveButton("重新获取数据", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if(mIsFromMediaShow){
					getMediaInfoFromMediaShow(FLAG_JUMP);
				}else{
					getMediaDataInfo(FLAG_JUMP);
				}
				
				
			}
		});
		
		builder.setNegativeButton("退出该页面", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		
		CustomDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * Refreshes name, title and duration text. It restarts the bar countdown and clears the
	 * buffering bar. The download icon is decided 200 ms later on the main thread: it is shown as
	 * downloaded only when the file exists on disk and the download database also has a record for
	 * the current path.
	 */
	private void updateUIByMediaData(final ResultSchoolMediaInfo.Data mediaData){
		
		// Null input changes nothing, so an UPDATE broadcast without a music extra leaves the old
		// texts in place.
		if(mediaData == null) return;
		
		Log.i(TAG, "updateUIByMediaData %s", mediaData.getName());
		
		mSongNameTv.setText(Util.nullAsNil(mediaData.getName()));
		
		mTotalMilliseconds = mediaData.getMilliseconds();
		mDulationTv.setText(StrTime.getTime(mTotalMilliseconds));
		mTitleTv.setText(Util.nullAsNil(mediaData.getName()));
		
		// Always looks up the video collection cache, because false is passed.
		setFavoriteValue(false);	
		//delay control view updating
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			public void run() {
				boolean isFileExit = DownLoadService.checkFileExist(mediaData, "", mIsFromKindergarten);
				//获取该音视频在本地数据库的记录值，判断是否下载完成
				if(isFileExit && DownloadDBHelper.getDownloadInfoByURL(mContext, mMediaData.getPath()) != null){
					if(mDownloadIb.getAnimation() != null){
						mDownloadIb.clearAnimation();
						mDownloadIb.setVisibility(View.GONE);
					}
					mDownloadIv.setClickable(true);
					mDownloadIv.setImageResource(R.drawable.downloaded);
				}else{
					mDownloadIv.setImageResource(R.drawable.no_downloaded);
					if(mDownloadIb.getAnimation() != null){
						mDownloadIb.clearAnimation();
					}
					mDownloadIb.setVisibility(View.GONE);
				}
			}
		}, 200);
		
		// A new track shows the bars again for a full 5 seconds.
		mDurationTime = 5;
		setTopAndBottomGone();
		mSeekBar.setSecondaryProgress(0);
	}
	
	/**
	 * For media show the icon follows is_favorite, and values other than 0 and 1 keep the old
	 * icon. Otherwise the media id is searched in the cached collection list for audio or video. A
	 * match sets favorite 1, and no match sets 0. When the cache is missing or cannot be read,
	 * both the flag and the icon stay unchanged.
	 */
	private void setFavoriteValue(boolean isAudio){
		
		if(mIsFromMediaShow){
			
			if(mMediaData.getIs_favorite() == 0){
				mCollectionIv.setImageResource(R.drawable.media_no_collection);
			}else if(mMediaData.getIs_favorite() == 1){
				mCollectionIv.setImageResource(R.drawable.media_collection);
			}
			
		}else{
			int mediaId = mMediaData.getMedia_id();
			String cacheKey;
			if(isAudio){
				cacheKey = "cache_audio_collection_list";
			}else{
				cacheKey = "cache_video_collection_list";
			}
			
			ResultMediaCollectionList collectionList = null;
			try {
				collectionList = (ResultMediaCollectionList)ApplicationHolder.getInstance().getACache()
						.getAsObject(cacheKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(collectionList != null && collectionList.getData() != null){
				for (int i = 0; i < collectionList.getData().size(); i++) {
					if(mediaId == collectionList.getData().get(i).getMedia_id()){
						mMediaData.setIs_favorite(1);
						mCollectionIv.setImageResource(R.drawable.media_collection);
						return;
					}
				}
				
				mMediaData.setIs_favorite(0);
				mCollectionIv.setImageResource(R.drawable.media_no_collection);
			}
		}
	}

	/**
	 * The only button closes the screen, and a touch outside the dialog does not dismiss it.
	 */
	private void showVideoDueTipDialog(){
		
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.video_play_amount_is_due));
		builder.setTitle("");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		
		CustomDialog dialog = builder.create();		
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Reads the saved play mode each time the screen becomes visible and shows its icon. An
	 * unknown mode keeps the previous icon.
	 */
	@Override
	protected void onStart() {
		
		super.onStart();
		
		mPlayMode = MediaApplication.musicPreference.getPlayMode(mContext);
		if (mPlayMode == Constant.PLAY_MODE_AUTO_NEXT) {
			mPlayModeIb.setImageResource(R.drawable.play_node1);
		}else if (mPlayMode ==Constant.PLAY_MODE_RANDOM_NEXT) {
			mPlayModeIb.setImageResource(R.drawable.ic_play_mode_random);
		}else if (mPlayMode == Constant.PLAY_MODE_PLAY_ONCE) {
			mPlayModeIb.setImageResource(R.drawable.play_mode_only);
		}
	}
	
	/**
	 * Registers the playback receivers and starts a fresh progress thread. It forces landscape,
	 * and resumes playback when the home key paused it earlier.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		// register broadcastReceiver
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("childedu.action.UPDATE");
		iFilter.addAction("childedu.action.ACTION_DOWNLOAD_FINISH");
		iFilter.addAction("childedu.action.ACTION_DOWNLOAD_FILE_NOT_EXIST");
		iFilter.addAction("childedu.action.ACTION_LINK_ERROR");
		iFilter.addAction("childedu.action.ACTION_NETWORK_ERROR");
		iFilter.addAction("childedu.action.AUTO_NEXT");
		iFilter.addAction("childedu.action.RANDOM_NEXT");
		iFilter.addAction("childedu.action.VIDEO_PLAY_AMOUNT_DUE");
		iFilter.addAction("childedu.action.KEEP_PAUSE");
		iFilter.addAction("childedu.action.CONTINUE_PLAY");
		iFilter.addAction("childedu.action.BUFFERING_UPDATE");

		iFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");    //按下了HOME或者用户长按了HOME
		// The guard keeps a resume after a pause from registering the same receivers twice; they
		// are unregistered only in onDestroy.
		if(!mReceiversRegistered){
		registerReceiver(mMusicInfoReceiver, iFilter);
		
		IntentFilter iFilter1 = new IntentFilter();
		iFilter1.addAction("childedu.action.END_LOAD");
		registerReceiver(mLoadingReceiver, iFilter1);
		mReceiversRegistered = true;
		}
		
		mIsRunning = true;
		// Storing the new thread makes any older ProgeressThread leave its loop, because it no
		// longer matches mProgressThread.
		mProgressThread = new ProgeressThread();
		mProgressThread.start();
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Resumes only playback this screen paused on the home key, not playback the user paused.
		if(mShouldPausePlay && mMediaData != null){
			
			mShouldPausePlay = false;
			mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
			mBroadcastIntent.setAction("childedu.action.PLAY");
			
			mIsPlaying = true;
			startLoading(false);
			
			mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
			sendBroadcast(mBroadcastIntent);
		}
	}
	
	/**
	 * Unregisters all four receivers, clears the static instance and stops the hide countdown.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if(mMusicInfoReceiver != null)unregisterReceiver(mMusicInfoReceiver);
		if(mLoadingReceiver != null)unregisterReceiver(mLoadingReceiver);
		
		if(mBroadcastReceiver != null){
			unregisterReceiver(mBroadcastReceiver);
		}
		
		if(mVipOrMediaStateReceiver != null){
			unregisterReceiver(mVipOrMediaStateReceiver);
		}
		
		mInstance = null;
		
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		mShouldPausePlay = false;
	}
	
	/**
	 * Clearing mIsRunning stops the progress loop within about a second, when it next checks its
	 * condition.
	 */
	@Override
	protected void onStop() {
		
		mIsRunning = false;
		super.onStop();
	}
	
	boolean mIsRunning = true;
	/**
	 * Not read by the code in this file.
	 */
	boolean mUnusedFlag = false;
	private boolean mReceiversRegistered = false;
	/**
	 * What the play button shows. A tap sends PAUSE when it is true and PLAY when it is false;
	 * receivers and navigation also set it.
	 */
	public boolean mIsPlaying = false;
	
	/**
	 * Does nothing until an item is loaded.
	 */
	@Override
	public void onClick(View v) {
		
		if(mMediaData == null) return;
		
		if(v.getId() == R.id.btn_play){
			Log.i(TAG, "click btn_play");
			
			// While an ad is flagged the button ignores taps and sends no broadcast.
			if(mIsPlayingAD){
				return;
			}
			
			if(!mIsPlaying){
				
				mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
				mBroadcastIntent.setAction("childedu.action.PLAY");
				
				mIsPlaying = true;
				startLoading(false);
			}else{
				mBroadcastIntent.setAction("childedu.action.PAUSE");
				
				mIsPlaying = false;
				mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
			}
			
			mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
			sendBroadcast(mBroadcastIntent);
		}else if(v.getId() == R.id.btn_previous){
			//上一首
			reportOperate(10010, 1, 0, 0);
			
			mClickOrAutoType = 5; //上一首
			
			Log.i(TAG, "click btn_previous");
			
			// Random mode draws indexes until it finds a non-audio item, and gives up with no
			// change after 20 draws. Otherwise it steps back one place, wrapping from 0 to the
			// last index, and keeps stepping past audio items. Example: with 4 items and mPosition
			// 0 it tries 3, and if 3 is audio, then 2.
			mTempPosition = mPosition;
			if(mPlayMode == Constant.PLAY_MODE_RANDOM_NEXT){
				
				mTempPosition = new Random().nextInt(MediaApplication.getInstance(mContext).getMusics().size());
				ResultSchoolMediaInfo.Data data = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
				int timeoutTimes = 0;
				while(data.isAudio()){
					mTempPosition = new Random().nextInt(MediaApplication.getInstance(mContext).getMusics().size());
					data = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
					if(++timeoutTimes >= 20) return;
				}
				
			}else{
				
				if (mTempPosition == 0){
					mTempPosition = MediaApplication.getInstance(mContext).getMusics().size() - 1;
				}else{
					mTempPosition--;
				}
				
				while (MediaApplication.getInstance(mContext).getMedia(mTempPosition).isAudio()){
					if (mTempPosition == 0) {
						mTempPosition = MediaApplication.getInstance(mContext).getMusics().size() - 1;
					}else {
						mTempPosition--;
					}
				}
			}
				
			mTempMediaData = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
			
			// A non-zero result blocks the switch. Result 1 shows the single-purchase tip and any
			// other value the VIP tip. A prompt screen then opens with the candidate item, while
			// mPosition stays where it was.
			int flag = Utilities.judgeMediaCanPlay(mTempMediaData);
			if(flag != 0){
				
				if(flag == 1){
					Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
				}else{
					Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
				}
				
				Intent intent = new Intent(mContext, AlertButtonActivity.class);
				intent.putExtra("module_code", 85);
				intent.putExtra("item", mTempMediaData);
				startActivity(intent);
				
				return;
			}else{
				
				// A share-locked item opens ShowLockActivity. The switch happens later, in
				// doMediaOperation, when the unlock broadcast arrives. An unlocked item is
				// committed at once and fetched with FLAG_JUMP. Items in neither state cause no
				// switch.
				if(mTempMediaData.isShareLocked()){			
					Intent intent = new Intent(mContext, ShowLockActivity.class);
					intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
					intent.putExtra("key_is_play_pos", mTempPosition);
					intent.putExtra("key_is_play_new", true);
					intent.putExtra("is_from_media_player_activity", true);
					intent.putExtra("item", MediaApplication.getInstance(mContext).getMusics());
					startActivity(intent);
				}else if(mTempMediaData.isNoneLocked()){
					mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
					
					mPosition = mTempPosition;
					mMediaData = mTempMediaData;
					if(!mIsFromMediaShow){
						getMediaDataInfo(FLAG_JUMP);
					}else{
						getMediaInfoFromMediaShow(FLAG_JUMP);
					}
				}
				
				// The ad flag follows the candidate item even when the switch is still waiting on
				// a lock.
				if(mTempMediaData.getIs_audio() == 0 && mTempMediaData.getIs_vip_member() == 0 && !mIsFromMediaShow && !Util.isNullOrNil(mTempMediaData.getAd_path())){
					mIsPlayingAD = true;
				}else{
					mIsPlayingAD = false;
				}
			}
			
			
		}else if(v.getId() == R.id.btn_next){
			//下一首
			reportOperate(10010, 2, 0, 0);
			
			mClickOrAutoType = 6; //下一首
			
			Log.i(TAG, "click btn_next");
			
			// Same as previous but moving forward. Sequential mode wraps from the last index to 0,
			// so with 4 items index 3 moves to 0, and audio items are skipped.
			mTempPosition = mPosition;
			
			if(mPlayMode == Constant.PLAY_MODE_RANDOM_NEXT){
				
				mTempPosition = new Random().nextInt(MediaApplication.getInstance(mContext).getMusics().size());
				ResultSchoolMediaInfo.Data data = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
				int timeoutTimes = 0;
				while(data.isAudio()){
					mTempPosition = new Random().nextInt(MediaApplication.getInstance(mContext).getMusics().size());
					data = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
					if(++timeoutTimes >= 20) return;
				}
				
			}else{
				
				if (mTempPosition == MediaApplication.getInstance(mContext).getMusics().size() - 1) {
					mTempPosition = 0;
				} else {
					mTempPosition++;
				}
				
				while(MediaApplication.getInstance(mContext).getMedia(mTempPosition).isAudio()){
					
					if (mTempPosition == MediaApplication.getInstance(mContext).getMusics().size() - 1) {
						mTempPosition = 0;
					} else {
						mTempPosition++;
					}
				}
			}

			mTempMediaData = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
			
			int flag = Utilities.judgeMediaCanPlay(mTempMediaData);
			if(flag != 0){
				
				if(flag == 1){
					Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
				}else{
					Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
				}
				
				Intent intent = new Intent(mContext, AlertButtonActivity.class);
				intent.putExtra("module_code", 85);
				intent.putExtra("item", mTempMediaData);
				startActivity(intent);
				
				return;
			}else{
				
				if(mTempMediaData.isShareLocked()){			
					Intent intent = new Intent(mContext, ShowLockActivity.class);
					intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
					intent.putExtra("key_is_play_pos", mTempPosition);
					intent.putExtra("key_is_play_new", true);
					intent.putExtra("is_from_media_player_activity", true);
					intent.putExtra("item", MediaApplication.getInstance(mContext).getMusics());
					startActivity(intent);
				}else if(mTempMediaData.isNoneLocked()){
					mPosition = mTempPosition;
					mMediaData = mTempMediaData;
					mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
					if(!mIsFromMediaShow){
						getMediaDataInfo(FLAG_JUMP);
					}else{
						getMediaInfoFromMediaShow(FLAG_JUMP);
					}
				}
				
				if(mTempMediaData.getIs_audio() == 0 && mTempMediaData.getIs_vip_member() == 0 && !mIsFromMediaShow && !Util.isNullOrNil(mTempMediaData.getAd_path())){
					mIsPlayingAD = true;
				}else{
					mIsPlayingAD = false;
				}
			}	
			
		} else if (v.getId() == R.id.media_player_download_iv) {
			//下载			
			reportOperate(10010, 6, 0, 0);
			
			// Signed-in users can download. Otherwise a show_linshiRegBroadcastReceiver broadcast
			// is sent with flags for this player page, and no download starts.
			if(Utilities.getLoginStatus(mContext)){
				
				if(mMediaData == null || Util.isNullOrNil(mMediaData.getPath())){
					Log.e(TAG, "music is null or music path is null");
					return;
				}
				
				boolean isFileExit = DownLoadService.checkFileExist(mMediaData, "", mIsFromKindergarten);
				// Counts as downloaded only when the file exists and the database has a record for
				// the path; either one alone leads to startDownload.
				if(isFileExit && DownloadDBHelper.getDownloadInfoByURL(mContext, mMediaData.getPath()) != null){
					
					Utilities.showShortToast(mContext, R.string.downloaded_tip);
				}else{
					
					startDownload();
				}
				
			}else{
					
				Intent lintent = new Intent("show_linshiRegBroadcastReceiver");
				lintent.putExtra("is_media_player_page", true);
				lintent.putExtra("key_is_audio", false);
				lintent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
				sendBroadcast(lintent);
			}
		} else if (v.getId() == R.id.media_collection_iv) {
			//收藏		
			reportOperate(10010, 5, 0, 0);
			
			// Copies the item's fields before the async call, and blocks further taps until end()
			// runs, so one request is in flight at a time.
			if(Utilities.getLoginStatus(mContext)){
				final int isAudio = mMediaData.getIs_audio();
				final String mediaName = mMediaData.getName();
				final int mediaId = mMediaData.getMedia_id();
				final String imageUrl = mMediaData.getThumb_img();
				
				mCollectionIv.setClickable(false);
				
				int type = 1; //资源库资源
				if(mIsFromMediaShow){
					type = 5; //校园秀资源
				}
			
				API.handleCollection(Utilities.getUtypeInSchool(this), type, 0, mediaId+"",
					mediaName, isAudio, imageUrl, mMediaData.getPath(), new CallBack<ResultShare>() {
						
						@Override
						public void prepare(String url, AjaxParams params) {
						}

						@Override
						public void success(ResultShare t) {
							
							// The server result is not checked: a success simply flips the local
							// favorite flag and icon.
							if(mMediaData.getIs_favorite() == 0){
								mMediaData.setIs_favorite(1);
								mCollectionIv.setImageResource(R.drawable.media_collection);
							}else if(mMediaData.getIs_favorite() == 1){
								mMediaData.setIs_favorite(0);
								mCollectionIv.setImageResource(R.drawable.media_no_collection);
							}
							
							MediaApplication.getInstance(mContext).getMusics().set(mPosition, mMediaData);
							
							// Drops the cached collection list that setFavoriteValue reads, and
							// requests it again. Without this, the next track change would restore
							// the old favorite state from stale cache.
							if(!mIsFromMediaShow){
								String cacheKey;
								if(isAudio == 1){ //表示音频点的收藏
									cacheKey = "cache_audio_collection_list";
								}else{
									cacheKey = "cache_video_collection_list";
								}
								
								//收藏列表缓存丢弃，重新获取
								ApplicationHolder.getInstance().getACache().remove(cacheKey);
								int type = 1; //音频
								if(isAudio == 1){
									type = 1; //音频
								}else{
									type = 2; //视频
								}
																
								UIUtil.judgeAndGetMediaCollectionList(mContext, 1, type, true);
							}
						}

						@Override
						public void failure(int errorNo, AppException e) {
							Log.e(TAG, "handle collection failure; retCode = "+errorNo+" " + e.getErrorMessage());
							Utilities.showShortToast(mContext, e.getErrorMessage());
						}

						@Override
						public void end() {
							mCollectionIv.setClickable(true);
						}
					});
			}else{
					
				Intent lintent = new Intent("show_linshiRegBroadcastReceiver");
				lintent.putExtra("is_media_player_page", true);
				lintent.putExtra("key_is_audio", false);
				lintent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
				sendBroadcast(lintent);
			}
		} else if (v.getId() == R.id.header_common_back) {
			//返回
			goBack(v);
		} else if (v.getId() == R.id.play_mode_ib) {
			//播放模式
			reportOperate(10010, 7, 0, 0);
			
			Log.i(TAG, "click play_mode_ib");
			// Cycles play once to auto next to random and back to play once. The new mode is saved
			// for onStart and broadcast to the service as PALY_MODE.
			if(mPlayMode == Constant.PLAY_MODE_PLAY_ONCE){
				mPlayMode = Constant.PLAY_MODE_AUTO_NEXT;
				mPlayModeIb.setImageResource(R.drawable.play_node1);
				Utilities.showShortToast(this, getString(R.string.media_player_playmode_auto_next));
			}else if(mPlayMode == Constant.PLAY_MODE_AUTO_NEXT){
				mPlayMode = Constant.PLAY_MODE_RANDOM_NEXT;
				mPlayModeIb.setImageResource(R.drawable.ic_play_mode_random);
				Utilities.showShortToast(this, getString(R.string.media_player_playmode_random));
			}else if(mPlayMode == Constant.PLAY_MODE_RANDOM_NEXT){
				mPlayMode = Constant.PLAY_MODE_PLAY_ONCE;
				mPlayModeIb.setImageResource(R.drawable.play_mode_only);
				Utilities.showShortToast(this, getString(R.string.media_player_playmode_play_once));
			}
			
			MediaApplication.musicPreference.savaPlayMode(mContext, mPlayMode);
			
			mBroadcastIntent.setAction("childedu.action.PALY_MODE");
			mBroadcastIntent.putExtra("play_mode", mPlayMode);
			mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
			sendBroadcast(mBroadcastIntent);
		} else if (v.getId() == R.id.media_player_share_iv) {
			//分享
			reportOperate(10010, 4, 0, 0);
			
			// Media-show shares use the URL kept on the view's tag and stop with a toast when it
			// is empty. Other content builds the URL from SHARE_MEDIA_PREFIX plus the media id.
			String shareUrl = "";
			if(mIsFromMediaShow){
				shareUrl = (String) v.getTag();
				
				if(Util.isNullOrNil(shareUrl)){
					Utilities.showShortToast(mContext, "链接为空，不能分享");
					return;
				}

			}
			
			Intent intent = new Intent(mContext, AlertShareActivity.class);
			intent.putExtra("ShareContent", Util.nullAsNil(mMediaData.getShort_desc()));
			intent.putExtra("ShareTitle", Util.nullAsNil(mMediaData.getName()));
			if(!mIsFromMediaShow){
				shareUrl = ConstantCode.SHARE_MEDIA_PREFIX + mMediaData.getMedia_id();
				intent.putExtra("ShareUrl", shareUrl);
			}else{
				intent.putExtra("ShareUrl", shareUrl);
			}
			
			intent.putExtra("ShareImg", Util.nullAsNil(mMediaData.getThumb_img()));
			intent.putExtra("share_media_orientation", 0);
			intent.putExtra("media_type", 2);
			mContext.startActivity(intent);			
		} 
	}
	
	/**
	 * Records the model, function and object in the app's report map, then asks the app to send
	 * reports for the flow. Every call in this class passes flowID 0.
	 */
	private void reportOperate(final int modelID, final int functionID, final int flowID, final int objectID) {

		ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(modelID, functionID, objectID);
		ApplicationHolder.getInstance().getIApp().reportToServer(flowID);
	}
	
	/**
	 * The re-download button deletes the local file before calling startDownload. The dialog
	 * cannot be cancelled by the back key, so one of its two buttons must be chosen.
	 */
	public void showDownloadQueryDialog(){
		
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage("该文件已下载好，可在主页“我的/我的下载”中查看。是否重新下载？");
		builder.setTitle("");
		builder.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				DownLoadService.deleteMediaFile(mMediaData, "", mIsFromKindergarten);
				startDownload();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Returns when the path is empty, and deletes any local copy first. With no database record,
	 * it inserts a new task and starts it. A record in state 2 only shows a toast. States 1 and 4
	 * are reset to 1 and started again. Any other state does nothing.
	 */
	public void startDownload(){
		
		String mediaPath = mMediaData.getPath();
		if(Util.isNullOrNil(mediaPath)){
			return;
		}
		
		DownLoadService.deleteMediaFile(mMediaData, "", mIsFromKindergarten);
		
		DownloadTask dbDTO = DownloadDBHelper.getDownloadInfoByURL(mContext, mediaPath);
		if(dbDTO == null){
			DownloadTask dto = insertDataIntoDownload();
			// A task whose database insert gave id -1 is not started.
			if(dto != null && dto.getId() != -1){
				initDownloadTask(dto);
				Utilities.showLongToast(mContext, "加入下载队列中，请在“我/我的下载/下载中”查看");
			}
		}else{
			if(dbDTO.getDownloadState() == 2){//downloading
				Utilities.showShortToast(mContext, "正在下载中...");
			}else if(dbDTO.getDownloadState() == 1 || dbDTO.getDownloadState() == 4){
				dbDTO.setDownloadState(1);
				initDownloadTask(dbDTO);
				Utilities.showShortToast(mContext, "开始下载");
			}
		}
		
	}
	
	/**
	 * Null tasks are ignored; the task is handed to the download manager before its download is
	 * started.
	 */
	private void initDownloadTask(DownloadTask dto) {

		if (dto != null) {
			//add to the download manager
			DownloadManager.getInstance(mContext).addTask(dto);
			
			//start downloading
			DownloadManager.getInstance(mContext).startDownload(dto);
		}
	}
	
	/**
	 * Builds a download task for the current item. Non-media-show audio goes to the audio folder
	 * with type 1, non-media-show video to the video folder with type 2, and media show to its own
	 * folder with type 4. Other marks keep audio and type 1. File names are the MD5 of the path,
	 * with the temp suffix added for the temp name. The database id is stored on the task.
	 */
	private DownloadTask insertDataIntoDownload(){
		
		if(mMediaData == null){
			return null;
		}
		
		String fileDir = Utils.DOWNLOAD_AUDIO_DIR;
		int fileType = 1; //1-music 2-video 4-media show
		
		if(mMediaData.getIs_from_media_show() == 0){
			//0-others 1-media show
			if(mMediaData.isAudio()){
				fileDir = Utils.DOWNLOAD_AUDIO_DIR;
			}else{
				fileDir = Utils.DOWNLOAD_VIDEO_DIR;
			}
			
			if(mMediaData.isAudio()){
				fileType = 1;
			}else{
				fileType = 2;
			}
		}else if(mMediaData.getIs_from_media_show() == 1){
			
			fileDir = Utils.DOWNLOAD_MEDIA_SHOW_DIR;
			fileType = 4;
		}
		
		DownloadTask dto = new DownloadTask();
    	dto.setDownloadUrl(Util.nullAsNil(mMediaData.getPath()));
    	dto.setDownloadState(1);
    	dto.setShowName(Util.nullAsNil(mMediaData.getName()));
    	dto.setFileDir(fileDir);
    	dto.setTempName(MD5.getMD5(Util.nullAsNil(mMediaData.getPath())) + Utils.tempFileSuffix);
    	dto.setFileType(fileType);
    	dto.setMediaId(mMediaData.getMedia_id());
    	dto.setThumbImg(Util.nullAsNil(mMediaData.getThumb_img()));
    	dto.setFileName(MD5.getMD5(Util.nullAsNil(mMediaData.getPath())));
    	
    	// add to the download manager
    	DownloadManager.getInstance(mContext).addTask(dto);
    	
    	//insert data into local database
	    int id = DownloadDBHelper.addDownloadInfo(mContext, dto);
	    dto.setId(id);
		
		return dto;
	}
	
	/**
	 * Attaches the shared player to this surface only for video items and only when a player
	 * exists. Exceptions are printed and ignored, leaving playback without a display.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		Log.i(TAG, "surfaceCreated");
		if(MediaApplication.getInstance(mContext).getPlayer() == null || mMediaData == null || mMediaData.isAudio()){
			return;
		}
		
		try {
			MediaApplication.getInstance(mContext).getPlayer().setDisplay(mSurfaceHolder);
			MediaApplication.getInstance(mContext).getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		Log.i(TAG, "surfaceChanged");
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		Log.i(TAG, "surfaceDestroyed");
		
		// Detaches the display unless the intent asked to keep it.
		if(!mNotSetDiaplayNull){
			setMediaPlayerDisplayNull();
		}
	}
	
	/**
	 * Applies the same player and video checks as surfaceCreated, so audio items never get
	 * setDisplay(null).
	 */
	private void setMediaPlayerDisplayNull(){
		
		if(MediaApplication.getInstance(mContext).getPlayer() == null || mMediaData == null || mMediaData.isAudio()){
			return;
		}
		
		try {		
			MediaApplication.getInstance(mContext).getPlayer().setDisplay(null);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.v(TAG, "mediaPlayer setDisplay(null) error");
		}
	}
	
	/**
	 * 跳转回MediaPlayerActivity
	 */
	@Override
	public void goBack(View v){
		backToMediaPlayerActivity();
	}
	
	@Override
	public void onBackPressed(){
		backToMediaPlayerActivity();
	}
	
	/**
	 * Opens MediaPlayerActivity with the last fetched details and the current position. The detail
	 * extras are null when no fetch has succeeded yet.
	 */
	private void backToMediaPlayerActivity(){
		
		Intent intent = new Intent(this, MediaPlayerActivity.class);
		intent.putExtra("item", mRelatedInfo);
		intent.putExtra("key_is_play_pos", mPosition);
		intent.putExtra("item_1", mMediaShowDetail);
		
		startActivity(intent);
	}
	
	/**
	 * Reacts to the unlock broadcast by committing the candidate item chosen before
	 * ShowLockActivity opened.
	 */
	private class UnlockBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("childedu.action.ACTION_UNLOCK_MEDIA")){
				doMediaOperation();
			}
		}
	}
	
	/**
	 * A VIP or purchase state change also commits the pending candidate item, through the same
	 * route as an unlock.
	 */
	private class VipOrMediaStateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")){
				
				doMediaOperation();
			}
		}
	}
	
	/**
	 * Commits mTempPosition, rereads the item from the shared list at that index, and fetches it
	 * with FLAG_JUMP. It therefore relies on navigation, or the restored instance state, having
	 * set mTempPosition; the field starts at 0.
	 */
	private void doMediaOperation(){

		mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
		mPosition = mTempPosition;
		mMediaData =  mTempMediaData;
		mMediaData = MediaApplication.getInstance(mContext).getMedia(mPosition);
		
		if(!mIsFromMediaShow){
			getMediaDataInfo(FLAG_JUMP);
		}else{
			getMediaInfoFromMediaShow(FLAG_JUMP);
		}
		
	}
	
	/**
	 * On END_LOAD it stops the spinner animation and shows the pause icon. A media error extra
	 * turns it back to the play icon and clears buffering. The spinner's visibility is left to the
	 * progress thread.
	 */
	private class LoadingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("childedu.action.END_LOAD")){
				
				if(mLoadingIv.getAnimation() != null){
					mLoadingIv.clearAnimation();
				}
				
				mIsPlaying = true;
				mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
				
				boolean isMediaError = intent.getBooleanExtra("is_media_error", false);
				if(isMediaError){
					mIsPlaying = false;
					mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
					mSeekBar.setSecondaryProgress(0);
				}
			}
		}		
	}

	/**
	 * Once a second while the player is playing, it compares the player position with the last
	 * sample. An advance hides the spinner and enables play. No advance counts as loading and
	 * shows the spinner. Each sample then asks mProgressHandler to redraw. The thread ends when
	 * the player is gone.
	 */
	class ProgeressThread extends Thread {
		
		@Override
		public void run() {
			
			// Stops when the activity stops or when onResume installs a newer thread.
			while (mIsRunning && mProgressThread == this) {
				if (MediaApplication.getInstance(mContext).isPlayerPlaying()) {
					int oldPos = mCurrentPosition;
					if(MediaApplication.getInstance(mContext).getPlayer() == null){
						Log.e(TAG, "mediaPlayer is null in ProgressThread.run");
						return;
					}
					// Read off the main thread, and kept in the field that mProgressHandler reads.
					mCurrentPosition = MediaApplication.getInstance(mContext).getPlayer().getCurrentPosition();
					
					// position not advancing means the player is loading
					if (mCurrentPosition > oldPos) {
						MyHandlerThread.postToMainThread(new Runnable() {
		            		public void run() {
		            			if(mLoadingIv.getAnimation() != null){
		        					mLoadingIv.clearAnimation();
		        				}
		        				mLoadingIv.setVisibility(View.GONE);
		        				mPlayIb.setEnabled(true);
		            		}
		            	});
						
					} else {
						
						MyHandlerThread.postToMainThread(new Runnable() {
		            		public void run() {
		            			startLoading(true);
		            		}
		            	});
					}
					
					// Message 20 is the only code mProgressHandler acts on.
					mProgressHandler.sendEmptyMessage(20);
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			super.run();
		}
		
	}
	
	/**
	 * Created with the activity on the main thread, so its messages are handled there and may
	 * touch views. Example: position 45000 of 180000 ms gives 45000*100/180000 = 25 percent. An
	 * exception from the division is caught, which leaves the bar where it was.
	 */
	Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case 20:
				try {
					
					int playProgress = mCurrentPosition * 100 / mTotalMilliseconds;
					mSeekBar.setProgress(playProgress);
					Log.i(TAG, "playProgress = %s, %s/%s", playProgress, mCurrentPosition, mTotalMilliseconds);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Outside the try, so the elapsed-time text updates even when the percentage could
				// not be computed.
				mCurrentTv.setText(StrTime.gettim(mCurrentPosition));
				break;
				
			default:
				break;
			}

		}
	};
	
	/**
	 * Handles the playback, download and navigation broadcasts registered in onResume, branching
	 * on the action string.
	 */
	private class MusicInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("childedu.action.UPDATE")) {

				// A missing totalms extra gives 288888; an explicit 0 falls back to the item's own
				// milliseconds.
				mPosition = intent.getIntExtra("position", 0);
				mMediaData = (ResultSchoolMediaInfo.Data)intent.getSerializableExtra("music");
				mTotalMilliseconds = intent.getIntExtra("totalms", 288888);
				Log.d(TAG, "totalms = %s", mTotalMilliseconds);
				if(mTotalMilliseconds == 0){
					mTotalMilliseconds = mMediaData.getMilliseconds();
				}
				Log.d(TAG, "totalms 11 = %s",  mTotalMilliseconds);

				try {					
					updateUIByMediaData(mMediaData);
					
					// Matches the button to the player's real state after the service switches
					// tracks.
					if (MediaApplication.getInstance(mContext).isPlayerPlaying()) {
						mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
						mIsPlaying = true;
					} else {
						mIsPlaying = false;
						mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(action.equals("childedu.action.ACTION_DOWNLOAD_FINISH")){
				
				// Ignores the finish when the current item has no download record. A finished file
				// that exists shows a toast, but the icon changes only when the task's media id is
				// the current item's. A missing file sets the not-downloaded icon.
				DownloadTask dbDTO = DownloadDBHelper.getDownloadInfoByURL(mContext, mMediaData.getPath());
				if(dbDTO == null){
					return;
				}
				
				DownloadTask dto = (DownloadTask)intent.getSerializableExtra("item");
				if(dto != null){
					if(DownLoadService.checkFileExist(dto)){
						
						Utilities.showShortToast(mContext, "文件“"+Util.nullAsNil(dto.getShowName())
								+"”下载完毕，可以在主页“我/我的下载”查看");
						
						//refresh view
						if(dto.getMediaId() == mMediaData.getMedia_id()){
							mDownloadIv.setClickable(true);
							mDownloadIv.setImageResource(R.drawable.media_downloaded);
							
							if(mDownloadIb.getAnimation() != null){
								mDownloadIb.clearAnimation();
							}
							mDownloadIb.setVisibility(View.GONE);
						}
					}else{
						mDownloadIv.setImageResource(R.drawable.media_no_download);
					}
				}
			}else if(action.equals("childedu.action.ACTION_DOWNLOAD_FILE_NOT_EXIST")){
				// Each download failure makes the download icon clickable again, hides the busy
				// view and shows its own toast.
				mDownloadIv.setClickable(true);
				mDownloadIb.clearAnimation();
				mDownloadIb.setVisibility(View.GONE);
				Utilities.showShortToast(mContext, "资源不存在");
			}else if(action.equals("childedu.action.ACTION_LINK_ERROR")){
				mDownloadIv.setClickable(true);
				mDownloadIb.clearAnimation();
				mDownloadIb.setVisibility(View.GONE);
				Utilities.showShortToast(mContext, "音视频下载链接错误，下载失败");
			}else if(action.equals("childedu.action.ACTION_NETWORK_ERROR")){
				mDownloadIv.setClickable(true);
				mDownloadIb.clearAnimation();
				mDownloadIb.setVisibility(View.GONE);
				Utilities.showShortToast(mContext, "网络异常，下载失败");
			}else if(action.equals("childedu.action.AUTO_NEXT")){
				// auto play next
				mClickOrAutoType = 7; //自动播放
				
				Log.i(TAG, "auto next");
				// On the last index it wraps to 0 with the ad flag unchanged. A PLAY_SAME_SONG
				// item extra keeps the same index, with no ad. Media show steps forward with no
				// ad. Otherwise it steps forward and flags an ad when the previous candidate had
				// an ad path. Audio items are skipped next, and then the same purchase and lock
				// checks as the buttons run.
				mTempPosition = mPosition;
				
				if (mTempPosition == MediaApplication.getInstance(mContext).getMusics().size() - 1) {
					mTempPosition = 0;
				}else if((!Util.isNullOrNil(intent.getStringExtra("item"))) && "childedu.action.PLAY_SAME_SONG".equals(intent.getStringExtra("item"))){
					mIsPlayingAD = false;
				}else if(mIsFromMediaShow){
					mIsPlayingAD = false;
					mTempPosition++;
				}else {
					if(mTempMediaData != null && !Util.isNullOrNil(mTempMediaData.getAd_path())){
						mIsPlayingAD = true;
						mTempPosition++;
					}else{
						mIsPlayingAD = false;
						mTempPosition++;
					}
				}
				
				while(MediaApplication.getInstance(mContext).getMedia(mTempPosition).isAudio()){
					if (mTempPosition == MediaApplication.getInstance(mContext).getMusics().size() - 1) {
						mTempPosition = 0;
					} else {
						mTempPosition++;
					}
				}
				
				mTempMediaData = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
				
				int flag = Utilities.judgeMediaCanPlay(mTempMediaData);
				if(flag != 0){
					
					if(flag == 1){
						Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
					}else{
						Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
					}
					
					Intent intent2 = new Intent(mContext, AlertButtonActivity.class);
					intent2.putExtra("module_code", 85);
					intent2.putExtra("item", mTempMediaData);
					startActivity(intent2);
					
					return;
				}else{
					
					if(mTempMediaData.isShareLocked()){			
						Intent intent2 = new Intent(mContext, ShowLockActivity.class);
						intent2.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
						intent2.putExtra("key_is_play_pos", mTempPosition);
						intent2.putExtra("key_is_play_new", true);
						intent2.putExtra("is_from_media_player_activity", true);
						intent2.putExtra("item", MediaApplication.getInstance(mContext).getMusics());
						startActivity(intent2);
					}else if(mTempMediaData.isNoneLocked()){
						
						mPosition = mTempPosition;
						mMediaData = mTempMediaData;
						mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
						if(!mIsFromMediaShow){
							getMediaDataInfo(FLAG_JUMP);
						}else{
							getMediaInfoFromMediaShow(FLAG_JUMP);
						}
					}
				}
			}else if(action.equals("childedu.action.VIDEO_PLAY_AMOUNT_DUE")){
				
				// Stops the screen from claiming to play; the dialog then offers only leaving the
				// screen.
				showVideoDueTipDialog();
				
				mIsPlaying = false;
				mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
			}else if (action.equals("childedu.action.RANDOM_NEXT")) {
				//随机播放
				mClickOrAutoType = 8; //随机播放
				
				// The service picks the index. An index outside the list is ignored. An audio item
				// is replaced by random draws, and the switch is abandoned after 20 draws that all
				// land on audio.
				mTempPosition = intent.getIntExtra("position", 0);
				if(mTempPosition < 0 || mTempPosition >= MediaApplication.getInstance(mContext).getMusics().size()){
					return;
				}
				
				ResultSchoolMediaInfo.Data data = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
				int timeoutTimes = 0;
				while(data.isAudio()){
					mTempPosition = new Random().nextInt(MediaApplication.getInstance(mContext).getMusics().size());
					data = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
					if(++timeoutTimes >= 20) return;
				}
				
				mTempMediaData = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
				
				int flag = Utilities.judgeMediaCanPlay(mTempMediaData);
				if(flag != 0){
					
					if(flag == 1){
						Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
					}else{
						Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
					}
					
					Intent intent2 = new Intent(mContext, AlertButtonActivity.class);
					intent2.putExtra("module_code", 85);
					intent2.putExtra("item", mTempMediaData);
					startActivity(intent2);
					
					return;
				}else{
					
					if(mTempMediaData.isShareLocked()){			
						Intent intent2 = new Intent(mContext, ShowLockActivity.class);
						intent2.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
						intent2.putExtra("key_is_play_pos", mTempPosition);
						intent2.putExtra("key_is_play_new", true);
						intent2.putExtra("is_from_media_player_activity", true);
						intent2.putExtra("item", MediaApplication.getInstance(mContext).getMusics());
						startActivity(intent2);
					}else if(mTempMediaData.isNoneLocked()){
						
						mPosition = mTempPosition;
						mMediaData = mTempMediaData;
						mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
						if(!mIsFromMediaShow){
							getMediaDataInfo(FLAG_JUMP);
						}else{
							getMediaInfoFromMediaShow(FLAG_JUMP);
						}
					}
				}
			}else if(action.equals("childedu.action.KEEP_PAUSE")){
				
				// Shows the bars on a kept pause without restarting the countdown.
				mIsPlaying = false;
				mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
				
				mTopRL.setVisibility(View.VISIBLE);
				mBottomLL.setVisibility(View.VISIBLE);
			}else if(action.equals("childedu.action.CONTINUE_PLAY")){
				mIsPlaying = true;
				mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
			}else if(action.equals("childedu.action.BUFFERING_UPDATE")){
				int bufferingPercent = intent.getIntExtra("key_buffering_percent", 0);
				
				// Scales the percent by the bar's max: with max 100 a value of 60 stays 60, while
				// with max 1000 it would become 6.
				mSeekBar.setSecondaryProgress(bufferingPercent * 100 / mSeekBar.getMax());
				
			} else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){   
		        // Only the home key reason pauses, and only when the player is playing; the flag
		        // set here lets onResume send PLAY again.
		        String reason = intent.getStringExtra("reason");   
		        if ("homekey".equals(reason))
		        {   
		            if(MediaApplication.getInstance(mContext).isPlayerPlaying()){
		            	
		            	mShouldPausePlay = true;
		            	
		            	mBroadcastIntent.setAction("childedu.action.PAUSE");
		            	
		            	mIsPlaying = false;
		            	mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
		            	
		            	mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
		    			sendBroadcast(mBroadcastIntent);
		            }
		        }   
		    }
		}
	}
}
