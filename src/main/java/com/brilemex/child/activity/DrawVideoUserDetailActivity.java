/*
 * Plays a user's dubbed drawing video full screen and, when the viewer is not its owner, mutes the
 * video track and plays each recorded voice clip as playback reaches that clip's start time.
 * onCreate reads the dubbing id and uid from the intent, creates the MediaPlayer and requests the
 * details; the success callback stores them, sets the video source and adds a fragment that gets
 * the same data. A poller thread started on every resume posts messages to a main-thread Handler,
 * which moves the seek bars, cues voice clips, applies pending seeks and auto-hides the overlay
 * bars. The fragment steers playback through the public setters, which mostly set flags that the
 * next Handler tick acts on.
 */
package com.brilemex.child.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.fragment.DrawVideoUserDetailFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class DrawVideoUserDetailActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {


	private final String TAG = "DrawVideoDetailActivity";

	private Button mBackButton;

	private TextView mTitleTv;

	private ResultDrawVideoDetails mResultDrawVideoDetails;

	private ImageView backIv;

	public static final int STOPRECORDING = 0x12;

	//播放、录音相关
	private MediaPlayer mMediaPlayer;
	/**
	 * Separate player for voice clips: playSound releases and recreates it for each clip, while
	 * playAllTheTime reuses it and resets it after each clip.
	 */
	private MediaPlayer playSoundPlayer;
	private LinearLayout topLl;
	private LinearLayout bottomLl;
	private ProgressBar mProgressBar;
	private ImageView mStartOrPauseIv;
	private ImageView mStartOrPauseIb;
	private TextView mLeftStartTv;
	private TextView mRightEndTv;
	private SeekBar mVideoSeekBar;
	private ImageView reviewIv;

	private FrameLayout mContailner;
	private SurfaceView mSurfaceView;
	private DrawVideoUserDetailFragment mDrawVideoUserDetailFragment;

	/**
	 * Each poller compares this field with itself on every loop, so volatile lets an older thread
	 * see that it has been replaced and leave its loop.
	 */
	private volatile UpdateSeekBarThread mUpdateSeekBarThread;
	private boolean isUpdateSeekBar = true;
	/**
	 * In whole seconds; 0 means no end bound, so only the end of the video triggers STOPRECORDING.
	 */
	private int endPlayPosition = 0;
	private String dubbingId = "";
	private String uid;
	/**
	 * Milliseconds when the top bar was last shown by a tap; the Handler hides both bars once more
	 * than 3000 ms have passed.
	 */
	private long currentTopAndBottomShowTime = 0;
	private int currentPlayPosition;
	/**
	 * When true and the video is playing, onPause only pauses and keeps the position; otherwise
	 * onPause resets the player. onActivityResult clears it.
	 */
	public boolean needVideoPause = false;
	public boolean canScrollAdjustVideoTime = true;
	private boolean isAdjustVideoPosition = false;//判断是否是拖动视频定位还是拖动录音定位
	private boolean isUpdateRecordSeekBar = false;
	private boolean isRecording = false;
	/**
	 * Cleared while a clip is being cued or played and set again when it completes or is skipped,
	 * so each Handler tick does not start the same clip again.
	 */
	private boolean canCueNextClip = true;
	/**
	 * In whole seconds; the Handler seeks to this value times 1000 when isAdjustVideoPosition is
	 * set.
	 */
	private int startPlayPosition;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_draw_video;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setHeaderAreaGone();

		getIntentValue();

		initView();
		init();
	}

	/**
	 * 获取传过来的值
	 */
	private void getIntentValue() {
		// getStringExtra returns null when the extra is absent, so dubbingId can become null
		// despite its empty default.
		dubbingId = getIntent().getStringExtra("draw_video_dubbing_id");
		uid = getIntent().getStringExtra("uid");
	}

	/**
	 * True only when the uid extra is present and equals the uid of the stored member info; it
	 * reads shared preferences on every call, including every Handler tick.
	 */
	private boolean judgeIsMineUid(){
		RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String MineUid = info.uid;
		if(!Util.isNullOrNil(uid) && MineUid.equals(uid)){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.backIv) {
			onBackPressed();
		}else if (v.getId() == R.id.header_video_surface) {
			// The two bars are toggled separately; the time is stamped only when the top bar
			// becomes visible, which is what the auto-hide check measures from.
			if (topLl.getVisibility() == View.VISIBLE) {
				topLl.setVisibility(View.GONE);
			}else{
				topLl.setVisibility(View.VISIBLE);
				currentTopAndBottomShowTime = System.currentTimeMillis();
			}
			if (bottomLl.getVisibility() == View.VISIBLE) {
				bottomLl.setVisibility(View.GONE);
			}else{
				bottomLl.setVisibility(View.VISIBLE);
			}
		}else if(v.getId() == R.id.header_bottom_start_pause_iv){//底部播放
			// The bottom button toggles play and pause; the centre icon is visible only while
			// paused.
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					mStartOrPauseIv.setVisibility(View.VISIBLE);
					mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_play);
				}else {
					mMediaPlayer.start();
					mStartOrPauseIv.setVisibility(View.GONE);
					mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
				}
			}
		}else if (v.getId() == R.id.header_start_pause_iv) {
			// The centre icon can only start playback, never pause it.
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
				mStartOrPauseIv.setVisibility(View.GONE);
				mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
			}
		}
	}

	/**
	 * 对SurfaceHolder回调监听接口的实现
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 给mediaPlayer设置显示
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	private void initView() {

		mBackButton = (Button) findViewById(R.id.header_common_back_btn);
		mBackButton.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.titleTv);

		mSurfaceView = (SurfaceView) findViewById(R.id.header_video_surface);
		mSurfaceView.setOnClickListener(this);

		mStartOrPauseIv = (ImageView) findViewById(R.id.header_start_pause_iv);
		mStartOrPauseIv.setOnClickListener(this);

		mStartOrPauseIb = (ImageView) findViewById(R.id.header_bottom_start_pause_iv);
		mStartOrPauseIb.setOnClickListener(this);


		mLeftStartTv = (TextView) findViewById(R.id.header_left_start_tv);
		mVideoSeekBar = (SeekBar) findViewById(R.id.my_seekbar);
		mRightEndTv = (TextView) findViewById(R.id.header_right_end_tv);

		mContailner = (FrameLayout) findViewById(R.id.draw_video_container);
		mSaveRecordingIv = (ImageView) findViewById(R.id.header_common_right_btn_iv);
		mSaveRecordingIv.setOnClickListener(this);

		backIv = (ImageView) findViewById(R.id.backIv);
		backIv.setOnClickListener(this);

		topLl = (LinearLayout) findViewById(R.id.top_ll);
		bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
		mProgressBar = (ProgressBar) findViewById(R.id.my_progressbar);

		reviewIv = (ImageView) findViewById(R.id.review_iv);
	}


	private void init() {

		// The player is created before the callback is registered, so surfaceCreated finds it
		// non-null.
		mMediaPlayer = new MediaPlayer();
		mSurfaceView.getHolder().addCallback(this);


		getData();
	}

	private FragmentTransaction obtainFragmentTransaction() {
		return getSupportFragmentManager().beginTransaction();
	}


	private void getData() {
		// Posted with no delay, so the request runs on the main thread after onCreate has
		// returned.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			@Override
			public void run() {

				API.getDrawVideoUserVideoInfo(Util.isKindergarten(DrawVideoUserDetailActivity.this), dubbingId, new CallBack<ResultDrawVideoDetails>() {

					@Override
					public void prepare(String url, AjaxParams params) {

					}

					@Override
					public void success(ResultDrawVideoDetails resultDrawVideoDetails) {

						mResultDrawVideoDetails = resultDrawVideoDetails;

						// For someone else's video, the clip list is kept and the video muted so
						// the clips carry the sound; the owner hears the video track as is.
						if(!judgeIsMineUid()){
							voiceList = (ArrayList<ResultDrawVideoDetails.DrawVideoTimes>) resultDrawVideoDetails.getData().getDetail();
							if (mMediaPlayer != null) {
								mMediaPlayer.setVolume(0f, 0f);
							}
						}

						// The source is set before the fragment is added; onPrepared enables the
						// fragment only if it exists by then.
						upDateUIByData(resultDrawVideoDetails);
						addFragment(resultDrawVideoDetails);
					}

					@Override
					public void failure(int retCode, AppException e) {
						mProgressBar.setVisibility(View.GONE);
						Utilities.showLongToast(DrawVideoUserDetailActivity.this, "抱歉，暂无资源");
					}

					@Override
					public void end() {

					}
				});
			}
		}, 0);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Locks on the activity like the poller does, so the poller cannot call into the player
		// while it is released; setting null makes later ticks skip it.
		synchronized (this) {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}

		if (playSoundPlayer != null) {
			playSoundPlayer.release();
			playSoundPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// pause keeps the prepared state, while reset returns the player to idle so onRestart can
		// set the source again.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying() && needVideoPause) {
				mMediaPlayer.pause();
			}else {
				mMediaPlayer.reset();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// If onPause only paused, the player is not idle and setDataSource throws
		// IllegalStateException, which is caught here.
		if (mMediaPlayer != null && mResultDrawVideoDetails != null) {
			try {
				mMediaPlayer.setDataSource(this, Uri.parse(mResultDrawVideoDetails.getData().getVideo_link()));
				mMediaPlayer.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			if (mStartOrPauseIv.getVisibility() == View.VISIBLE) {
				mStartOrPauseIv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new poller is started on every resume. The previous one leaves its loop once it is
		// replaced or onStop clears isUpdateSeekBar.
		isUpdateSeekBar = true;
		mUpdateSeekBarThread = new UpdateSeekBarThread();
		mUpdateSeekBarThread.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isUpdateSeekBar = false;
	}

	@Override
	public void onBackPressed() {
		finish();
	}



	public void videoPlayStart(){
		if (mStartOrPauseIv.getVisibility() == View.VISIBLE) {
			mStartOrPauseIv.setVisibility(View.GONE);
		}
		mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	public void videoPlayPause(){
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void setIsAdjustVideoPosition(boolean isAdjustVideoPosition){
		this.isAdjustVideoPosition = isAdjustVideoPosition;
	}

	/**
	 * Positions are in seconds; setting the adjust flag makes the next UPDATESEEKBAR tick seek to
	 * startPosition * 1000 ms.
	 */
	public void setVideoPlayStartAndEndPosition(int startPosition, int endPosition){
		startPlayPosition = startPosition;
		endPlayPosition = endPosition;
		setIsAdjustVideoPosition(true);
	}

	public void setIsUpdateRecordSeekBar(boolean isUpdateRecordSeekBar){
		this.isUpdateRecordSeekBar = isUpdateRecordSeekBar;
	}

	/**
	 * Used to preview one clip: stores the seek bar and list, enables its progress updates, mutes
	 * the video and plays the clip at position.
	 */
	public void setUpdataRecordSeekBar(SeekBar recordSeekBar, int position, ArrayList<ResultDrawVideoDetails.DrawVideoTimes> voiceList){
		this.recordSeekBar = recordSeekBar;
		this.voiceList = voiceList;
		setIsUpdateRecordSeekBar(true);
		isRecording = false;
		mMediaPlayer.setVolume(0f, 0f);
		playSound(position);
	}

	/**
	 * Background poller that runs every 100 ms until the activity is finishing or isUpdateSeekBar
	 * is cleared or a newer poller replaces it. It never touches views and only posts
	 * UPDATESEEKBAR or STOPRECORDING to mHandler, which runs on the main thread.
	 */
	class UpdateSeekBarThread extends Thread{

		@Override
		public void run() {
			// Exits when the activity finishes, onStop clears the flag, or onResume installs a
			// newer poller.
			while (!isFinishing() && isUpdateSeekBar && mUpdateSeekBarThread == this) {
				synchronized (DrawVideoUserDetailActivity.this) {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mHandler.sendEmptyMessage(UPDATESEEKBAR);

					// Integer division truncates, so 12,900 ms gives 12.
					currentPlayPosition = mMediaPlayer.getCurrentPosition()/1000;

					// && binds tighter than ||: with endPlayPosition 20 it fires at 20 s; with 0
					// it fires only at the video's end, e.g. 65 s for a 65,400 ms video.
					if (currentPlayPosition >= endPlayPosition && endPlayPosition != 0
							|| currentPlayPosition >= mMediaPlayer.getDuration()/1000) {
						// Re-arms a seek back to startPlayPosition for the next Handler tick and
						// stops clip progress updates.
						setIsAdjustVideoPosition(true);
						setIsUpdateRecordSeekBar(false);
						mHandler.sendEmptyMessage(STOPRECORDING);
					}
				}
				}
				try {
					sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.run();
		}

	}

	public static final int UPDATESEEKBAR = 17;
	public static final int UPDATARECORDSEEKBAR = 19;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case UPDATESEEKBAR:
				if (mMediaPlayer != null) {
					mVideoSeekBar.setProgress(mMediaPlayer.getCurrentPosition()/1000);
					mLeftStartTv.setText(StrTime.getTime(mMediaPlayer.getCurrentPosition()));

					// Clip start is in seconds and the position in milliseconds, so a clip
					// starting at 7 is cued once playback reaches 7000 ms.
					if (!judgeIsMineUid() && voiceList != null && canCueNextClip && voiceIndex < voiceList.size()
							) {
						if (mMediaPlayer.getCurrentPosition() >= voiceList.get(voiceIndex).getStart() * 1000) {
							playAllTheTime(voiceIndex);
						}
					}

				}

				// The pending seek runs here on the main thread and is cleared at once so it
				// happens only once per request.
				if (isAdjustVideoPosition && mMediaPlayer != null) {
					mMediaPlayer.seekTo(startPlayPosition * 1000);
					setIsAdjustVideoPosition(false);
				}

				// The preview seek bar follows the clip player in whole seconds, and only once
				// that player has prepared.
				if (isUpdateRecordSeekBar && recordSeekBar != null && voiceList != null && playSoundPlayer != null && playSoundIsPrepared) {
					if (!isRecording) {
						isRecording = true;
					}
					int progress = playSoundPlayer.getCurrentPosition()/1000;
					recordSeekBar.setProgress(progress);
				}


				long titleTabShowTime = System.currentTimeMillis();
				// Bars auto-hide only while the video plays, the top bar is visible and more than
				// 3 seconds have passed since it was shown.
				if (currentTopAndBottomShowTime != 0 && titleTabShowTime - currentTopAndBottomShowTime > 3000
						&& topLl.getVisibility() == View.VISIBLE && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					topLl.setVisibility(View.GONE);
					bottomLl.setVisibility(View.GONE);
				}
			// UPDATESEEKBAR falls through into default, which only breaks.
			default:
				break;
			}

		}
	};
	private SeekBar recordSeekBar;
	private ArrayList<ResultDrawVideoDetails.DrawVideoTimes> voiceList;
	private ImageView mSaveRecordingIv;


	/**
	 * Sets the video source and prepares it asynchronously; on success the spinner and bars are
	 * hidden and playback starts, and on any exception a toast is shown.
	 */
	private void upDateUIByData(ResultDrawVideoDetails resultDrawVideoDetails) {
		mTitleTv.setText(resultDrawVideoDetails.getData().getTitle());
		try{
			mMediaPlayer.setDataSource(this, Uri.parse(resultDrawVideoDetails.getData().getVideo_link()));
			mMediaPlayer.prepareAsync();

			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					isPrepared = true;
					mProgressBar.setVisibility(View.GONE);
					topLl.setVisibility(View.GONE);
					bottomLl.setVisibility(View.GONE);

					// Max is in whole seconds to match the progress units used by the Handler.
					mVideoSeekBar.setMax(mp.getDuration()/1000);

					mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);


					if (mDrawVideoUserDetailFragment != null) {
						mDrawVideoUserDetailFragment.setCanPlay(true);
					}
					reviewIv.setVisibility(View.GONE);
					mRightEndTv.setText(StrTime.getTime(mp.getDuration()));
					mMediaPlayer.start();
				}
			});
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});
		}catch (Exception e){
			e.printStackTrace();
			mProgressBar.setVisibility(View.GONE);
			Utilities.showLongToast(this, "抱歉，暂无资源");
		}

	}

	public boolean isPrepared = false;
	/**
	 * True between a preview clip's onPrepared and its completion; the Handler reads the clip
	 * position only then.
	 */
	private boolean playSoundIsPrepared = false;

	private void addFragment(ResultDrawVideoDetails resultDrawVideoDetails) {
		Bundle b = new Bundle();
		// The fragment gets the full details, the dubbing id and whether the viewer owns the
		// video.
		b.putSerializable("result_draw_video_detial", resultDrawVideoDetails);
		b.putString("draw_video_dubbing_id", dubbingId);
		b.putBoolean("key_api_is_mine", judgeIsMineUid());
		mDrawVideoUserDetailFragment = new DrawVideoUserDetailFragment();
		mDrawVideoUserDetailFragment.setArguments(b);

		FragmentTransaction ft = obtainFragmentTransaction();
		ft.add(R.id.draw_video_container, mDrawVideoUserDetailFragment);
		// commitAllowingStateLoss avoids the IllegalStateException plain commit throws if the
		// callback arrives after the state was saved.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Index of the next clip for continuous playback; advanced when a clip completes or its link
	 * is skipped.
	 */
	int voiceIndex = 0;
	public void playSound(final int position){

		// Any earlier clip player is released first so only one preview clip plays at a time.
		if (playSoundPlayer != null) {
			playSoundPlayer.release();
			playSoundPlayer = null;
		}

		try {

			if (voiceList != null && recordSeekBar != null && mMediaPlayer != null) {
				playSoundPlayer = new MediaPlayer();

				// A link without ".mp3" only gets a toast; the source is still set, and any
				// failure lands in the catch below.
				if(!voiceList.get(position).getVoice_link().contains(".mp3")){
					Utilities.showShortToast(this, "暂时没有录音文件！");
				}
				playSoundPlayer.setDataSource(voiceList.get(position).getVoice_link());
				playSoundPlayer.prepareAsync();
				playSoundPlayer.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {

						// Once the clip is ready the video seeks to the clip's start and stays
						// muted, so the clip plays over the matching frames.
						mMediaPlayer.seekTo(voiceList.get(position).getStart() * 1000);
						mMediaPlayer.setVolume(0f, 0f);
						mp.start();
						playSoundIsPrepared = true;
					}
				});
				playSoundPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// On completion the video volume goes back to half, the video pauses and
						// the clip player is released.
						mMediaPlayer.setVolume(0.5f, 0.5f);
						setIsUpdateRecordSeekBar(false);
						playSoundIsPrepared = false;

						if (mMediaPlayer != null) {
							mMediaPlayer.pause();
						}

						mp.release();

						canScrollAdjustVideoTime = true;
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilities.showLongToast(this, "抱歉，暂无资源");
		}
	}

	/**
	 * Reuses one player for all clips; each completion resets it to idle so the next setDataSource
	 * is valid, and voiceIndex moves on.
	 */
	public void playAllTheTime(final int position){
		canCueNextClip = false;
		try {

			if (voiceList != null) {
				if (playSoundPlayer == null) {
					playSoundPlayer = new MediaPlayer();
				}

				// Links without ".mp3" are skipped: the index advances and cueing is re-enabled at
				// once, so the next tick can test the following clip.
				if(!voiceList.get(position).getVoice_link().contains(".mp3")){
					voiceIndex++;
					canCueNextClip = true;
				}else {
					playSoundPlayer.setDataSource(voiceList.get(position).getVoice_link());
					playSoundPlayer.prepareAsync();
					playSoundPlayer.setOnPreparedListener(new OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							if (mMediaPlayer != null) {
								mMediaPlayer.setVolume(0f, 0f);
							}
							mp.setVolume(1f, 1f);
							mp.start();
						}
					});
					playSoundPlayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.reset();
							voiceIndex++;
							canCueNextClip = true;
						}
					});
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilities.showLongToast(this, "抱歉，暂无资源");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		needVideoPause = false;

		// Request code 1235 makes the fragment reload its gift data.
		if (requestCode == 1235 && mDrawVideoUserDetailFragment != null) {
			mDrawVideoUserDetailFragment.getGiftData(true);
		}
	}

}
