/*
 * Plays a lesson video on a SurfaceView while the child dubs one segment at a time, then scores
 * each take and uploads the whole set. A background polling thread posts UPDATESEEKBAR to the main
 * handler every 100 ms; the handler refreshes the seek bars, seeks back to the segment start,
 * starts the recorder once a segment is armed and auto-hides the control bars. When playback
 * reaches the segment end, STOPRECORDING stops the recorder and pauses the video, and the saved
 * file is then passed to Baidu speech recognition through the event manager. The final recognized
 * sentence is compared with the segment text and scored by a remote API, and the result is stored
 * per segment in scores. The fragment's calls to setVideoPlayStartAndEndPosition and
 * setUpdataRecordSeekBar only take effect after onPrepared has set isPrepared, and postVoice
 * uploads only once every segment holds a nonzero score.
 */
package com.brilemex.child.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.BaiDuAIBean;
import com.brilemex.child.entity.ResultDrawVideoCompleteData;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.fragment.DrawVideoCompleteFragment;
import com.brilemex.child.fragment.DrawVideoRecordingFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.FlakeView;
import com.zennotra.kindergarten.audio.helper.HVoiceRecordHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 看动画,配音视频播放.
 */
public class DrawVideoRecordingActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private final String TAG = "DrawVideoRecordingActivity";
    /**
     * Indexes into mFragmentList: addFragment adds the recording fragment first, so it sits at
     * index 0, and showPostCompleteFragment appends the completion fragment next, so it sits at
     * index 1.
     */
    public final static int mDrawVideoRecordingFragmentIndex = 0;//跟读视频录像碎片
    public final static int mDrawViedoCompleteFragmentIndex = 1;//跟读视频配音完成碎片
    /**
     * Read by changeShowFragment to pause the outgoing fragment, and updated by showTab after each
     * switch.
     */
    private int currentShowFragmentIndex = 0;//当前显示的碎片类型.

    private Button mBackButton;
    private TextView mTitleTv;
    private LinearLayout topLl, bottomLl;//顶部和底部的布局
    private SurfaceView mSurfaceView;//视频载体对象
    private ImageView mStartOrPauseIb;//底部的播放暂停按钮
    private ImageView mStartOrPauseIv;//中间的播放暂停按钮
    private SeekBar mVideoSeekBar;//主要是该标题下面的SeekBar
    private TextView mLeftStartTv, mRightEndTv;//时间
    private FrameLayout mContailner;//碎片容器
    private ImageView mSaveRecordingIv;//生成录像
    private ImageView backIv;
    private MediaPlayer mMediaPlayer;//视频播放
    private RelativeLayout rootRl;

    /**
     * UPDATESEEKBAR is sent by UpdateSeekBarThread on every 100 ms tick while the video plays;
     * STOPRECORDING is sent when the play position passes the end of the current segment.
     */
    public static final int UPDATESEEKBAR = 17;
    public static final int STOPRECORDING = 18;
    public static final int UPDATARECORDSEEKBAR = 19;
    private UpdateSeekBarThread mUpdateSeekBarThread;
    /**
     * Loop condition of UpdateSeekBarThread: onStop clears it so the thread exits, and onResume
     * sets it again before starting a new thread.
     */
    private boolean isUpdateSeekBar = true;

    private ResultDrawVideoDetails mResultDrawVideoDetails;
    private ArrayList<Fragment> mFragmentList;
    private DrawVideoRecordingFragment mDrawVideoRecordingFragment;
    private DrawVideoCompleteFragment mDrawViedoCompleteFragment;

    /**
     * Segment bounds in whole seconds, because they are compared with getCurrentPosition()/1000
     * and the seek uses startPlayPosition * 1000; an endPlayPosition of 0 turns off the
     * segment-end check.
     */
    private int startPlayPosition;
    private int endPlayPosition = 0;

    /**
     * Number of dubbing segments; it is passed to the completion fragment as "size".
     */
    private int size = 0;
    private SeekBar recordSeekBar;
    /**
     * Mirrors recordPosition; it names the recording file and selects the mTargetList entry whose
     * dubbing link is set.
     */
    private int mCurrentPosition = 0;
    /**
     * Index into the details' segment list for the row currently being dubbed; it supplies the
     * segment start for the record seek bar, the reference text and the slot in scores.
     */
    private int recordPosition;
    private static final String RECORD_DIR = "/61learn/draw_videos";
    /**
     * startRecord rebuilds this name from the current segment index with a .wav extension, e.g.
     * segment 3 gives "/record_3.wav".
     */
    private String RECORD_FILE_NAME = "/record_" + mCurrentPosition + ".amr";
    /**
     * startRecord replaces this with the full directory plus "/record_", and playSound appends an
     * index and ".wav"; before any recording has started it holds only the bare prefix.
     */
    private String SOUNDS_FILE_NAME = "/record_";
    private static final String IMAGE_DIR = "/hjq/images";
    private MediaPlayer playSoundPlayer;
    /**
     * One entry per segment, created empty in init; startRecord fills in the dubbing link, and
     * postVoice uploads the list.
     */
    private ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound> mTargetList;
    private ProgressBar mProgressBar;
    /**
     * Time at which the top bar was last shown by a tap; the handler hides both bars once more
     * than 3000 ms have passed while the video plays. It stays 0 until the first tap, so the bars
     * do not auto-hide before then.
     */
    private long currentTopAndBottomShowTime = 0;

    private int totalTime;
    private int totalScore = 0;
    /**
     * Comma-joined per-segment scores built by postVoice, e.g. "80,65,92".
     */
    private String postScore = "";
    private ImageView reviewIv;

    /**
     * Set when a final recognition result arrives and checked at "asr.exit" to tell an empty
     * recognition from a successful one; it is reset after every exit so the next take starts
     * false.
     */
    private boolean isRecognitionText = false;

    /**
     * When set, the next UPDATESEEKBAR tick seeks to startPlayPosition and then clears the flag.
     */
    private boolean isAdjustVideoPosition = false;
    /**
     * Arms recording for the current segment; isRecording makes sure startRecord runs only once
     * per arming.
     */
    private boolean isUpdateRecordSeekBar = false;
    private boolean isRecording = false;
    /**
     * Play position in seconds, written by the polling thread.
     */
    private int currentPlayPosition;

    private HVoiceRecordHelper.IHVoiceRecorder mHVoiceRecorder;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, which is the main thread; the polling thread posts here so that view and player
     * updates happen on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATESEEKBAR:
                    if (mMediaPlayer != null) {
                        // Progress is in seconds to match the max set in onPrepared (duration /
                        // 1000).
                        mVideoSeekBar.setProgress(mMediaPlayer.getCurrentPosition() / 1000);
                        mLeftStartTv.setText(StrTime.getTime(mMediaPlayer.getCurrentPosition()));
                    }

                    // For example, startPlayPosition 12 seeks to 12000 ms; clearing the flag at
                    // once keeps later ticks from seeking again.
                    if (isAdjustVideoPosition && mMediaPlayer != null) {
                        mMediaPlayer.seekTo(startPlayPosition * 1000);
                        setIsAdjustVideoPosition(false);
                    }

                    // On the first tick after setUpdataRecordSeekBar arms a segment, recording
                    // starts and the video is muted; STOPRECORDING later restores the volume to
                    // 0.5.
                    if (isUpdateRecordSeekBar && recordSeekBar != null
                            && mResultDrawVideoDetails != null && mMediaPlayer != null) {
                        if (!isRecording) {
                            startRecord();
                            mMediaPlayer.setVolume(0, 0);
                            isRecording = true;
                        }
                        // Progress is relative to the segment start: at 15 s into a segment that
                        // starts at 12 s, the record bar shows 3.
                        int playPointTime = mMediaPlayer.getCurrentPosition() / 1000;
                        int progress = playPointTime
                                - mResultDrawVideoDetails.getData().getDetail().get(recordPosition).getStart();
                        recordSeekBar.setProgress(progress);
                    }

                    // Hides both bars only if they were shown by a tap more than 3 seconds ago,
                    // are still visible and the video is playing, so a paused video keeps its
                    // controls.
                    long titleTabShowTime = System.currentTimeMillis();
                    if (currentTopAndBottomShowTime != 0 && titleTabShowTime - currentTopAndBottomShowTime > 3000) {
                        if (topLl.getVisibility() == View.VISIBLE && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            topLl.setVisibility(View.GONE);
                            bottomLl.setVisibility(View.GONE);
                        }
                    }
                    break;
                case STOPRECORDING:
                    // The polling thread may send this on several ticks before the seek back takes
                    // effect; stopRecord does nothing once the recorder has been cleared, so only
                    // the first message starts recognition.
                    stopRecord();
                    isRecording = false;
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setVolume(0.5f, 0.5f);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_video;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry a serialized ResultDrawVideoDetails under
        // "key_draw_video_recording_info" with at least one segment, because getData reads segment
        // 0; a missing "msg_id" defaults to 0.
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the video plays and the child records.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showLoadingDialog("Loading...", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mResultDrawVideoDetails = (ResultDrawVideoDetails) getIntent().getSerializableExtra("key_draw_video_recording_info");
        size = mResultDrawVideoDetails.getData().getDetail().size();
        mMsgId = getIntent().getIntExtra("msg_id", 0);
        setHeaderAreaGone();
        // initView must run before init, because init registers the surface callback on
        // mSurfaceView and getData writes to the bound views.
        initView();
        init();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backIv) {
            onBackPressed();
        } else if (v.getId() == R.id.header_video_surface) {
            if (topLl.getVisibility() == View.VISIBLE) {
                topLl.setVisibility(View.GONE);
            } else {
                topLl.setVisibility(View.VISIBLE);
                currentTopAndBottomShowTime = System.currentTimeMillis();
            }
            if (bottomLl.getVisibility() == View.VISIBLE) {
                bottomLl.setVisibility(View.GONE);
            } else {
                bottomLl.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.header_bottom_start_pause_iv) {  //点击暂停播放按钮
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mStartOrPauseIv.setVisibility(View.VISIBLE);
                    mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_play);
                } else {
                    mMediaPlayer.start();
                    mStartOrPauseIv.setVisibility(View.GONE);
                    mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
                }
            }
        } else if (v.getId() == R.id.header_start_pause_iv) { //中间的播放按钮
            if (mMediaPlayer == null || mMediaPlayer.isPlaying()) {
                return;
            }
            mMediaPlayer.start();
            mStartOrPauseIv.setVisibility(View.GONE);
            mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Polls the player every 100 ms until the activity finishes or onStop clears isUpdateSeekBar.
     * When the position reaches the segment end, e.g. 20 s with endPlayPosition 20, it flags a
     * seek back to the segment start, disarms recording and sends STOPRECORDING.
     */
    class UpdateSeekBarThread extends Thread {
        @Override
        public void run() {
            while (!DrawVideoRecordingActivity.this.isFinishing() && isUpdateSeekBar) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    //发送handler消息更新进度和时间
                    mHandler.sendEmptyMessage(UPDATESEEKBAR);

                    currentPlayPosition = mMediaPlayer.getCurrentPosition() / 1000;
                    if ((currentPlayPosition >= endPlayPosition && endPlayPosition != 0) || currentPlayPosition >= mMediaPlayer.getDuration()) {
                        setIsAdjustVideoPosition(true);
                        setIsUpdateRecordSeekBar(false);
                        mHandler.sendEmptyMessage(STOPRECORDING);
                    }
                }

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.run();
        }
    }

    /**
     * Looks up the views and registers this activity as their click listener; flakeView is created
     * once here and reused by every call to startAnimation.
     */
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
        rootRl = (RelativeLayout) findViewById(R.id.root_rl);
        reviewIv = (ImageView) findViewById(R.id.review_iv);
        flakeView = new FlakeView(this);
    }

    //百度语音识别事件管理器
    private EventManager asr;
    private EventListener asrListener;

    private void init() {
        // The player is created before the surface callback is added, so surfaceCreated finds a
        // player to attach the display to.
        mMediaPlayer = new MediaPlayer();//视频.
        mSurfaceView.getHolder().addCallback(this);
        mFragmentList = new ArrayList<>();
        mTargetList = new ArrayList<>();
        // One score per segment; 0 means the segment has not been scored, which is what postVoice
        // checks before uploading.
        scores = new int[mResultDrawVideoDetails.getData().getDetail().size()];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = 0;
        }
        // Pre-fills one empty item per segment so that startRecord can set a dubbing link by index
        // without growing the list.
        for (int i = 0; i < mResultDrawVideoDetails.getData().getDetail().size(); i++) {
            ResultImageSoundData.ImageSoundData.ImageAndSound item = new ResultImageSoundData.ImageSoundData.ImageAndSound();
            mTargetList.add(item);
        }

        asr = EventManagerFactory.create(this, "asr");           //初始化EventManager对象
        asr.registerListener(asrListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                Log.i("mdzz", "name:" + name + " params:" + params);
                // Only a partial event whose params contain "final_result" is treated as the
                // finished sentence; its "best_result" field goes to getDubbingScore.
                if (name.equals("asr.partial")) {   //一句话的最终识别结果
                    if (params.contains("final_result")) {
                        JSONObject jsonObject = JSON.parseObject(params);
                        String recognizationText = jsonObject.getString("best_result");
                        Log.v(TAG, "百度语音，识别最终结果：" + recognizationText);
                        getDubbingScore(recognizationText);
                        isRecognitionText = true;
                    }
                } else if (name.equals("asr.end")) {//识别结束
                    Log.v(TAG, "百度语音识别结束");
                } else if (name.equals("asr.exit")) {//识别资源释放完成
                    Log.v(TAG, "百度语音识别终结，资源回收");
                    if (!isRecognitionText) {
                        Toast.makeText(DrawVideoRecordingActivity.this, "抱歉，未识别到讲话!", Toast.LENGTH_SHORT).show();
                        if (mRecordPath != null) {
                            File file = new File(mRecordPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    isRecognitionText = false;
                    dismissLoadingProgress();
                    if (mDrawVideoRecordingFragment != null) {
                        mDrawVideoRecordingFragment.setCanScroVertically(true);
                    }
                }
            }
        });

        //获取账号密码认证的token，用于配音评分.
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                String token = ApplicationHolder.getInstance().getACache().getAsString("baidu_auth_token");
                if (Util.isNullOrNil(token)) {
                    token = Utilities.getAuth();
                    //缓存29天
                    ApplicationHolder.getInstance().getACache().put("baidu_auth_token", token, 2505600);
                }
            }
        });

        getData();
    }

    private ImageView scoreIv;//错字的评分分数
    private TextView scoreTv;
    private TextView dubbingTipTv;
    private ImageView playIv;
    private TextView playTv;
    private TextView recordTv;
    private TextView contentTv;

    //获取碎片事务.
    private FragmentTransaction obtainFragmentTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }

    /**
     * Out-of-range indexes are ignored. The outgoing fragment gets a direct onPause call, an
     * already added target gets onResume, and a new target is added to the container. showTab then
     * shows only the target, and commitAllowingStateLoss allows the commit even after the activity
     * has saved its state.
     */
    public void changeShowFragment(int index) {
        if (index < 0 || index >= mFragmentList.size()) {
            return;
        }
        Fragment fragment = mFragmentList.get(index);
        FragmentTransaction ft = obtainFragmentTransaction();
        if (index != currentShowFragmentIndex) {
            mFragmentList.get(currentShowFragmentIndex).onPause();
        }
        if (fragment.isAdded()) {
            fragment.onResume();
        } else {
            ft.add(R.id.draw_video_container, fragment);
        }
        showTab(index);
        ft.commitAllowingStateLoss();
    }

    /**
     * Commits one transaction per fragment, showing the selected index, hiding all the others and
     * recording it as the current index.
     */
    private void showTab(int idx) {
        for (int i = 0; i < mFragmentList.size(); i++) {
            Fragment fragment = mFragmentList.get(i);
            FragmentTransaction ft = obtainFragmentTransaction();

            if (idx == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commitAllowingStateLoss();
        }
        currentShowFragmentIndex = idx;
    }

    private void getData() {
        // Uses the end of segment 0 as the first loop bound: with end 8, the polling thread jumps
        // back to startPlayPosition, which is 0, each time playback reaches 8 s, until the
        // fragment chooses another segment.
        endPlayPosition = mResultDrawVideoDetails.getData().getDetail().get(0).getEnd();
        upDateUIByData(mResultDrawVideoDetails);
        addFragment(mResultDrawVideoDetails);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (playSoundPlayer != null) {
            playSoundPlayer.release();
            playSoundPlayer = null;
        }
        dismissLoadingProgress();

        if (asr != null) {
            asr.send("asr.cancel", "{}", null, 0, 0);
            asr.unregisterListener(asrListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            // pause keeps the player prepared so playback can continue on return.
            videoPlayPause();
            mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_play);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mMediaPlayer != null && mResultDrawVideoDetails != null) {
            if (mStartOrPauseIv.getVisibility() == View.VISIBLE) {
                mStartOrPauseIv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开启播放进度更新线程
        isUpdateSeekBar = true;
        if (mUpdateSeekBarThread == null || !mUpdateSeekBarThread.isAlive()) {
            mUpdateSeekBarThread = new UpdateSeekBarThread();
            mUpdateSeekBarThread.start();
        }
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

    /**
     * The icons are updated before the null and isPlaying checks, so they show the playing state
     * even when no start is needed.
     */
    public void videoPlayStart() {
        if (mStartOrPauseIv.getVisibility() == View.VISIBLE) {
            mStartOrPauseIv.setVisibility(View.GONE);//View.GONE使目标消失，并且不保留其所占的位置
        }
        mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
        if (mMediaPlayer == null || mMediaPlayer.isPlaying()) {
            return;
        }
        mMediaPlayer.start();
    }

    public void videoPlayPause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void setIsAdjustVideoPosition(boolean adjustVideoPosition) {
        this.isAdjustVideoPosition = adjustVideoPosition;
    }

    /**
     * Ignored until the video is prepared. Otherwise it stores the segment bounds in seconds and
     * flags a seek to the start on the next handler tick.
     */
    public void setVideoPlayStartAndEndPosition(int start, int end) {
        if (isPrepared) {
            startPlayPosition = start;
            endPlayPosition = end;
            setIsAdjustVideoPosition(true);
        }
    }

    public void setIsUpdateRecordSeekBar(boolean updateRecordSeekBar) {
        isUpdateRecordSeekBar = updateRecordSeekBar;
    }

    /**
     * Ignored until the video is prepared. Otherwise it keeps the chosen row's views for showing
     * the result, makes that row the current segment and arms recording; clearing isRecording lets
     * the next handler tick call startRecord.
     */
    public void setUpdataRecordSeekBar(SeekBar seekBar, int rpostion, ImageView playIv, ImageView scoreIv, TextView scoreTv,
                                       TextView contentTv, TextView dubbingTipTv, TextView recordTv, TextView playTv) {
        if (isPrepared) {
            recordSeekBar = seekBar;
            this.playIv = playIv;
            this.scoreIv = scoreIv;
            this.scoreTv = scoreTv;
            this.contentTv = contentTv;
            this.dubbingTipTv = dubbingTipTv;
            recordPosition = rpostion;
            this.recordTv = recordTv;
            this.playTv = playTv;
            mCurrentPosition = rpostion;

            setIsUpdateRecordSeekBar(true);
            isRecording = false;
        }
    }

    /**
     * Set once in onPrepared and never cleared; it gates the segment and recording setters that
     * the fragment calls.
     */
    public boolean isPrepared = false;//视频准备进度

    /**
     * 根据数据，跟新UI.
     *
     * @param resultDrawVideoDetails
     */
    private void upDateUIByData(ResultDrawVideoDetails resultDrawVideoDetails) {
        mTitleTv.setText(resultDrawVideoDetails.getData().getTitle());
        try {
            mMediaPlayer.setDataSource(this, Uri.parse(resultDrawVideoDetails.getData().getVideo_link()));
            mMediaPlayer.prepareAsync();//视频
            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;
                    mProgressBar.setVisibility(View.GONE);
                    topLl.setVisibility(View.GONE);//设置为View.GONE使目标消失了，并且不保留其所占的位置.
                    bottomLl.setVisibility(View.GONE);

                    // Seek bar units are whole seconds: a 95400 ms video gets a max of 95.
                    mVideoSeekBar.setMax(mp.getDuration() / 1000);
                    mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);

                    if (mDrawVideoRecordingFragment != null) {
                        mDrawVideoRecordingFragment.setCanRecord(true);
                    }
                    reviewIv.setVisibility(View.GONE);

                    mRightEndTv.setText(StrTime.getTime(mp.getDuration()));
                    mMediaPlayer.start();
                    dismissLoadingProgress();
                    Utilities.showLongToast(DrawVideoRecordingActivity.this, "可以配音了哟");
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.seekTo(0);
                    mp.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingProgress();
            Utilities.showShortToast(this, "视频加载失败");
        }
    }

    /**
     * 添加碎片.
     *
     * @param resultDrawVideoDetails
     */
    private void addFragment(ResultDrawVideoDetails resultDrawVideoDetails) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("result_draw_video_detial", resultDrawVideoDetails);

        mDrawVideoRecordingFragment = DrawVideoRecordingFragment.newInstance();
        mDrawVideoRecordingFragment.setArguments(bundle);
        mFragmentList.add(mDrawVideoRecordingFragment);
        FragmentTransaction ft = obtainFragmentTransaction();

        ft.add(R.id.draw_video_container, mFragmentList.get(mDrawVideoRecordingFragmentIndex));
        ft.commitAllowingStateLoss();
    }

    /**
     * Path of the latest take: analysisRecord passes it as the recognizer's input file, and the
     * "asr.exit" handler deletes it when nothing was recognized.
     */
    private String mRecordPath;

    private final int RECORD_VOICE_TYPE = 2;
    private final int VOICE_SAMPLE_RATE = 24000;

    /**
     * Chooses the app's private files directory when external storage is not mounted and the
     * external storage root otherwise, then builds the path from the segment index. For example,
     * segment 2 with storage mounted gives <external>/61learn/draw_videos/record_2.wav. A
     * re-recording of the same segment reuses the same path.
     */
    private void startRecord() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//无SD卡
            String mPath = getFilesDir().getAbsolutePath();
            File mFileDir = new File(mPath, RECORD_DIR);
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            RECORD_FILE_NAME = "/record_" + mCurrentPosition + ".wav";
            SOUNDS_FILE_NAME = mFileDir.getAbsolutePath() + "/record_";
            mRecordPath = mFileDir.getAbsolutePath() + RECORD_FILE_NAME;
        } else {//有SD卡
            String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File mFileDir = new File(mSdcardPath, RECORD_DIR);
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            RECORD_FILE_NAME = "/record_" + mCurrentPosition + ".wav";
            SOUNDS_FILE_NAME = mFileDir.getAbsolutePath() + "/record_";
            mRecordPath = mFileDir.getAbsolutePath() + RECORD_FILE_NAME;
        }

        // Records the take's path on the segment's upload item before recording starts, so the
        // item points at the file even if recognition later fails.
        mTargetList.get(mCurrentPosition).setDubbing_link(mRecordPath);

        try {
            mHVoiceRecorder = HVoiceRecordHelper.createVoiceRecorder(RECORD_VOICE_TYPE);
            mHVoiceRecorder.initRecorder(mRecordPath, VOICE_SAMPLE_RATE);
            mHVoiceRecorder.startRecord();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Utilities.showShortToast(this, R.string.record_fail_tip);
            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    DrawVideoRecordingActivity.this.finish();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        if (mHVoiceRecorder != null) {
            mHVoiceRecorder.stopRecord();
            mHVoiceRecorder = null;

            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_play);
            }

            //语音识别
            MyHandlerThread.postToWorkerDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog(getResources().getString(R.string.draw_video_get_score_tip), false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    analysisRecord();
                }
            }, 500);
        }
    }

    /**
     * 播放录音
     *
     * @param position
     */
    public void playSound(int position) {
        if (playSoundPlayer != null) {
            playSoundPlayer.release();
            playSoundPlayer = null;
        }
        try {
            playSoundPlayer = new MediaPlayer();
            playSoundPlayer.setDataSource(SOUNDS_FILE_NAME + String.valueOf(position) + ".wav");
            playSoundPlayer.prepareAsync();
            playSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.setVolume(0, 0);
                    mp.start();
                }
            });
            playSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setVolume(0.5f, 0.5f);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析录音(用百度语音识别工具才能解析)
     */
    private void analysisRecord() {
        String event = "asr.start";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);
        params.put("infile", mRecordPath);

        params.put("dev_pid", mResultDrawVideoDetails.getData().getDev_pid());
        String json = new JSONObject(params).toString();
        asr.send(event, json, null, 0, 0);
    }

    /**
     * Per-segment scores indexed like the details' segment list; sized in init.
     */
    private int[] scores;

    /**
     * The reference text is stripped of spaces, tabs and line breaks for the API, e.g. "Hello
     * world\n" becomes "Helloworld", while the marked-up comparison for display uses the raw text.
     * barfen penalizes a short recognition: 8 recognized characters against 10 reference
     * characters gives 0.8; a longer or equal recognition gives 1.
     */
    private void getDubbingScore(final String fromStr) {
        String token = ApplicationHolder.getInstance().getACache().getAsString("baidu_auth_token");
        String text = mResultDrawVideoDetails.getData().getDetail().get(recordPosition).getText();
        final String orignalText;
        if (text != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(text);
            orignalText = m.replaceAll("");
        } else {
            orignalText = "";
        }
        final BaiDuAIBean bean = Utilities.identifyWrongRight(text, fromStr);

        //更新ui
        contentTv.setTag("1");
        contentTv.setText(bean.getStr());
        if (mDrawVideoRecordingFragment != null) {
            mDrawVideoRecordingFragment.getDrawVideoRecordingFragmentAdapter().setmContenText(recordPosition, bean.getStr());
        }
        // If the text is null, the reference is "" and barfen is 1, because the empty reference is
        // never longer than the recognized text.
        final float barfen = orignalText.length() > fromStr.length() ? (float) fromStr.length() / orignalText.length() : 1;
        API.getDubbingScore(orignalText, fromStr, token, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject jsonObject = JSON.parseObject(t);
                try {
                    double score = jsonObject.getDouble("score");
                    score = score * 100;
                    // Combines the server score with both penalties and truncates the result: a
                    // score of 0.9, barfen 0.8 and negative points 0.1 give 90 × 0.8 × 0.9 = 64.8,
                    // which is stored as 64.
                    int s = (int) (barfen * score * (1 - bean.getNegativePoints()));
                    scores[recordPosition] = s;
                    showPoints(s);
                    if (s == 100) {
                        contentTv.setTextColor(0xff00c6f6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Reveals the score, its icon, the play controls and the "重录" label on the row stored by
     * setUpdataRecordSeekBar, tagging each view "1". The tip appears only on segment 0. Icon bands
     * are below 60, 60–79, 80–89 and 90 or above, so 64 gets the second icon.
     */
    private void showPoints(int score) {
        if (recordPosition == 0 && dubbingTipTv != null) {
            dubbingTipTv.setVisibility(View.VISIBLE);
            dubbingTipTv.setTag("1");
        }

        scoreTv.setText("" + score);
        scoreTv.setTag("1");
        scoreTv.setVisibility(View.VISIBLE);

        scoreIv.setTag("1");
        scoreIv.setVisibility(View.VISIBLE);

        playIv.setTag("1");
        playIv.setVisibility(View.VISIBLE);

        playTv.setTag("1");
        playTv.setVisibility(View.VISIBLE);

        recordTv.setTag("1");
        recordTv.setText("重录");

        if (score >= 0 && score < 60) {
            scoreIv.setImageResource(R.drawable.ic_draw_video_shit);
        } else if (score >= 60 && score < 80) {
            scoreIv.setImageResource(R.drawable.ic_draw_video_nomal);
        } else if (score >= 80 && score < 90) {
            scoreIv.setImageResource(R.drawable.ic_draw_video_good_bg);
        } else if (score >= 90) {
            scoreIv.setImageResource(R.drawable.ic_draw_video_very_good);
        }
    }

    private int mMsgId;

    /**
     * Walks the scores in order and stops at the first 0, scrolling the list to that segment.
     * Otherwise it sums the scores and joins them with commas, e.g. [80, 65, 92] gives a total of
     * 237 and "80,65,92", then uploads them with the target list. The dialog opens in prepare and
     * is closed in end, whether the upload succeeds or fails.
     */
    public void postVoice() {
        totalScore = 0;
        postScore = "";
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] != 0) {
                totalScore += scores[i];
            } else {
                Utilities.showShortToast(this, "请完成所有配音后再上传！");
                if (mDrawVideoRecordingFragment != null) {
                    mDrawVideoRecordingFragment.getmRecyclerView().smoothScrollToPosition(i);
                }
                return;
            }
        }
        for (int i = 0; i < scores.length; i++) {
            if (i != scores.length - 1) {
                postScore = postScore + scores[i] + ",";
            } else {
                postScore = postScore + scores[i];
            }
        }

        RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

        API.uploadDrawVideoDubbing(Utilities.getUtypeInSchool(this), Util.isKindergarten(this), mMsgId, totalTime,
                memberInfo.username, memberInfo.username, "", null, totalScore, postScore, mTargetList,
                new CallBack<ResultDrawVideoCompleteData>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingDialog("上传中", false, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    }

                    @Override
                    public void success(ResultDrawVideoCompleteData resultDrawVideoCompleteData) {
                        Utilities.showShortToast(DrawVideoRecordingActivity.this, R.string.upload_success);
                        showPostCompleteFragment(resultDrawVideoCompleteData);
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        e.printStackTrace();
                        Utilities.showShortToast(DrawVideoRecordingActivity.this, "上传出了点问题，请重试！");
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
    }

    private FlakeView flakeView;

    /**
     * Passes the total, the upload result, the segment count and the details to the completion
     * fragment, which is appended so it lands at index 1. It then removes the segment end bound,
     * disarms seeking and recording, and pauses a prepared video with the center play button
     * visible.
     */
    private void showPostCompleteFragment(ResultDrawVideoCompleteData resultDrawVideoCompleteData) {
        Bundle bundle = new Bundle();
        bundle.putInt("total_score", totalScore);
        bundle.putSerializable("key_draw_video_complete", resultDrawVideoCompleteData);
        bundle.putInt("size", size);
        bundle.putSerializable("key_draw_video_detail_data", mResultDrawVideoDetails);

        mDrawViedoCompleteFragment = DrawVideoCompleteFragment.newInstance();
        mDrawViedoCompleteFragment.setArguments(bundle);
        mFragmentList.add(mDrawViedoCompleteFragment);
        changeShowFragment(mDrawViedoCompleteFragmentIndex);
        endPlayPosition = 0;
        setIsAdjustVideoPosition(false);
        setIsUpdateRecordSeekBar(false);
        if (mMediaPlayer != null && isPrepared) {
            videoPlayPause();
            if (mStartOrPauseIv.getVisibility() == View.GONE) {
                mStartOrPauseIv.setVisibility(View.VISIBLE);
            }
            mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_play);
        }

    }

    /**
     * 打星星动画
     *
     * @param isRefresh
     */
    public void startAnimation(boolean isRefresh) {
        final LinearLayout container = (LinearLayout) findViewById(R.id.animation_ll);
        container.removeAllViews();
        container.addView(flakeView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        flakeView.addFlakes(128);
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    DrawVideoRecordingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            container.removeAllViews();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        if (!isRefresh) {//不需要刷新时2秒后移除动画
            thread.start();
        }
        //播放声音
        MediaPlayer mp = MediaPlayer.create(this, R.raw.shake);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    /**
     * Pauses the video first, then captures rootRl on the worker thread. The image is saved as a
     * millisecond-timestamp .png under /hjq/images.
     */
    public void saveScreenshot() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        showLoadingDialog("正在保存...", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // The directory is chosen the same way as in startRecord. The dialog is dismissed and the
        // toast shown only when a bitmap was produced.
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Util.getViewBitmap(rootRl);
                if (bitmap != null) {
                    File mFileDir;
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//无SD卡
                        String mPath = getFilesDir().getAbsolutePath();
                        mFileDir = new File(mPath, IMAGE_DIR);
                        if (!mFileDir.exists()) {
                            mFileDir.mkdirs();
                        }
                    } else {//有SD卡
                        String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        mFileDir = new File(mSdcardPath, IMAGE_DIR);
                        if (!mFileDir.exists()) {
                            mFileDir.mkdirs();
                        }
                    }

                    Util.saveBitmap(mFileDir, System.currentTimeMillis() + ".png", bitmap);
                    dismissLoadingProgress();
                    Utilities.showLongToast(DrawVideoRecordingActivity.this, "截图已保存");
                }
            }
        });
    }

    private static final int REQUEST_CODE_UPLOAD = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
