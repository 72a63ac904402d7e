/*
 * Screen for uploading a recorded story with a title, description, child name, school name and one
 * category. onCreate reads the recording's path, length and background-music type from the
 * launching intent and builds one checkbox per uploadable category. It then wires the listeners
 * and asks the server for child and school names to prefill. A single MediaPlayer, the mIsPlaying
 * flag and a one-second timer are shared by the play, delete and re-record actions, each of which
 * stops any running playback. A successful upload deletes the local recording file, broadcasts a
 * refresh action and closes the screen.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMediaShoeSchoolInfo;
import com.brilemex.child.entity.ResultShowTab.TabMediaShow;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.HomeworkRecordingActivity;
import com.zennotra.kindergarten.TabCode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

public class StoryUploadInMediaShowActivity extends NewBaseActivity implements
		OnClickListener {
	private static final String TAG = "childedu.StoryUploadInMediaShowActivity";

	/**
	 * Holds only the non-null tabs from mTabList whose isAllowUpload() is true, in their original
	 * order; its index i matches both the checkbox tag and the GridLayout child i.
	 */
	private List<TabMediaShow> mTargetTabList = new ArrayList<TabMediaShow>();// 允许上传的类别
	/**
	 * Stays -1 until a category checkbox is clicked; the upload button checks this to require a
	 * category.
	 */
	private int mCurrentIndex = -1;// 当前选中的类别index
	private MediaPlayer			mPlayer;
	
	private static final int REQUEST_CODE_HOMEWORK_RECORDING = 234;

	private boolean mIsPlaying = false;
	private EditText	mTitleEt;
	private EditText	mDescEt;
	private EditText	mChildNameEt;
	private EditText	mSchoolNameEt;
	private GridLayout	mGL;
	private ImageView	mSoundIv;
	private TextView	mSoundDurationTv;
	/**
	 * Seconds; multiplied by 1000 wherever StrTime.gettim is called or the length is sent to the
	 * server.
	 */
	private int	mRecordTotalTime;//录音总时长(s)
	private int mPlayRecordTime;//已播放的时间
	private String		mRecordPath;
	private int			mBgMusicType;//背景音乐type
	private Context mContext;//上下文
	private Timer mRecordTimer;
	private AnimationDrawable mAnimationDrawable;
	private OnClickListener mOnClickListener;
	/**
	 * Code of the chosen category, sent as the type id; it is still 0 when getData runs from
	 * onCreate.
	 */
	private  int mSelectedTypeId = 0;
	private ArrayList<TabMediaShow> mTabList;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_story_upload_in_media_show;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持手机一直亮屏
		mContext = this;
		setHeaderTitle(R.string.upload_story);
		setHeaderRightButton(R.string.upload,0,this);
		// Order matters: initView needs the intent values to show the duration and build the
		// checkboxes, addListener needs the MediaPlayer created in initView, and getData reads the
		// EditTexts found in initView.
		getIntentValues();
		initView();
		addListener();
		getData();
		
	}
	
	private void getIntentValues() {
		mRecordTotalTime =getIntent().getIntExtra("position", 0);
		mRecordPath =getIntent().getStringExtra("key_path");
		mBgMusicType =getIntent().getIntExtra("bg_music", 0);
		// Unchecked cast of the serialized extra; it may be null, in which case no category
		// checkboxes are built.
		mTabList = (ArrayList<TabMediaShow>) getIntent().getSerializableExtra("item_list");
	}
	
	private void initView() {
		mTitleEt = (EditText) findViewById(R.id.story_upload_title_et);
		mDescEt = (EditText) findViewById(R.id.story_upload_desc_et);
		mChildNameEt = (EditText) findViewById(R.id.story_upload_child_name_et);
		mSchoolNameEt = (EditText) findViewById(R.id.story_upload_school_name_et);
		mGL =(GridLayout) findViewById(R.id.story_upload_gl);
		mSoundIv =(ImageView) findViewById(R.id.story_upload_sound_iv);
		mSoundDurationTv =(TextView) findViewById(R.id.story_upload_sound_duration_tv);
		// Shows the full recording length before any playback, for example 42 seconds passed as
		// 42000.
		mSoundDurationTv.setText(StrTime.gettim(mRecordTotalTime*1000));
		mPlayer = new MediaPlayer();
		if (mTabList!=null) {
			//筛选出能上传作品秀的类型
			for (int i = 0; i < mTabList.size(); i++) {
				TabMediaShow tab=mTabList.get(i);
				if (tab!=null&&tab.isAllowUpload()) {
					mTargetTabList.add(tab);
				}
			}
			//类别选择监听器
			mOnClickListener =new OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						int position = (Integer)checkBox.getTag();
						// The tag is the index given when the checkbox was added, so this bound
						// check guards the list lookup below.
						if(position >=0 && position < mTargetTabList.size()){
							// Clearing the other boxes only when the selection changes keeps
							// single-choice behaviour. Child i of mGL is the view inflated for
							// target i, and its first child is taken to be the checkbox.
							if(mCurrentIndex !=  position){
								for(int i =0; i < mTargetTabList.size(); i++){
									if(i !=  position){
										((CheckBox) ((ViewGroup) mGL.getChildAt(i)).getChildAt(0)).setChecked(false);
									}
								}
								mCurrentIndex = position;
							}
							// Rechecks the clicked box, because a click on an already checked
							// CheckBox would otherwise toggle it off.
							checkBox.setChecked(true);
							mSelectedTypeId=mTargetTabList.get(position).getCode();
						}
					}
				};
			//添加选项按钮
			if(mTabList!=null){
				for(int i=0; i<mTargetTabList.size(); i++){
					TabCode tabClass = mTargetTabList.get(i);
					if(tabClass != null){
						// Inflated with attachToRoot false so the layout params from the item
						// layout are kept when addView is called below.
						View v = LayoutInflater.from(mContext).inflate(R.layout.item_class_checkbox, mGL, false);
						CheckBox subjectNameCb = (CheckBox) v.findViewById(R.id.item_class_checkbox);
						v.setBackgroundColor(mContext.getResources().getColor(R.color.white));//设置背景色
						subjectNameCb.setText(Util.nullAsNil(tabClass.getName()));
	
						// The tag carries the list index back to the shared click listener.
						subjectNameCb.setTag(i);
						subjectNameCb.setOnClickListener(mOnClickListener);
						mGL.addView(v);
					}
				}
			}
		}
	}
	
	private void getData(){
		String uploadType = "story";
		final int utypeInSchool = Utilities.getUtypeInSchool(mContext);
		// Uses the same request shape as the upload, with empty strings and zeros for the
		// recording fields; only the returned child and school names are used, to prefill the two
		// fields.
		API.getMediaShowSchoolInfo(utypeInSchool,Util.isKindergarten(mContext), mSelectedTypeId,uploadType, mTitleEt.getText().toString().trim(), mDescEt.getText().toString().trim(), mChildNameEt.getText().toString().trim(), mSchoolNameEt.getText().toString().trim(), "", "", "", "", 
						0, 0, "", 0, new CallBack<ResultMediaShoeSchoolInfo>() {
					@Override
					public void prepare(String url, AjaxParams params) {
						showCancelableLoadingProgress();
					}
					
					@Override
					public void success(ResultMediaShoeSchoolInfo resultBase) {
						// A success with no data leaves the fields as they are.
						if (resultBase.getData()==null) {
							Log.i(TAG, "success,but data is null!");
						}else {
							//回填数据
							if (mChildNameEt!=null&&resultBase.getData().getChild_name()!=null) {
								mChildNameEt.setText(resultBase.getData().getChild_name());
							}
							if (mSchoolNameEt!=null&&resultBase.getData().getSchool_name()!=null) {
								mSchoolNameEt.setText(resultBase.getData().getSchool_name());
							}
						}
					}
					
					@Override
					public void failure(int retCode,AppException e) {
						Log.v(TAG, "getMediaShowSchoolInfo failure");
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}
					
					@Override
					public void end() {
						dismissLoadingProgress();
					}
				});
	}
	
	
	/**
	 * Registers this activity for the play icon, delete and re-record buttons; the header upload
	 * button was registered in onCreate.
	 */
	private void addListener() {
		findViewById(R.id.story_upload_sound_iv).setOnClickListener(this);
		findViewById(R.id.story_upload_delete_tv).setOnClickListener(this);
		findViewById(R.id.story_upload_rerecording_tv).setOnClickListener(this);
		// On natural end of playback, resets the icon and flag the same way stopAnimation does,
		// but leaves the timer to cancel itself.
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mAnimationDrawable!=null&&mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
				mSoundIv.setImageResource(R.drawable.ic_record_playing_5);//恢复初始图片
				mIsPlaying = false;
			}
		});
		// Touching the page body or the header hides the soft keyboard; returning false lets the
		// touch continue to child views.
		findViewById(R.id.story_upload_total_ll).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(mChildNameEt.getWindowToken(), 0);
				return false;
			}
		});
		findViewById(R.id.header_common).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(mChildNameEt.getWindowToken(), 0);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Upload checks run in order: title, then category, then recording path, and only the
		// first failure is shown.
		if (v.getId()==R.id.header_common_right_btn) {
			if(Util.isNullOrNil(mTitleEt.getText().toString().trim())){
				Utilities.showShortToast(mContext, R.string.please_input_title);
			}else if (mCurrentIndex==-1) {
				Utilities.showShortToast(mContext, "请选择上传的类别");
			}else if (Util.isNullOrNil(mRecordPath)) {
				Utilities.showShortToast(mContext, R.string.no_sound);
			}else{
				String uploadType = "story";
				final int utypeInSchool = Utilities.getUtypeInSchool(mContext);
				// Sends the recording length in milliseconds, for example 42 s becomes 42000,
				// along with the background-music type chosen when recording.
				API.uploadMediaShow(utypeInSchool,Util.isKindergarten(mContext), mSelectedTypeId,uploadType, mTitleEt.getText().toString().trim(), mDescEt.getText().toString().trim(), mChildNameEt.getText().toString().trim(), mSchoolNameEt.getText().toString().trim(), "", "", "", mRecordPath, 
						mRecordTotalTime*1000, mBgMusicType, "", 0, new CallBack<ResultBase>() {
							@Override
							public void prepare(String url, AjaxParams params) {
								showCancelableLoadingProgress();
							}
							
							@Override
							public void success(ResultBase resultBase) {
								Log.v(TAG, "uploadMediaShow success");
								Utilities.showShortToast(mContext, "上传成功");
								// Removes the recorded file from disk once the server has accepted
								// it.
								deleteTempFile();
								Intent intent = new Intent("childedu.action.ACION_UPDATE_MEDIA_SHOW");
								// Restricting the broadcast to the app's own package means only
								// receivers inside the app get the refresh action.
								intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
								sendBroadcast(intent);
								// The screen closes 500 ms after the success toast is shown.
								MyHandlerThread.postToMainThreadDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 500);
							}
							
							@Override
							public void failure(int retCode, AppException e) {
								Log.v(TAG, "uploadMediaShow failure");
								Utilities.showShortToast(mContext, e.getErrorMessage());
							}
							
							@Override
							public void end() {
								dismissLoadingProgress();
							}
						});
			}
		}else if (v.getId()==R.id.story_upload_delete_tv) {
			// Clearing the path makes later uploads fail the no-sound check and makes
			// startPlaySound return false.
			mRecordPath = "";
			mRecordTotalTime=0;
			mBgMusicType=0;
			if (mIsPlaying) {
				stopPlaySound();
				stopAnimation();
				mIsPlaying=false;
			}
			// INVISIBLE rather than GONE keeps the layout space; onActivityResult makes both views
			// visible again after a new recording.
			mSoundIv.setVisibility(View.INVISIBLE);
			mSoundDurationTv.setVisibility(View.INVISIBLE);
		}else if (v.getId()==R.id.story_upload_rerecording_tv) {
			// The recorder returns the new recording through onActivityResult under the same extra
			// keys read in getIntentValues.
			Intent homeworkIntent = new Intent(mContext, HomeworkRecordingActivity.class);
			homeworkIntent.putExtra("is_from_story_show_upload", true);
			startActivityForResult(homeworkIntent, REQUEST_CODE_HOMEWORK_RECORDING);
			if (mIsPlaying) {
				stopPlaySound();
				stopAnimation();
				mIsPlaying=false;
			}
		}else if (v.getId()==R.id.story_upload_sound_iv) {
			// startPlaySound is only called when not playing; if it fails, mIsPlaying stays false
			// and no animation starts.
			if (!mIsPlaying&&startPlaySound()) {//当前没在播放、启动播放成功
				startAnimation();
				mIsPlaying=true;
			}else if (mIsPlaying){//当前在播放，则停止
				stopPlaySound();
				stopAnimation();
				mIsPlaying=false;
			}
		}
	}

	/**
	 * An empty path or an already missing file is skipped; the result of delete is not checked.
	 */
	private void deleteTempFile() {
		if (!Util.isNullOrNil(mRecordPath)) {
			File file = new File(mRecordPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Playback is stopped before release, and the player is not used again after this.
		stopPlaySound();
		mPlayer.release();
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 取消屏幕常亮
		super.onDestroy();
	}

	private void startAnimation() {
		mSoundIv.setImageResource(R.drawable.record_animation);
		// Takes the AnimationDrawable from the image just set, so the record_animation resource is
		// expected to be an animation-list.
		mAnimationDrawable = (AnimationDrawable) mSoundIv.getDrawable(); 
		mAnimationDrawable.start();
		mPlayRecordTime=0;
		// Any earlier timer is cancelled so that two timers never update the counter at once.
		if (mRecordTimer!=null) {
			mRecordTimer.cancel();
			mRecordTimer=null;
		}
		final Timer timer=new Timer();
		mRecordTimer=timer;
		mRecordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// With a total of 3 s, ticks at 0, 1 and 2 s post updates showing 1, 2 and 3 s,
				// and the tick at 3 s cancels the timer. The counter is incremented on the main
				// thread, not on the timer thread.
				if (mPlayRecordTime<=mRecordTotalTime-1) {
					MyHandlerThread.postToMainThread(new Runnable() {
						@Override
						public void run() {
							mPlayRecordTime++;
							mSoundDurationTv.setText(StrTime.gettim(mPlayRecordTime*1000));
						}
					});
				}else {
					timer.cancel();
				}
			}
		}, 0, 1000);
	}
	
	private void stopAnimation() {
		if (mAnimationDrawable!=null&&mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		mSoundIv.setImageResource(R.drawable.ic_record_playing_5);//恢复初始图片
		if (mRecordTimer!=null) {
			mRecordTimer.cancel();
			mRecordTimer=null;
		}
		// Restores the full length in the duration label, replacing the elapsed time shown during
		// playback.
		mSoundDurationTv.setText(StrTime.gettim(mRecordTotalTime*1000));
	}
	
	/**
	 * Returns true only when playback actually started, so the caller can decide whether to start
	 * the animation.
	 */
	private boolean startPlaySound(){
		boolean ret =false;
		if (!Util.isNullOrNil(mRecordPath)) {
			try {
				// reset lets the same player be reused for a new or replaced recording path.
				mPlayer.reset();//把各项参数恢复到初始状态
				mPlayer.setDataSource(mRecordPath);
				mPlayer.setLooping(false);
				mPlayer.prepare();
				mPlayer.start();//开始播放
				ret=true;
			} catch (Exception e) {
				e.printStackTrace();
				Utilities.showShortToast(mContext, "播放失败");
			}
		}
		return ret;
	}
	
	private void stopPlaySound(){
		// Clears the flag even when the player had already stopped on its own.
		mIsPlaying =false;
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled recordings and other request codes, keeping the current recording as
		// it is.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_HOMEWORK_RECORDING && data!=null) {
			mRecordTotalTime = data.getIntExtra("position", 0);
			mRecordPath = data.getStringExtra("key_path");
			mBgMusicType = data.getIntExtra("bg_music", 0);
			mSoundIv.setVisibility(View.VISIBLE);
			mSoundDurationTv.setVisibility(View.VISIBLE);
			mSoundDurationTv.setText(StrTime.gettim(mRecordTotalTime*1000));
		}
	}
}
