/*
 * Records one voice clip from the microphone into a fixed AMR file and lets the user play it back.
 * On save it returns the file path and the recorded seconds to the calling activity. A single tap
 * counter drives the whole cycle: the first tap on the record image starts recording and the
 * second stops it, and later taps alternate between playing and stopping the clip. Recording and
 * playback share one java.util.Timer field that ticks once a second on its own thread and posts
 * view updates to the main thread. onDestroy releases the recorder, player, timer and animations.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SimpleRecordActivity extends NewBaseActivity implements View.OnClickListener{

	private static final String TAG = "childedu.SimpleRecordActivity";
	private ImageView mRecordIv;
	private TextView mRecordTv;
	private LinearLayout mRecordTimeLL;
	private LinearLayout mRecordBottomLL;
	private ImageView mLeftAnimationIv;
	private ImageView mRightAnimationIv;
	private TextView mRecordVoiceTimeTv;
	private TextView mSymbolTv;
	
	private Context mContext;
	/**
	 * Number of taps on the record image. clickRecordOperate reads its value and parity to pick
	 * the next action. The timer callbacks move it from odd to even when recording hits the limit
	 * or playback ends, so the next tap plays.
	 */
	private int mRecordCount = 0;
	
	private MediaRecorder mMediaRecorder;
	private AnimationDrawable mLeftAnimationDrawable;
	private AnimationDrawable mRightAnimationDrawable;
	/**
	 * Set only by startRecord. While it is null or empty, the save button does nothing and
	 * playRecord does not start.
	 */
	private String mRecordPath;
	/**
	 * Shared by recording and playback. Each starter cancels the previous timer before scheduling
	 * a new one, so only one ticks at a time.
	 */
	private Timer mRecordTimer;
	/**
	 * Whole seconds counted by the recording timer, starting with its tick at zero. It is returned
	 * as the position extra on save and bounds playback progress.
	 */
	private int mRecordTotalTime = 0;
	/**
	 * Seconds shown during playback. It is reset to 0 whenever playback starts, ends or is
	 * stopped.
	 */
	private int mPlayRecordTime = 0;
	private MediaPlayer mPlayRecordMediaPlayer ;
	private static final String RECORD_DIR = "/61learn/simple_record";
	private static final String RECORD_FILE_NAME = "/record.amr";
	private static final int WHAT_UPDATE_RECORD_TOTAL_TIME = 10;
	private static final int WHAT_UPDATE_PLAY_CURRENT_TIME = 20;
	private static final int WHAT_RECORD_OVER = 30;
	/**
	 * Recording limit in seconds (120). It is enforced both by the recorder's max duration in
	 * milliseconds and by the recording timer.
	 */
	private static final int RECORD_MAX_TIME = 2 * 60;
	
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_simple_record;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setHeaderAreaGone();
		findViewById(R.id.base_ancestor_rl).setBackgroundColor(getResources().getColor(R.color.black_translucent));
		
		mRecordIv = (ImageView) findViewById(R.id.record_voice_play_pause_iv);
		mRecordTv = (TextView) findViewById(R.id.click_record_tv);
		mRecordTimeLL = (LinearLayout) findViewById(R.id.record_time_ll);
		mRecordBottomLL = (LinearLayout) findViewById(R.id.record_voice_bottom_ll);
		mRecordVoiceTimeTv = (TextView) findViewById(R.id.record_voice_time_tv);
		mLeftAnimationIv = (ImageView) findViewById(R.id.record_voice_left_iv);
		mRightAnimationIv = (ImageView) findViewById(R.id.record_voice_right_iv);
		mSymbolTv = (TextView)findViewById(R.id.record_voice_broadcast_symbol_tv);
		mPlayRecordMediaPlayer = new MediaPlayer();
		adjustVolume();
		addListener();
		Utilities.stopPlayMusic(this);
	}
	
	/**
	 * 调节系统音量到合适范围
	 */
	private void adjustVolume() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Clamps the music stream to between 30 and 75 percent of its maximum. With a maximum of
		// 15, a volume of 3 becomes (int) 4.5 = 4 and a volume of 14 becomes (int) 11.25 = 11;
		// values in between are left alone.
		if (currentVolume < maxVolume * 0.3) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) (maxVolume * 0.3), 0);
		}
		if (currentVolume > maxVolume * 0.75) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) (maxVolume * 0.75), 0);
		}
	}
	
	private void addListener(){
		findViewById(R.id.record_voice_cancel_tv).setOnClickListener(this);
		findViewById(R.id.record_voice_save_tv).setOnClickListener(this);
		mRecordIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if(resId == R.id.record_voice_cancel_tv){
			finish();
		}else if(resId == R.id.record_voice_play_pause_iv){
			// The consent flag is stored per account. Until it is set, a confirm dialog is shown.
			// Only its positive button stores consent and goes on to the record action; the
			// negative one just shows a toast.
			if(!Utilities.getBooleanFromAccountSharedPreferences(mContext, "preference_record_permission_is_allow")){
				UIUtil.showQueryDialog(mContext, R.string.record_permission_tip, new ButtonListener(){
					
					@Override
					public void onPositive() {
						Utilities.saveBooleanToAccountSharedPreferences(mContext, "preference_record_permission_is_allow", true);
						clickRecordOperate();
					}

					@Override
					public void onNegative() {
						Utilities.showShortToast(mContext, R.string.cancel);
					}});
			}else{
				clickRecordOperate();
			}
		}else if(resId == R.id.record_voice_save_tv){
			// Save is ignored until a recording has started. The result carries the file path, the
			// counted seconds as position and a record type of 1.
			if(!Util.isNullOrNil(mRecordPath)){
				Intent intent = new Intent();
				intent.putExtra("key_path", mRecordPath);
				intent.putExtra("position", mRecordTotalTime);
				intent.putExtra("record_type", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 录音按钮的点击事件
	 */
	private void clickRecordOperate() {
		// Odd counts show the active state, and even counts show the idle play image with the
		// bottom bar. The second branch maps count 1 to start recording and 2 to stop it. Any
		// later odd or even count plays or stops the clip, so taps 3, 4 and 5 play, stop and play.
		mRecordCount++;
		if(mRecordCount % 2 == 1){
			mRecordIv.setImageResource(R.drawable.ic_simple_voice_record_off);
			mRecordTv.setVisibility(View.GONE);
			mRecordTimeLL.setVisibility(View.VISIBLE);
		}else{
			mRecordIv.setImageResource(R.drawable.ic_voice_record_play);
			mRecordBottomLL.setVisibility(View.VISIBLE);
		}
		if(mRecordCount == 1){
			startRecord();
		}else if(mRecordCount == 2){
			stopRecord();
		}else if(mRecordCount % 2 == 1){
			playRecord();
		}else{
			stopPlayerRecord();
		}
		
	}
	
	
	/**
	 * 开始录音
	 */
	private void startRecord() {
		File mFileDir;
		// Falls back to the app's internal files directory when external storage is not mounted.
		// Both branches use the same file name, so a new recording replaces the previous one.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false){
			//未检测到SD卡
			String mPath = getFilesDir().getAbsolutePath();
			mFileDir = new File(mPath, RECORD_DIR);
			if(!mFileDir.exists()){
				mFileDir.mkdirs();
			}
			mRecordPath = mFileDir.getAbsolutePath() + RECORD_FILE_NAME;
		}else{
			String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			mFileDir = new File(mSdcardPath, RECORD_DIR);
			if(!mFileDir.exists()){
				mFileDir.mkdirs();
			}
			mRecordPath = mFileDir.getAbsolutePath() + RECORD_FILE_NAME;
		}
		Utilities.createNomediaFile(mFileDir.getAbsolutePath());
		mMediaRecorder = new MediaRecorder();
		try {
			// The recorder is configured before prepare and start, the order MediaRecorder
			// requires. The max duration also makes the recorder itself stop after RECORD_MAX_TIME
			// seconds.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setAudioEncodingBitRate(96000);
			mMediaRecorder.setAudioChannels(1);
			mMediaRecorder.setAudioSamplingRate(8000);
			mMediaRecorder.setOutputFile(mRecordPath);
			mMediaRecorder.setMaxDuration(RECORD_MAX_TIME * 1000);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			if(mRecordTimer != null){
				mRecordTimer.cancel();
				mRecordTimer = null;
			}
			mRecordTimer = new Timer();
			// The first tick fires at once and then every second. Below the limit, each tick posts
			// the current count as time text and then increments it. For example, ticks at 0, 1, 2
			// and 3 seconds show 0 to 3 and leave the total at 4.
			mRecordTimer.schedule(new TimerTask(){
				
				@Override
				public void run() {
					if(mRecordTotalTime < RECORD_MAX_TIME){
						MyHandlerThread.postToMainThread(new Runnable(){

							@Override
							public void run() {
								mRecordVoiceTimeTv.setText(StrTime.gettim(mRecordTotalTime*1000));
							}});
						mRecordTotalTime++;
					}else{
						MyHandlerThread.postToMainThread(new Runnable(){

							@Override
							public void run() {
								mRecordBottomLL.setVisibility(View.VISIBLE);
								mSymbolTv.setText(R.string.click_to_play);
								mRecordIv.setImageResource(R.drawable.ic_voice_record_play);
								stopRecord();
								showRecordEndDialog();
								if(mRecordCount == 1){
									mRecordCount ++;
								}
							}});
					}
				}}, 0, 1000);	
			mSymbolTv.setVisibility(View.VISIBLE);
			startAnimation();
		}catch(RuntimeException e){
			e.printStackTrace();
			Utilities.showShortToast(mContext, R.string.record_fail_tip);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			Utilities.showShortToast(mContext, R.string.record_fail_tip);
			finish();
		}	
	}
	
	/**
	 * 提示录音结束对话框
	 */
	private void showRecordEndDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.record_end));
		builder.setTitle("");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		// Touching outside the dialog does not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
	}


	/**
	 * 初始化View并开始动画
	 */
	private void startAnimation() {
		mLeftAnimationIv.setImageResource(R.drawable.simple_record_left_animation);
		mRightAnimationIv.setImageResource(R.drawable.simple_record_right_animation);
		// These casts need the image views' drawables to be animation lists. The two drawables are
		// kept so that stopAnimation and onDestroy can stop them.
		mLeftAnimationDrawable = (AnimationDrawable) mLeftAnimationIv.getDrawable();
		mRightAnimationDrawable = (AnimationDrawable) mRightAnimationIv.getDrawable();
		mLeftAnimationDrawable.start();
		mRightAnimationDrawable.start();
	}
	/**
	 * 停止动画还原View
	 */
	private void stopAnimation() {
		if(mLeftAnimationDrawable != null){
			if(mLeftAnimationDrawable.isRunning()){
				mLeftAnimationDrawable.stop();
			}
		}
		// Each side is reset to a static line image, even when no animation was running.
		mLeftAnimationIv.setImageResource(R.drawable.ic_vertical_line);
		if(mRightAnimationDrawable != null){
			if(mRightAnimationDrawable.isRunning()){
				mRightAnimationDrawable.stop();
			}
		}
		mRightAnimationIv.setImageResource(R.drawable.ic_vertical_line);
	}

	
	/**
	 * 停止录音
	 */
	private void stopRecord() {
		// The null check turns repeated calls into no-ops, because the first call releases and
		// clears the recorder.
		if(mMediaRecorder != null){
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			if(mRecordTimer != null){
				mRecordTimer.cancel();
				mRecordTimer = null;
			}
			stopAnimation();
			mSymbolTv.setText(R.string.click_to_play);
			mSymbolTv.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * 播放当前未保存的录音
	 */
	private void playRecord(){
		if(mPlayRecordMediaPlayer != null && !Util.isNullOrNil(mRecordPath)){
			try {
				// Resetting first lets the one player instance be reused for every play of the
				// clip.
				mPlayRecordMediaPlayer.reset();
				mPlayRecordMediaPlayer.setDataSource(mRecordPath);
				mPlayRecordMediaPlayer.setLooping(false);
				mPlayRecordMediaPlayer.prepare();
				mPlayRecordMediaPlayer.start();
				mSymbolTv.setText(R.string.stop_play);
				mPlayRecordTime = 0;
				if(mRecordTimer != null){
					mRecordTimer.cancel();
					mRecordTimer = null;
				}
				mRecordTimer = new Timer();
				mRecordTimer.schedule(new TimerTask(){

					@Override
					public void run() {
						// Counts from 0 up to mRecordTotalTime - 1, one second per tick. With a
						// total of 5, ticks show 0 to 4 and the sixth tick ends playback.
						if(mPlayRecordTime <= mRecordTotalTime - 1){
							MyHandlerThread.postToMainThread(new Runnable(){

								@Override
								public void run() {
									mRecordVoiceTimeTv.setText(StrTime.gettim(mPlayRecordTime*1000));
								}});
							mPlayRecordTime++;
						}else{
							// At the end, the task cancels itself. The posted reset moves an odd
							// counter to even so the next tap plays again.
							mPlayRecordTime = 0;
							cancel();
							MyHandlerThread.postToMainThread(new Runnable(){

								@Override
								public void run() {
									if(mRecordCount % 2 == 1){
										mRecordCount ++;
									}
									mRecordVoiceTimeTv.setText(StrTime.gettim(mRecordTotalTime*1000));
									stopAnimation();
									mSymbolTv.setText(R.string.click_to_play);
									mRecordIv.setImageResource(R.drawable.ic_voice_record_play);
								}});
						}
						
					}}, 0, 1000);
				startAnimation();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}	
	
	
	/**
	 * 停止播放当前录音
	 */
	private void stopPlayerRecord() {
		if(mPlayRecordMediaPlayer != null){
			if(mPlayRecordMediaPlayer.isPlaying()){
				mPlayRecordMediaPlayer.stop();
			}
		}
		if(mRecordTimer != null){
			mRecordTimer.cancel();
			mRecordTimer = null;
		}
		mPlayRecordTime = 0;
		// After stopping, the display goes back to the full recorded length.
		mRecordVoiceTimeTv.setText(StrTime.gettim(mRecordTotalTime*1000));
		stopAnimation();
		mSymbolTv.setText(R.string.click_to_play);
	}
	
	@Override
	protected void onDestroy() {
		// The recorder is released without stop, which also covers leaving in the middle of a
		// recording.
		if(mMediaRecorder != null){
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if(mPlayRecordMediaPlayer != null){
			if(mPlayRecordMediaPlayer.isPlaying()){
				mPlayRecordMediaPlayer.stop();
			}
			mPlayRecordMediaPlayer.release();
			mPlayRecordMediaPlayer = null;
		}
		if(mRecordTimer != null){
			mRecordTimer.cancel();
			mRecordTimer = null;
		}
		if(mLeftAnimationDrawable != null){
			if(mLeftAnimationDrawable.isRunning()){
				mLeftAnimationDrawable.stop();
			}
		}
		if(mRightAnimationDrawable != null){
			if(mRightAnimationDrawable.isRunning()){
				mRightAnimationDrawable.stop();
			}
		}
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;  
       // Volume keys always adjust the music stream with the system volume UI shown, and are
       // consumed by returning true. All other keys go to the base class.
       final AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);  
        switch (keyCode)  
        {  
            case KeyEvent.KEYCODE_VOLUME_DOWN:                  
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,   
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);  
                break;  
            case KeyEvent.KEYCODE_VOLUME_UP:  
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,   
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);  
                break;  
            default:  
                result = super.onKeyDown(keyCode, event);  
                break;  
        }  
        return result; 
	}

}
