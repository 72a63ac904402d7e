/*
 * Records a voice clip to MP3 with optional looping background music, then lets the user preview
 * it, trim it and hand it back to the caller. Recording goes through an IHVoiceRecorder. Two
 * Timers feed mVoiceHandler on the main thread, which counts elapsed seconds, stops recording at
 * the time limit and redraws a live level graph. When recording stops, the file at mAudioSavePath1
 * is loaded by two threads at once: one prepares mPlayer for playback, the other parses a
 * CheapSoundFile for the WaveformView. Markers set a pixel range (mCutStartPos to mCutEndPos) that
 * updateDisplay draws and saveRingtone writes back over the recording. Each recording after the
 * first goes to a second file, which is merged with the first when recording stops.
 */
package com.zennotra.kindergarten;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.StoryUploadInMediaShowActivity;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.zennotra.kindergarten.audio.editor.CheapSoundFile;
import com.zennotra.kindergarten.audio.editor.MarkerView;
import com.zennotra.kindergarten.audio.editor.VoiceSeekTest;
import com.zennotra.kindergarten.audio.editor.WaveformView;
import com.zennotra.kindergarten.audio.helper.DrawingWaveView;
import com.zennotra.kindergarten.audio.helper.HVoiceRecordHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: HomeworkRecordingActivity
 * @Description: 作业录音
 */
public class HomeworkRecordingActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
        MarkerView.MarkerListener, WaveformView.WaveformListener {
    /**
     * Request code used when the upload screen is started from the save button.
     */
    private static final int REQUEST_CODE_UPLOAD = 111;
    private static final String TAG = "childedu.HomeworkRecordingActivity";
    static {
        // Loaded in a static initializer, so the native library is in place before any instance
        // exists; if it cannot be loaded, class initialization fails and the activity cannot be
        // created.
        System.loadLibrary("mp3lame");
    }

    /**
     * Current recorder, null until the first startRecord and replaced by every later one. The
     * timers, drawSoundWave and onClick all use its isRecording state to tell whether a recording
     * is running.
     */
    HVoiceRecordHelper.IHVoiceRecorder voiceRecorder;

    private Context mContext;

    private final int RECORD_VOICE_TYPE = 1;
    private final String RECORD_VOICE_SUFFIX = ".mp3";
    /**
     * Sample rate in Hz passed to initRecorder for every recording.
     */
    private final int VOICE_SAMPLE_RATE = 24000;
    /**
     * Relative directory; it is appended either to the app's files directory or to the external
     * storage root, depending on whether external storage is mounted.
     */
    private final String RECORD_SOURCE_DIR = "/61learn/voice";
    /**
     * Holds the accumulated recording: the first take, the result of each merge and the result of
     * each trim all end up here.
     */
    private final String AUDIO_SAVE_PATH1 = RECORD_SOURCE_DIR + "/audio1" + RECORD_VOICE_SUFFIX;
    /**
     * Target for every recording after the first; clickStopRecord merges it into the first file.
     */
    private final String AUDIO_SAVE_PATH2 = RECORD_SOURCE_DIR + "/audio2" + RECORD_VOICE_SUFFIX;
    /**
     * saveRingtone writes the trimmed frames here first, then copies this file over the main
     * recording.
     */
    private final String AUDIO_SAVE_PATH_CUT_SAVE = RECORD_SOURCE_DIR + "/audio_cut" + RECORD_VOICE_SUFFIX; // 剪切保存的路径
    /**
     * With the default 300-second limit, the record timer warns at 285 s (limit minus 15) and
     * stops recording at 300 s.
     */
    private final int MAX_RECORD_TIME = 300; // 单位：音频最大时长-秒，默认5分钟
    /**
     * Used when the screen is opened from the story show, giving a warning at 885 s and an
     * automatic stop at 900 s.
     */
    private final int MAX_RECORD_TIME_15_MINUTE = 900; // 单位：音频最大时长-秒，15分钟
    /**
     * Limit in seconds checked once per second by the record timer; onCreate decides between the
     * two constants.
     */
    private int mMaxRecordTime = MAX_RECORD_TIME;
    /**
     * What-codes for mVoiceHandler; timer threads post them so that every view change runs on the
     * main thread.
     */
    private final int WHAT_UPDATE_TOTAL_TIME = 10;
    private final int WHAT_UPDATE_CURRENT_PLAY_TIME = 20;
    private final int WHAT_PLAY_RECORD_END = 30;
    private final int WHAT_DRAW_WAVE = 40;

    /**
     * Incremented once per second by the record timer while recording. Re-record sets it to 0, and
     * saveRingtone sets it to the trimmed length in whole seconds.
     */
    private int mRecordTotalTime = 0; // 录音总共的时间
    /**
     * Seconds shown while previewing. The record timer advances it once per tick only while
     * mIsPlaying; tapping the waveform and pressing play also set it.
     */
    private int mCurrentPlayingTime = 0; // 当前播放音频的时间
    /**
     * Absolute path of the main recording, fixed in onCreate; every loader, player and save step
     * reads from it.
     */
    private String mAudioSavePath1; // 当前录制的音频保存路径
    /**
     * Becomes true on the first stop. It decides whether the next recording overwrites the main
     * file or goes to the merge file, and it gates playback and the exit confirmation.
     */
    private boolean mHaveRecord1Voice = false; // 第一次是否已录音
    /**
     * 0 means no music; 1 to 8 select the tracks bg1 to bg8 in playBgMusic. The value is also
     * returned to the caller as "bg_music".
     */
    private int mBgMusicType = 0;

    // 录音显示波纹
    private ArrayList<Integer> mSoundDataList = new ArrayList<Integer>();
    /**
     * The live graph keeps at most view width / 6 samples; for example, a 720-pixel view keeps the
     * newest 120.
     */
    private int mDrawWaveDivider = 6; // div it to draw in screen
    /**
     * Item list taken from the starting intent and passed on unchanged to the upload screen.
     */
    private ArrayList<ResultShowTab.TabMediaShow> mLists;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_homework_recording;
    }

    /**
     * Order matters here: initFindView must bind the views before the slider and labels are set
     * up, and the handler must exist before any recording timer can post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.create_story_or_voice);
        setHeaderRightButton(R.string.use_guide, 0, this);
        // Keeps the screen on during recording; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        Utilities.stopPlayMusic(mContext);
        // Flags from the caller: the story-show flag raises the time limit and, together with the
        // upload flag, picks the save path in onClick.
        mIsFromStoryShow = getIntent().getBooleanExtra("is_from_story_show", false);
        mIsFromStoryShowUpload = getIntent().getBooleanExtra("is_from_story_show_upload", false);
        if (getIntent().getSerializableExtra("item_list") != null) {
            mLists = (ArrayList<ResultShowTab.TabMediaShow>) getIntent().getSerializableExtra("item_list");
        }
        if (mIsFromStoryShow) {
            mMaxRecordTime = MAX_RECORD_TIME_15_MINUTE;
        }
        initFindView();

        // Placeholder player with no data source. playBgMusic releases and replaces it with a
        // prepared player for the chosen track.
        mBgMusicPlayer = new MediaPlayer();

        // Slider range is 0 to 100, starting at 40, which is also the volume playBgMusic reads for
        // a new track.
        mSeekBar.setMax(100);
        mSeekBar.setProgress(40);
        mVolumeTv.setText(String.format(mContext.getString(R.string.play_volume), "40%"));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mVolumeTv.setText(String.format(mContext.getString(R.string.play_volume), progress + "%"));
                if (mBgMusicPlayer != null) {
                    // Multiplying by 0.008 maps 0 to 100 onto 0.0 to 0.8 of the player's volume;
                    // for example, 40 gives 0.32 on both channels.
                    mBgMusicPlayer.setVolume(progress * 0.008f, progress * 0.008f);
                }
            }
        });

        // Created in onCreate, so the handler is bound to the main looper; timer threads send it
        // what-codes instead of touching views themselves.
        mVoiceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg != null) {
                    if (msg.what == WHAT_UPDATE_TOTAL_TIME) {
                        // The counters are in seconds, and StrTime.gettim is given milliseconds,
                        // hence the factor of 1000.
                        mTotalTimeTv.setText(StrTime.gettim((mRecordTotalTime) * 1000));
                    } else if (msg.what == WHAT_UPDATE_CURRENT_PLAY_TIME) {
                        mPlayingTimeTv.setText(StrTime.gettim((mCurrentPlayingTime) * 1000) + " |");
                    } else if (msg.what == WHAT_PLAY_RECORD_END) {
                        mPlayOrPauseIv.setEnabled(true);
                        mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);
                        mCurrentPlayingTime = 0;
                        mPlayingTimeTv.setText(StrTime.gettim((mCurrentPlayingTime) * 1000) + " |");
                        playOrPauseRecordedVoice(0);
                    } else if (msg.what == WHAT_DRAW_WAVE) {
                        drawSoundWave();
                    }
                }
            }
        };

        // Uses internal storage when external storage is not mounted. startRecord, clickStopRecord
        // and saveRingtone repeat the same test, so all paths sit side by side only while the
        // storage state stays the same.
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File sourceDir = new File(getFilesDir().getAbsolutePath(), RECORD_SOURCE_DIR);
            if (!sourceDir.exists()) {
                sourceDir.mkdirs();
            }
            mAudioSavePath1 = getFilesDir().getAbsolutePath() + AUDIO_SAVE_PATH1;
            Utilities.createNomediaFile(sourceDir.getAbsolutePath());
        } else {
            File sourceDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), RECORD_SOURCE_DIR);
            if (!sourceDir.exists()) {
                sourceDir.mkdirs();
            }
            mAudioSavePath1 = Environment.getExternalStorageDirectory().getAbsolutePath() + AUDIO_SAVE_PATH1;
            Utilities.createNomediaFile(sourceDir.getAbsolutePath());
        }
        findViewById(R.id.homework_recording_flip_confirm_btn).setOnClickListener(this);
        findViewById(R.id.homework_recording_flip_cancel_btn).setOnClickListener(this);
        findViewById(R.id.header_common_back).setOnClickListener(this);

        // Saves the current music-stream volume and lowers it to 55 percent of the maximum;
        // restoreVolume in onDestroy puts it back.
        adjustVolume();
        // Listens for the recorder error broadcast; the matching unregister is in onDestroy.
        mRecordBroadcastReceiver = new RecordBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("childedu.action.ACTION_AUDIO_RECORD_ERROR");
        registerReceiver(mRecordBroadcastReceiver, filter);
    }

    /**
     * Binds every view field and routes taps to onClick. It must run before any other code uses
     * these fields.
     */
    private void initFindView() {
        mVolumeTv = (TextView) findViewById(R.id.homework_recording_volume_tv);
        mRecordIv = (ImageView) findViewById(R.id.homework_recording_record_iv);
        mPlayOrPauseIv = (ImageView) findViewById(R.id.homework_recording_play_pause_iv);
        mPlayOrPauseTv = (TextView) findViewById(R.id.homework_recording_play_pause_tv);
        mTotalTimeTv = (TextView) findViewById(R.id.homework_recording_total_time_tv);
        mPlayingTimeTv = (TextView) findViewById(R.id.homework_recording_playing_time_tv);
        mRecordingSymbolLL = (LinearLayout) findViewById(R.id.homework_recording_rec_ll);
        mBgMusicRg = (RadioGroup) findViewById(R.id.homework_recording_rg);
        mNoMusicRb = (RadioButton) findViewById(R.id.no_bg_music_rb);
        mLyricMusicRb = (RadioButton) findViewById(R.id.lyric_bg_music_rb);
        mRhythmMusicRb = (RadioButton) findViewById(R.id.rhythm_bg_music_rb);
        mAntiquityMusicRb = (RadioButton) findViewById(R.id.antiquity_bg_music_rb);
        mSoftMusicRb = (RadioButton) findViewById(R.id.soft_bg_music_rb);
        mGraceMusicRb = (RadioButton) findViewById(R.id.grace_bg_music_rb);
        mSmoothingMusicRb = (RadioButton) findViewById(R.id.smoothing_bg_music_rb);
        mSorrowMusicRb = (RadioButton) findViewById(R.id.sorrow_bg_music_rb);
        mHappyMusicRb = (RadioButton) findViewById(R.id.happy_bg_music_rb);
        mSeekBar = (SeekBar) findViewById(R.id.homework_recording_seekbar);
        mReRecordTv = (TextView) findViewById(R.id.homework_recording_re_record_tv);
        mSaveTv = (TextView) findViewById(R.id.homework_recording_save_tv);
        mPlayRecordIv = (ImageView) findViewById(R.id.homework_recording_rec_iv);
        mPlayRecordTv = (TextView) findViewById(R.id.homework_recording_rec_tv);
        mDrawingWaveView = (DrawingWaveView) findViewById(R.id.homework_recording_dwv);

        mFlipRL = (LinearLayout) findViewById(R.id.homework_recording_flip_rl);
        mEditorView = findViewById(R.id.homework_recording_editor_ll);
        mRecordAndSaveRl = findViewById(R.id.homework_recording_record_and_save_rl);
        mShowClipTv = (TextView) findViewById(R.id.homework_recording_show_clip_tv);
        mAlreadRecordTv = (TextView) findViewById(R.id.homework_recording_already_record_tv);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.homework_recording_hsv);

        mRecordIv.setOnClickListener(this);
        mNoMusicRb.setOnClickListener(this);
        mLyricMusicRb.setOnClickListener(this);
        mRhythmMusicRb.setOnClickListener(this);
        mAntiquityMusicRb.setOnClickListener(this);
        mSoftMusicRb.setOnClickListener(this);
        mGraceMusicRb.setOnClickListener(this);
        mSmoothingMusicRb.setOnClickListener(this);
        mSorrowMusicRb.setOnClickListener(this);
        mHappyMusicRb.setOnClickListener(this);
        mSaveTv.setOnClickListener(this);
        mReRecordTv.setOnClickListener(this);
        mPlayOrPauseIv.setOnClickListener(this);
        mShowClipTv.setOnClickListener(this);
        findViewById(R.id.homework_recording_arrow_right).setOnClickListener(this);
    }

    /*************************************************************************/

    private CheapSoundFile mSoundFile; // 原始文件在内存中的表示
    /**
     * Set true before loading. Cancelling the dialog sets it false, and the progress listener
     * returns it so the parse can stop; if it is false when the parse ends, the activity finishes.
     */
    private boolean mIsLoadingVoice; // 马上就要加载声音文件
    /**
     * Time of the last progress update; updates are throttled to one every 200 ms.
     */
    private long mLoadingLastUpdateTime;
    private ProgressDialog mLoadingVoiceProgressDlg;
    private boolean mTouchDragging; // 是否正在拖动
    private float mTouchStart; // 在拖动开始的时候的屏幕x像素坐标
    /**
     * Waveform pixel shown at the left edge of the view.
     */
    private int mOffset; // 当前屏幕左侧的像素偏移
    /**
     * Target scroll position; updateDisplay moves mOffset toward it a little on each call.
     */
    private int mOffsetGoal;
    /**
     * Read from the view in waveformDraw, so it stays 0 until the first draw.
     */
    private int mWaveformViewMesureWidth; // 屏幕的当前的宽度(以像素为单位)
    /**
     * Pixels of scroll left over from a fling; updateDisplay reduces it by 80 per call until it
     * reaches 0.
     */
    private int mFlingVelocity; // 如果用户拖动和放开手指，继续移动的速度

    /**
     * The play window in file milliseconds, worked out in playOrPauseRecordedVoice; playback stops
     * when the position reaches mPlayEndMsec.
     */
    private int mPlayStartMsec; // 当前播放在文件中的开始位置(毫秒)
    /**
     * File time at which the player's own position 0 lies. It is nonzero only when a byte subset
     * was loaded, so file time is always getCurrentPosition() plus this value.
     */
    private int mPlayStartOffset;
    private int mPlayEndMsec; // 当前播放在文件中的结束位置(毫秒)

    private boolean mIsPlaying; // 当前是否在播放
    private MediaPlayer mPlayer; // 当前播放器
    private MediaPlayer mBgMusicPlayer; // 背景声音播放器
    /**
     * Set while a marker is being moved with keys; while it is set, waveformDraw does not chase
     * mOffsetGoal.
     */
    private boolean mKeyDown; // 是否有按键按下
    /**
     * Waveform width in pixels at the current zoom, and the upper bound used by trap.
     */
    private int mMaxPos;
    private boolean mStartVisible; // 开始标记可见性
    private boolean mEndVisible;

    private int mTouchInitialOffset;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;
    private long mWaveformTouchStartMsec;
    private float mDensity; // 屏幕密度
    private int mMarkerTopOffset; // 开始标记的顶部偏移
    /**
     * Insets so that each marker's pointer, not its edge, lines up with the cut position.
     */
    private int mMarkerLeftInset; // 靠近边缘裁剪标志
    private int mMarkerRightInset;
    /**
     * Outcome of VoiceSeekTest. When true, and the frame byte offsets are valid, playback loads
     * only the selected byte range.
     */
    private boolean mCanSeekAccurately;

    private Timer mWaveTimer; // 录音声音
    /**
     * Once created, this timer is only cancelled in onDestroy, so after recording stops it keeps
     * ticking and drives the preview seconds as well.
     */
    private Timer mRecordTimer; // 音频最大录音时间
    private Handler mVoiceHandler;

    private LinearLayout mFlipRL;
    private View mRecordAndSaveRl;
    private View mEditorView;
    private WaveformView mWaveformView;
    private TextView mShowClipTv;
    private TextView mAlreadRecordTv;
    private HorizontalScrollView mHorizontalScrollView;
    private DrawingWaveView mDrawingWaveView;

    private RecordBroadcastReceiver mRecordBroadcastReceiver;

    private MarkerView mStartMarker;
    private MarkerView mEndMarker;

    /**
     * Both cut positions are waveform pixels at the current zoom, so zooming must copy the new
     * values back from the view.
     */
    private int mCutStartPos; // 剪切音频的左边界
    private int mCutEndPos; // 剪切音频的右边界

    /**
     * Music-stream volume saved in adjustVolume and restored in onDestroy.
     */
    private int originalVolume;

    private TextView mVolumeTv;
    private ImageView mRecordIv;
    private ImageView mPlayOrPauseIv;
    private TextView mPlayOrPauseTv;
    private TextView mTotalTimeTv;
    private TextView mPlayingTimeTv;
    private LinearLayout mRecordingSymbolLL;
    private RadioGroup mBgMusicRg;
    private RadioButton mNoMusicRb;
    private RadioButton mLyricMusicRb;
    private RadioButton mRhythmMusicRb;
    private RadioButton mAntiquityMusicRb;
    private RadioButton mSoftMusicRb;
    private RadioButton mGraceMusicRb;
    private RadioButton mSmoothingMusicRb;
    private RadioButton mSorrowMusicRb;
    private RadioButton mHappyMusicRb;
    private SeekBar mSeekBar;
    private TextView mReRecordTv;
    private TextView mSaveTv;
    private ImageView mPlayRecordIv;
    private TextView mPlayRecordTv;

    private boolean mIsFromStoryShow = false;
    private boolean mIsFromStoryShowUpload = false;


    private int mBgMusicResId;

    /**
     * Called after every stop and every trim. The old player is released and mSoundFile cleared,
     * so the loader threads rebuild both from the file now on disk and the editor setup does not
     * reuse stale data.
     */
    public void editorViewInit() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        mSoundFile = null;
        mKeyDown = false;
        initUIForEditorAndWaveform();
        loadRecordedVoiceFromFile();
    }

    /**
     * Convenience form of showErrorAlert that takes a string resource.
     */
    private void showAlert(int rsid) {
        showErrorAlert(getResources().getString(rsid));
    }

    /**
     * 显示一个错误警告
     * 
     * @param message
     */
    private void showErrorAlert(final String message) {
        // Posted to the main thread because the loader and save threads call it. The dialog cannot
        // be cancelled, and confirming it finishes the activity, so any error shown here ends the
        // screen.
        if (!isFinishing()) {
            MyHandlerThread.postToMainThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(HomeworkRecordingActivity.this)
                            .setTitle(getResources().getString(R.string.app_tips))
                            .setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            HomeworkRecordingActivity.this.finish();
                                        }
                                    }).setCancelable(false).show();
                }
            });
        }
    }

    /**
     * Insets and offset are in dp: at a density of 2.0 the side insets become 36 pixels and the
     * top offset 20 pixels.
     */
    private void initUIForEditorAndWaveform() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        mMarkerLeftInset = (int) (18 * mDensity);
        mMarkerRightInset = (int) (18 * mDensity);
        mMarkerTopOffset = (int) (10 * mDensity);

        mWaveformView = (WaveformView) findViewById(R.id.waveform);
        mWaveformView.setListener(this);

        mMaxPos = 0;
        // Right after editorViewInit, mSoundFile is null, so mMaxPos stays 0 until
        // finishOpeningVoice1File sets the parsed file.
        if (mSoundFile != null && !mWaveformView.hasSoundFile()) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.recomputeHeights(mDensity);
            mMaxPos = mWaveformView.maxPos();
        }

        mStartMarker = (MarkerView) findViewById(R.id.startmarker);
        mStartMarker.setListener(this);
        mStartMarker.setAlpha(255);
        mStartMarker.setFocusable(true);
        mStartMarker.setFocusableInTouchMode(true);
        mStartVisible = true;

        mEndMarker = (MarkerView) findViewById(R.id.endmarker);
        mEndMarker.setListener(this);
        mEndMarker.setAlpha(255);
        mEndMarker.setFocusable(true);
        mEndMarker.setFocusableInTouchMode(true);
        mEndVisible = true;

        // Both markers start hidden; in this class only the end marker is made visible, by the
        // show-clip button.
        mStartMarker.setVisibility(View.INVISIBLE);
        mEndMarker.setVisibility(View.INVISIBLE);

        updateDisplay();
    }

    // 音频加载，默认全部显示
    private void loadRecordedVoiceFromFile() {
        // Starts two threads that work in parallel on the same file: one prepares the playback
        // MediaPlayer, the other parses the CheapSoundFile. Only the second one dismisses the
        // dialog and completes the editor.
        mLoadingLastUpdateTime = System.currentTimeMillis();
        mIsLoadingVoice = true;
        mLoadingVoiceProgressDlg = new ProgressDialog(this);
        mLoadingVoiceProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mLoadingVoiceProgressDlg.setTitle(R.string.loading);
        mLoadingVoiceProgressDlg.setCancelable(true);
        mLoadingVoiceProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mIsLoadingVoice = false;
            }
        });
        mLoadingVoiceProgressDlg.show();

        final CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
            @Override
            public boolean reportProgress(double fractionComplete) {
                long now = System.currentTimeMillis();
                // Updates the bar at most once every 200 ms; for example, a fraction of 0.5 with a
                // maximum of 100 sets it to 50.
                if (now - mLoadingLastUpdateTime > 200) {
                    mLoadingVoiceProgressDlg.setProgress((int) (mLoadingVoiceProgressDlg.getMax() * fractionComplete));
                    mLoadingLastUpdateTime = now;
                }
                // Returning false asks the parser to stop, which happens after the dialog is
                // cancelled.
                return mIsLoadingVoice;
            }
        };

        // Reset before the threads start, so a failed seek test leaves whole-file playback in
        // place.
        mCanSeekAccurately = false;

        // 加载解码播放器
        new Thread() {
            @Override
            public void run() {
                // Player-preparing thread. mPlayer is assigned only after prepare() returns, and
                // playOrPauseRecordedVoice requires a non-null mPlayer, so preview stays inactive
                // until the player is ready.
                try {
                    if (Util.isNullOrNil(mAudioSavePath1) || !(new File(mAudioSavePath1)).exists()) {
                        Log.e(TAG, "loadRecordedVoiceFromFile seek fail, file not exist %s", mAudioSavePath1);
                        showAlert(R.string.voice_file_not_exist);
                        return;
                    }
                    // getPreferences(0) is the activity's private preferences; the result decides
                    // whether byte-range playback is used.
                    mCanSeekAccurately = VoiceSeekTest.CanSeekAccurately(getPreferences(0));
                    final MediaPlayer player = new MediaPlayer();
                    player.setDataSource(mAudioSavePath1);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    mPlayer = player;

                    Log.i(TAG, "loadRecordedVoiceFromFile seek ok");
                } catch (final IOException e) {
                    Log.e(TAG, "loadRecordedVoiceFromFile seek fail, %s", e.getMessage());
                    showAlert(R.string.open_voice_file_fail);
                    e.printStackTrace();
                }
            }
        }.start();

        // 从文件加载声音文件
        new Thread() {
            public void run() {
                // Parsing thread: on success it hands off to finishOpeningVoice1File on the main
                // thread; every failure path dismisses the dialog and shows an alert that finishes
                // the screen.
                try {
                    if (Util.isNullOrNil(mAudioSavePath1) || !(new File(mAudioSavePath1)).exists()) {
                        Log.e(TAG, "loadRecordedVoiceFromFile read from file fail, file not exist %s", mAudioSavePath1);
                        mLoadingVoiceProgressDlg.dismiss();
                        showAlert(R.string.voice_file_not_exist);
                        return;
                    }
                    mSoundFile = CheapSoundFile.create(mAudioSavePath1, listener);

                    // A null parse result is treated as a failure: the dialog closes and an alert
                    // is shown.
                    if (mSoundFile == null) {
                        mLoadingVoiceProgressDlg.dismiss();
                        showAlert(R.string.open_voice_file_fail);
                        Log.i(TAG, "loadRecordedVoiceFromFile read from file ok");
                        return;
                    } else {
                        Log.e(TAG, "loadRecordedVoiceFromFile read from file fail");
                    }
                } catch (Exception e) {
                    mLoadingVoiceProgressDlg.dismiss();
                    e.printStackTrace();

                    Log.e(TAG, "loadRecordedVoiceFromFile read from file fail, %s", e.getMessage());
                    showAlert(R.string.open_voice_file_fail);
                    return;
                }
                mLoadingVoiceProgressDlg.dismiss();
                // If the dialog was cancelled while parsing, the screen is closed instead of
                // showing the editor.
                if (mIsLoadingVoice) {
                    MyHandlerThread.postToMainThread(new Runnable() {
                        public void run() {
                            finishOpeningVoice1File();
                        }
                    });
                } else {
                    HomeworkRecordingActivity.this.finish();
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread after parsing. It gives the view the parsed file, resets scrolling,
     * and selects the whole waveform, from pixel 0 to mMaxPos.
     */
    private void finishOpeningVoice1File() {
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);
        mMaxPos = mWaveformView.maxPos();

        mTouchDragging = false;

        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;

        mCutStartPos = mWaveformView.secondsToPixels(0);
        mCutEndPos = mMaxPos;

        updateDisplay();
    }

    /**
     * 根据当前状态更新波形显示
     */
    private synchronized void updateDisplay() {
        // synchronized because touch callbacks, playback control and posted tasks all call it. It
        // works in three steps: move the playback cursor, advance the scroll, then place the
        // markers.
        if (mIsPlaying && mPlayer != null) {
            // File time in ms; adding mPlayStartOffset corrects for a player that holds only a
            // byte subset.
            int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
            // 标记为播放的时候
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            // Centres the cursor: with the cursor at 800 pixels and a 600-pixel view, the goal
            // becomes 500.
            setOffsetGoalNoUpdate(frames - mWaveformViewMesureWidth / 2);
            // Ends preview when the cursor passes the window end, whichever way playback was
            // started.
            if (now >= mPlayEndMsec) {
                stopPlayingVoice();
            }
        }

        if (!mTouchDragging) {
            int offsetDelta;

            // A fling moves the view by velocity/30 per call while the velocity drops by 80 toward
            // 0. For example, 400 moves 13, then 320 moves 10, 240 moves 8, 160 moves 5, 80 moves
            // 2, and then it stops.
            if (mFlingVelocity != 0) {
                offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;

                // Keeps the view centre inside the waveform and the offset at 0 or more; hitting
                // either edge ends the fling at once.
                if (mOffset + mWaveformViewMesureWidth / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWaveformViewMesureWidth / 2;
                    mFlingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mOffset;
            } else {
                // Eases toward the goal: one tenth of the gap while the gap is over 10 pixels,
                // then 1 pixel per call. A 250-pixel gap moves 25, then 22, and so on.
                offsetDelta = mOffsetGoal - mOffset;

                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;

                mOffset += offsetDelta;
            }
        }

        // Passes the selection and scroll to the view; invalidate triggers waveformDraw, which
        // calls back here while motion is still pending.
        mWaveformView.setParameters(mCutStartPos, mCutEndPos, mOffset);
        mWaveformView.invalidate();

        // Start marker x in view coordinates. If the marker would be entirely off the left edge,
        // it is hidden by alpha and pinned at 0.
        int startX = mCutStartPos - mOffset - mMarkerLeftInset;
        if (startX + mStartMarker.getWidth() >= 0) {
            if (!mStartVisible) {
                // 淡入
                MyHandlerThread.postToMainThread(new Runnable() {
                    public void run() {
                        mStartVisible = true;
                        mStartMarker.setAlpha(255);
                    }
                });
            }
        } else {
            if (mStartVisible) {
                mStartMarker.setAlpha(0);
                mStartVisible = false;
            }
            startX = 0;
        }

        // The end marker's right edge lines up with the cut end plus the right inset, and the same
        // off-screen rule applies.
        int endX = mCutEndPos - mOffset - mEndMarker.getWidth() + mMarkerRightInset;
        if (endX + mEndMarker.getWidth() >= 0) {
            if (!mEndVisible) {
                MyHandlerThread.postToMainThread(new Runnable() {
                    public void run() {
                        mEndVisible = true;
                        mEndMarker.setAlpha(255);
                    }
                });
            }
        } else {
            if (mEndVisible) {
                mEndMarker.setAlpha(0);
                mEndVisible = false;
            }
            endX = 0;
        }

        // The parent is an AbsoluteLayout, so the markers are placed by x and y: the start marker
        // near the top, the end marker against the bottom of the waveform.
        mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, startX, mMarkerTopOffset));

        mEndMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, endX, mWaveformView.getMeasuredHeight() - mEndMarker.getHeight()));
    }

    /**
     * Space toggles preview from the cut start. Volume keys adjust the music stream, which both
     * players use, and the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            playOrPauseRecordedVoice(mCutStartPos);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
            }
            return true;
        }

        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Clamps a pixel position to 0 through mMaxPos; with mMaxPos at 1000, -5 becomes 0 and 1200
     * becomes 1000.
     */
    private int trap(int pos) {
        if (pos < 0)
            return 0;
        if (pos > mMaxPos)
            return mMaxPos;
        return pos;
    }

    /**
     * These four helpers centre the view on a marker. The NoUpdate forms only set the goal,
     * leaving the redraw to a later updateDisplay.
     */
    private void setOffsetGoalStart() {
        setOffsetGoal(mCutStartPos - mWaveformViewMesureWidth / 2);
    }

    private void setOffsetGoalStartNoUpdate() {
        setOffsetGoalNoUpdate(mCutStartPos - mWaveformViewMesureWidth / 2);
    }

    private void setOffsetGoalEnd() {
        setOffsetGoal(mCutEndPos - mWaveformViewMesureWidth / 2);
    }

    private void setOffsetGoalEndNoUpdate() {
        setOffsetGoalNoUpdate(mCutEndPos - mWaveformViewMesureWidth / 2);
    }

    private void setOffsetGoal(int offset) {
        setOffsetGoalNoUpdate(offset);
        updateDisplay();
    }

    /**
     * Ignored during a drag so the finger keeps control; the goal is clamped like the fling so the
     * centre stays inside the waveform.
     */
    private void setOffsetGoalNoUpdate(int offset) {
        if (mTouchDragging) {
            return;
        }
        mOffsetGoal = offset;
        if (mOffsetGoal + mWaveformViewMesureWidth / 2 > mMaxPos) {
            mOffsetGoal = mMaxPos - mWaveformViewMesureWidth / 2;
        }
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    /**
     * 触屏被该控制
     */
    @Override
    public void waveformTouchStart(float x) {
        // Records the finger's starting x and scroll, and stops any running fling.
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;
        mWaveformTouchStartMsec = System.currentTimeMillis();
    }

    @Override
    public void waveformTouchMove(float x) {
        // The view follows the finger: starting at offset 100 and moving the finger 50 pixels left
        // gives 150, clamped by trap.
        mOffset = trap((int) (mTouchInitialOffset + (mTouchStart - x)));
        updateDisplay();
    }

    @Override
    public void waveformTouchEnd() {
        // Setting the goal to the current offset stops easing from pulling the view back after the
        // drag.
        mTouchDragging = false;
        mOffsetGoal = mOffset;

        long elapsedMsec = System.currentTimeMillis() - mWaveformTouchStartMsec;
        // A touch shorter than 300 ms counts as a tap at the touched waveform pixel (touch x plus
        // offset).
        if (elapsedMsec < 300) {
            if (mIsPlaying) {
                int seekMsec = mWaveformView.pixelsToMillisecs((int) (mTouchStart + mOffset));
                if (seekMsec >= mPlayStartMsec && seekMsec < mPlayEndMsec) {
                    // seekTo takes player time, so the subset offset is subtracted; a tap outside
                    // the play window stops preview instead.
                    mPlayer.seekTo(seekMsec - mPlayStartOffset);
                    mCurrentPlayingTime = seekMsec / 1000;
                    mPlayingTimeTv.setText(StrTime.gettim((mCurrentPlayingTime) * 1000) + " |");
                } else {
                    stopPlayingVoice();
                }
            } else {
                // When nothing is playing, a tap starts preview at that pixel, and the toggle
                // chooses the end of the window from where the tap falls.
                playOrPauseRecordedVoice((int) (mTouchStart + mOffset));
            }
        }
    }

    /**
     * The velocity is stored with the opposite sign of x; updateDisplay then runs it down.
     */
    @Override
    public void waveformFling(float x) {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        mFlingVelocity = (int) (-x);
        updateDisplay();
    }

    /**
     * Called on each waveform draw. It caches the view width and asks for another update only
     * while something is still moving, which keeps the invalidate-draw loop going until easing,
     * playback and fling are all done.
     */
    @Override
    public void waveformDraw() {
        mWaveformViewMesureWidth = mWaveformView.getMeasuredWidth();

        if (mOffsetGoal != mOffset && !mKeyDown) {
            updateDisplay();
        } else if (mIsPlaying) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * The view rescales its own start, end and offset; they are copied back because all positions
     * here are pixels at the current zoom.
     */
    @Override
    public void waveformZoomIn() {
        mWaveformView.zoomIn();
        mCutStartPos = mWaveformView.getStart();
        mCutEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        updateDisplay();
    }

    @Override
    public void waveformZoomOut() {
        mWaveformView.zoomOut();
        mCutStartPos = mWaveformView.getStart();
        mCutEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        updateDisplay();
    }

    @Override
    public void markerDraw() {
    }

    /**
     * Saves the finger start and both cut positions so that moves apply relative to them.
     */
    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialStartPos = mCutStartPos;
        mTouchInitialEndPos = mCutEndPos;
    }

    /**
     * The start marker drags the whole selection: with start 100 and end 400, moving +50 gives 150
     * and 450. Each end is trapped separately, so the range shrinks at the edges. The end marker
     * moves only the end and never passes the start.
     */
    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        float delta = x - mTouchStart;

        if (marker == mStartMarker) {
            mCutStartPos = trap((int) (mTouchInitialStartPos + delta));
            mCutEndPos = trap((int) (mTouchInitialEndPos + delta));
        } else {
            mCutEndPos = trap((int) (mTouchInitialEndPos + delta));
            if (mCutEndPos < mCutStartPos) // 最新的选择比旧的发生变化
                mCutEndPos = mCutStartPos;
        }

        updateDisplay();
        // 绘制的时候，画的时长
        mPlayEndMsec = mWaveformView.pixelsToMillisecs(mCutEndPos);
        int dur_time = (int) (mWaveformView.pixelsToSeconds(mCutEndPos) - mWaveformView.pixelsToSeconds(mCutStartPos));
        mPlayingTimeTv.setText(StrTime.gettim(dur_time * 1000) + " |");
    }

    /**
     * Re-centres the view on the released marker and swaps the record and save bar for the
     * confirm/cancel trim panel.
     */
    @Override
    public void markerTouchEnd(MarkerView marker) {
        mTouchDragging = false;
        if (marker == mStartMarker) {
            setOffsetGoalStart();
        } else {
            setOffsetGoalEnd();
        }
        mRecordAndSaveRl.setVisibility(View.INVISIBLE);
        mFlipRL.setVisibility(View.VISIBLE);
    }

    /**
     * Key-driven move by velocity pixels. The start marker shifts both ends by the amount it
     * actually moved. An end marker sitting on the start pushes both to the left.
     */
    @Override
    public void markerLeft(MarkerView marker, int velocity) {
        mKeyDown = true;

        if (marker == mStartMarker) {
            int saveStart = mCutStartPos;
            mCutStartPos = trap(mCutStartPos - velocity);
            mCutEndPos = trap(mCutEndPos - (saveStart - mCutStartPos));
            setOffsetGoalStart();
        }

        if (marker == mEndMarker) {
            if (mCutEndPos == mCutStartPos) {
                mCutStartPos = trap(mCutStartPos - velocity);
                mCutEndPos = mCutStartPos;
            } else {
                mCutEndPos = trap(mCutEndPos - velocity);
            }

            setOffsetGoalEnd();
        }

        updateDisplay();
    }

    /**
     * Moving the start marker right carries the end along by the same amount, and both are capped
     * at mMaxPos.
     */
    @Override
    public void markerRight(MarkerView marker, int velocity) {
        mKeyDown = true;

        if (marker == mStartMarker) {
            int saveStart = mCutStartPos;
            mCutStartPos += velocity;
            if (mCutStartPos > mMaxPos)
                mCutStartPos = mMaxPos;
            mCutEndPos += (mCutStartPos - saveStart);
            if (mCutEndPos > mMaxPos)
                mCutEndPos = mMaxPos;

            setOffsetGoalStart();
        }

        if (marker == mEndMarker) {
            mCutEndPos += velocity;
            if (mCutEndPos > mMaxPos)
                mCutEndPos = mMaxPos;

            setOffsetGoalEnd();
        }

        updateDisplay();
    }

    @Override
    public void markerEnter(MarkerView marker) {
    }

    /**
     * Releasing the key lets waveformDraw resume easing toward the goal.
     */
    @Override
    public void markerKeyUp() {
        mKeyDown = false;
        updateDisplay();
    }

    /**
     * The redraw is delayed 100 ms so the focus change settles before the view scrolls.
     */
    @Override
    public void markerFocus(MarkerView marker) {
        mKeyDown = false;
        if (marker == mStartMarker) {
            setOffsetGoalStartNoUpdate();
        } else {
            setOffsetGoalEndNoUpdate();
        }

        // 等待当前操作完成
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    /************************************************************************/

    private synchronized void stopPlayingVoice() {
        // Does nothing before the first recording. It pauses rather than stops, so the player
        // stays prepared for the next seekTo and start; -1 removes the playback cursor.
        if (mHaveRecord1Voice) {
            if (mPlayer == null) {
                mIsPlaying = false;
            } else {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                if (mWaveformView != null) {
                    mWaveformView.setPlayback(-1);
                }
                mIsPlaying = false;
                mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);
                setBgMusicRgEnable(true);
            }
        }
    }

    /**
     * 播放或者暂停 运行或暂停当前选择的音频
     * 
     * @param startPosition
     */
    private synchronized void playOrPauseRecordedVoice(int startPosition) {
        // Toggles preview. Tapping before the selection plays up to its start, after it plays to
        // the end of the file, and inside it plays to its end. With a selection of 200 to 600
        // pixels: a tap at 100 plays 100 to 200, a tap at 700 plays to mMaxPos, and a tap at 300
        // plays to 600.
        if (mHaveRecord1Voice && mPlayer != null) {
            if (mIsPlaying) {
                stopPlayingVoice();
            } else {
                File f = new File(mAudioSavePath1);
                if (f.exists()) {
                    try {
                        mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
                        if (startPosition < mCutStartPos) {
                            mPlayEndMsec = mWaveformView.pixelsToMillisecs(mCutStartPos);
                        } else if (startPosition > mCutEndPos) {
                            mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
                        } else {
                            mPlayEndMsec = mWaveformView.pixelsToMillisecs(mCutEndPos);
                        }
                        mPlayStartOffset = 0;

                        mCurrentPlayingTime = mPlayStartMsec / 1000;
                        mPlayingTimeTv.setText(StrTime.gettim(mPlayStartMsec) + " |");

                        // Converts ms to seconds, then to frames, then to byte offsets of seekable
                        // frames; a negative offset means no byte-range playback.
                        int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
                        int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
                        int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
                        int endByte = mSoundFile.getSeekableFrameOffset(endFrame);

                        // Byte-range mode reloads the player with only the selected bytes, so
                        // player time 0 is mPlayStartMsec, which becomes mPlayStartOffset.
                        if (mCanSeekAccurately && startByte >= 0 && endByte >= 0) {
                            try {
                                mPlayer.reset();
                                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                FileInputStream subsetInputStream = new FileInputStream(mAudioSavePath1);
                                try {
                                    mPlayer.setDataSource(subsetInputStream.getFD(), startByte, endByte - startByte);
                                    mPlayer.prepare();
                                    mPlayStartOffset = mPlayStartMsec;
                                } finally {
                                    subsetInputStream.close();
                                }
                            } catch (Exception e) {
                                // If the subset load fails, the whole file is reloaded with offset
                                // 0, and the seekTo below places playback at the start.
                                System.out.println("Exception trying to play file subset");
                                mPlayer.reset();
                                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mPlayer.setDataSource(mAudioSavePath1);
                                mPlayer.prepare();
                                mPlayStartOffset = 0;
                            }
                        }

                        // Re-attached on every start; on completion it stops the cursor and
                        // enables the music choices again.
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public synchronized void onCompletion(MediaPlayer mp) {
                                stopPlayingVoice();
                                setBgMusicRgEnable(true);
                            }
                        });

                        // Background music is paused and the music choices are disabled for as
                        // long as the preview plays.
                        pauseBgMusic();
                        mIsPlaying = true;
                        mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                        setBgMusicRgEnable(false);

                        // In whole-file mode playback must seek to the start; a subset already
                        // begins at it.
                        if (mPlayStartOffset == 0) {
                            mPlayer.seekTo(mPlayStartMsec);
                        }
                        mPlayer.start();
                        // Starts the loop in which waveformDraw keeps calling updateDisplay while
                        // mIsPlaying.
                        updateDisplay();
                    } catch (Exception e) {
                        showAlert(R.string.play_voice_file_fail);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 暂停背景音乐
     */
    private void pauseBgMusic() {
        // Pauses rather than stops, so clickStartRecord can resume the same player.
        if (mBgMusicPlayer != null) {
            if (mBgMusicPlayer.isPlaying()) {
                mBgMusicPlayer.pause();
            }
        }
    }

    /**
     * Trims the recording to the selection: writes the frames to the cut file, parses it again,
     * copies it over the main file and reloads the editor. The selection must last at least 10 s;
     * for example, 3.2 s to 12.0 s is 8.8 s and is refused.
     */
    private void saveRingtone() {
        if (mIsPlaying) {
            stopPlayingVoice();
        }

        final String outPath;
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            outPath = getFilesDir().getAbsolutePath() + AUDIO_SAVE_PATH_CUT_SAVE;
        } else {
            outPath = Environment.getExternalStorageDirectory().getAbsolutePath() + AUDIO_SAVE_PATH_CUT_SAVE;
        }

        // Delete old file if it exists
        File outFile = new File(outPath);
        if (outFile.exists()) {
            outFile.delete();
        }

        double startTime = mWaveformView.pixelsToSeconds(mCutStartPos);
        double endTime = mWaveformView.pixelsToSeconds(mCutEndPos);
        double dur_time = endTime - startTime;
        if (dur_time < 10) { // too much short
            Utilities.showShortToast(HomeworkRecordingActivity.this, R.string.save_voice_file_fail_too_short);
        } else {
            final int startFrame = mWaveformView.secondsToFrames(startTime);
            final int endFrame = mWaveformView.secondsToFrames(endTime);

            mLoadingVoiceProgressDlg = new ProgressDialog(HomeworkRecordingActivity.this);
            mLoadingVoiceProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mLoadingVoiceProgressDlg.setTitle("progress_dialog_saving");
            mLoadingVoiceProgressDlg.setIndeterminate(true);
            mLoadingVoiceProgressDlg.setCancelable(false);
            mLoadingVoiceProgressDlg.show();
            // Kept in a local variable because editorViewInit replaces the dialog field while this
            // thread is still running; the thread dismisses the saving dialog it opened.
            final ProgressDialog savingDlg = mLoadingVoiceProgressDlg;

            // 开线程保存剪切后的音频
            Thread saveThread = new Thread() {
                public void run() {
                    File outFile = new File(outPath);
                    try {
                        mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);

                        CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
                            public boolean reportProgress(double frac) {
                                return true;
                            }
                        };
                        // The parsed result is not kept; any exception it throws takes the failure
                        // branch, so the main file is replaced only after this parse.
                        CheapSoundFile.create(outPath, listener);
                        // Copies the trimmed file over the main recording; the cut file stays on
                        // disk.
                        moveFile(outPath, mAudioSavePath1);

                        MyHandlerThread.postToMainThread(new Runnable() {
                            public void run() {
                                editorViewInit();
                                // Computed straight after editorViewInit, while the cut positions
                                // and the view's scale still describe the old selection, because
                                // the new file is only applied later in finishOpeningVoice1File.
                                mRecordTotalTime = (int) (mWaveformView.pixelsToSeconds(mCutEndPos) - mWaveformView
                                        .pixelsToSeconds(mCutStartPos));
                                mTotalTimeTv.setText(StrTime.gettim((mRecordTotalTime) * 1000));

                                mFlipRL.setVisibility(View.GONE);
                                mRecordAndSaveRl.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        savingDlg.dismiss();
                        showAlert(R.string.save_voice_file_fail);
                        return;
                    }

                    savingDlg.dismiss();
                }
            };
            saveThread.start();
        }
    }

    /**
     * 复制文件
     * 
     * @param oldPath
     * @param newPath
     */
    private void moveFile(String oldPath, String newPath) {
        // Copies in 4 KB chunks and leaves the source in place. It does nothing if either path is
        // empty or the source is missing, and errors are only logged. bytesum is kept only for the
        // log line.
        if (Util.isNullOrNil(oldPath) || Util.isNullOrNil(newPath)) {
            return;
        }
        int bytesum = 0;
        int byteread = 0;
        try {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                File newFile = new File(newPath);
                if (newFile.exists()) {
                    newFile.delete();
                }
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024 * 4];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                Log.i(TAG, "moveFile ok oldPath %s, newPath %s, %s", oldPath, newPath, bytesum);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "moveFile fail oldPath %s, %s", oldPath, e.getMessage());
        }
    }

    // 调整音量
    private void adjustVolume() {
        // Sets 55 percent of the stream maximum, truncated; a maximum of 15 gives 8. Flag 0 shows
        // no volume UI.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.55), 0);
    }

    // 恢复音量
    private void restoreVolume() {
        // Restores the level saved by adjustVolume; it is called only from onDestroy.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    }

    /**
     * Turns the recorder's current level into a bar. Levels of 1.0 or less draw 0. Otherwise the
     * height is |(|fb − 50|) − 50| times 3: fb 20 gives |30 − 50| = 20, so 60; fb 80 also gives
     * 60; fb 100 gives 0. The oldest bar is dropped once there are more than width/6.
     */
    private void drawSoundWave() {
        if (voiceRecorder != null) {
            double fb = voiceRecorder.getCurrentVolumeFB();
            int soundDataSize = 0;
            if (fb > 1.0) { // 阈值
                soundDataSize = Math.abs((int) Math.abs(fb - 50) - 50);
            }

            mSoundDataList.add(soundDataSize * 3);
            if (mSoundDataList.size() > (mDrawingWaveView.getWidth() / mDrawWaveDivider)) {
                mSoundDataList.remove(0);
            }
            mDrawingWaveView.setmWaveList(mSoundDataList);
            mDrawingWaveView.invalidate();
        }
    }

    /**
     * 开始录音
     */
    private boolean startRecord() {
        // Starts a recording: the first one goes to the main file and later ones to the merge
        // file, and any old file at the target is deleted first. Timers are created only when
        // null; the wave timer is cancelled on every stop, but the record timer keeps running.
        if (mStartMarker != null) {
            mStartMarker.setVisibility(View.INVISIBLE);
        }
        if (mEndMarker != null) {
            mEndMarker.setVisibility(View.INVISIBLE);
        }
        mShowClipTv.setVisibility(View.GONE);

        File sourceDir = null;
        boolean isSdcardExists;
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            isSdcardExists = false;
            sourceDir = new File(getFilesDir().getAbsolutePath(), RECORD_SOURCE_DIR);
        } else {
            isSdcardExists = true;
            sourceDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), RECORD_SOURCE_DIR);
        }
        if (!sourceDir.exists()) {
            sourceDir.mkdirs();
        }

        String outFilePath;
        if (!mHaveRecord1Voice) {
            outFilePath = mAudioSavePath1;
        } else {
            if (isSdcardExists) {
                outFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + AUDIO_SAVE_PATH2;
            } else {
                outFilePath = getFilesDir().getAbsolutePath() + AUDIO_SAVE_PATH2;
            }
        }
        File saveFile = new File(outFilePath);
        if (saveFile.exists()) {
            saveFile.delete();
        }

        try {
            // A new recorder is made for each recording; the previous one is simply replaced.
            voiceRecorder = HVoiceRecordHelper.createVoiceRecorder(RECORD_VOICE_TYPE);
            voiceRecorder.initRecorder(outFilePath, VOICE_SAMPLE_RATE);
            voiceRecorder.startRecord();
            mAlreadRecordTv.setVisibility(View.VISIBLE);
            mAlreadRecordTv.setText(R.string.voice_recording);
            if (mWaveTimer == null) {
                mWaveTimer = new Timer();
                // Samples the level every 180 ms, about five or six bars a second, only while the
                // recorder reports that it is recording.
                mWaveTimer.schedule(new TimerTask() {
                    public void run() {
                        if (voiceRecorder != null && voiceRecorder.isRecording()) {
                            mVoiceHandler.sendEmptyMessage(WHAT_DRAW_WAVE);
                        }
                    }
                }, 0, 180);
            }

            if (mRecordTimer == null) {
                mRecordTimer = new Timer();
                mRecordTimer.schedule(new TimerTask() {
                    public void run() {
                        if (voiceRecorder != null && voiceRecorder.isRecording()) {
                            // The warning fires once, exactly 15 s before the limit, because the
                            // counter grows by one per tick. At the limit, stopping is posted to
                            // the main thread and the tick returns without counting.
                            if (mRecordTotalTime == (mMaxRecordTime - 15)) {
                                MyHandlerThread.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.showLongToast(mContext, R.string.voice_timeout_warning);
                                    }
                                });
                            } else if (mRecordTotalTime >= mMaxRecordTime) {
                                MyHandlerThread.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clickStopRecord();
                                    }
                                });
                                return;
                            }

                            mVoiceHandler.sendEmptyMessage(WHAT_UPDATE_TOTAL_TIME);
                            mRecordTotalTime++;
                        }

                        // While previewing, the same one-second tick advances the shown playback
                        // time up to the recorded length, and reaching it sends the
                        // end-of-playback message.
                        if (mIsPlaying && mCurrentPlayingTime <= (mRecordTotalTime - 1)) {
                            mVoiceHandler.sendEmptyMessage(WHAT_UPDATE_CURRENT_PLAY_TIME);
                            mCurrentPlayingTime++;
                        }

                        if (mIsPlaying && mCurrentPlayingTime == mRecordTotalTime) {
                            mVoiceHandler.sendEmptyMessage(WHAT_PLAY_RECORD_END);
                        }
                    }
                }, 0, 1000);
            }
            return true;
        } catch (RuntimeException e) {
            // 比如设备不支持录音
            e.printStackTrace();
            // A RuntimeException, for example on a device that cannot record, shows a toast and
            // closes the screen. Other exceptions are only printed, and false is returned.
            Utilities.showShortToast(mContext, R.string.record_fail_tip);
            finish();

        } catch (Exception e) {
            // 比如IO异常，不处理
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On a successful start it hides the tips, stops any preview, and resumes or starts the
     * existing background player before switching the views to recording mode.
     */
    private void clickStartRecord() {
        boolean canRecord = startRecord();
        if (canRecord) { // 存在录音权限
            findViewById(R.id.homework_recording_tips1_tv).setVisibility(View.GONE);
            findViewById(R.id.homework_recording_tips2_tv).setVisibility(View.GONE);
            findViewById(R.id.homework_recording_tips3_tv).setVisibility(View.GONE);
            stopPlayingVoice();
            setBgMusicRgEnable(true);
            if (mBgMusicPlayer != null) {
                mBgMusicPlayer.start();
            }

            updateViewForRecording();
        }
    }

    /**
     * The recorder is stopped before merging so that the segment file is complete. The first stop
     * only sets the flag; later stops merge. editorViewInit then reloads only the main file.
     */
    private void clickStopRecord() {
        if (voiceRecorder != null) {
            mShowClipTv.setVisibility(View.VISIBLE);
            mAlreadRecordTv.setText(R.string.voice_record_continue);
            // 平滑结束录音
            try {
                voiceRecorder.stopRecord();
                if (mWaveTimer != null) {
                    mWaveTimer.cancel();
                    mWaveTimer = null;
                }
                if (!mHaveRecord1Voice) {
                    mHaveRecord1Voice = true;
                } else {
                    String mergePath;
                    if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                        mergePath = getFilesDir().getAbsolutePath() + AUDIO_SAVE_PATH2;
                    } else {
                        mergePath = Environment.getExternalStorageDirectory().getAbsolutePath() + AUDIO_SAVE_PATH2;
                    }

                    voiceRecorder.mergeVoice(mAudioSavePath1, mergePath);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "fail to clickStopRecord, %s", e.getMessage());
            }

            updateViewForStopRecord();
            pauseBgMusic();
            editorViewInit();
        }
    }

    /**
     * Handles every tap on this screen by view id.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.homework_recording_record_iv) {
            // The permission prompt appears until it is accepted once; acceptance is stored in the
            // account preferences. Either way, the same button starts or stops recording depending
            // on isRecording.
            if (!Utilities.getBooleanFromAccountSharedPreferences(mContext,
                    "preference_record_permission_is_allow")) {
                UIUtil.showQueryDialog(mContext, R.string.record_permission_tip, new ButtonListener() {
                    @Override
                    public void onPositive() {
                        Utilities.saveBooleanToAccountSharedPreferences(mContext,
                                "preference_record_permission_is_allow", true);
                        if (voiceRecorder != null && voiceRecorder.isRecording()) {
                            clickStopRecord();
                        } else {
                            clickStartRecord();
                        }
                    }

                    @Override
                    public void onNegative() {
                        Utilities.showShortToast(mContext, R.string.cancel);
                    }
                });
            } else {
                if (voiceRecorder != null && voiceRecorder.isRecording()) {
                    clickStopRecord();
                } else {
                    clickStartRecord();
                }
            }
        } else if (v.getId() == R.id.homework_recording_re_record_tv) {
            // Re-record resets the counter, the graph and the first-recording flag, so the next
            // recording overwrites the main file instead of being merged.
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.re_recorder_confirm_tips));
            builder.setTitle("");
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setBgMusicRgEnable(true);
                    mRecordTotalTime = 0;
                    mSoundDataList.clear();
                    mHaveRecord1Voice = false;
                    stopPlayingVoice();
                    playBgMusic();
                    startRecord();

                    updateViewForRecording();
                    drawSoundWave(); // start wave view
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            CustomDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (v.getId() == R.id.no_bg_music_rb) {
            // Choosing no music releases the player and sets it to null, so later pause and start
            // calls skip it.
            mBgMusicType = 0;
            if (mBgMusicPlayer != null) {
                // The player is stopped if it is playing, then released and dropped. playBgMusic
                // creates a new one when needed.
                if (mBgMusicPlayer.isPlaying()) {
                    mBgMusicPlayer.stop();
                }
                mBgMusicPlayer.release();
                mBgMusicPlayer = null;
            }
        } else if (v.getId() == R.id.lyric_bg_music_rb) {
            // Every music choice builds a new player for that track and starts it at once.
            mBgMusicType = 1;
            playBgMusic();
        } else if (v.getId() == R.id.rhythm_bg_music_rb) {
            mBgMusicType = 2;
            playBgMusic();
        } else if (v.getId() == R.id.antiquity_bg_music_rb) {
            mBgMusicType = 3;
            playBgMusic();
        } else if (v.getId() == R.id.soft_bg_music_rb) {
            mBgMusicType = 4;
            playBgMusic();
        } else if (v.getId() == R.id.grace_bg_music_rb) {
            mBgMusicType = 5;
            playBgMusic();
        } else if (v.getId() == R.id.smoothing_bg_music_rb) {
            mBgMusicType = 6;
            playBgMusic();
        } else if (v.getId() == R.id.sorrow_bg_music_rb) {
            mBgMusicType = 7;
            playBgMusic();
        } else if (v.getId() == R.id.happy_bg_music_rb) {
            mBgMusicType = 8;
            playBgMusic();
        } else if (v.getId() == R.id.homework_recording_save_tv) {
            // Recordings under 10 s cannot be saved.
            if (mRecordTotalTime < 10) { // too much short
                Utilities.showShortToast(this, R.string.save_voice_file_fail_too_short);
            } else {
                // Opened from the story show without the upload flag: go to the upload screen and
                // close this one. Otherwise return the path, length, music and record type 2 to
                // the caller.
                if (!mIsFromStoryShowUpload && mIsFromStoryShow) {
                    if (mIsFromStoryShow) {
                        intent = new Intent(mContext, StoryUploadInMediaShowActivity.class);
                        intent.putExtra("key_path", Util.nullAsNil(mAudioSavePath1));
                        intent.putExtra("position", mRecordTotalTime);
                        intent.putExtra("bg_music", mBgMusicType);
                        if (mLists != null) {
                            intent.putExtra("item_list", mLists);
                        }
                        startActivityForResult(intent, REQUEST_CODE_UPLOAD);
                        finish();
                    }

                } else {
                    intent = new Intent();
                    intent.putExtra("key_path", Util.nullAsNil(mAudioSavePath1));
                    intent.putExtra("position", mRecordTotalTime);
                    intent.putExtra("bg_music", mBgMusicType);
                    intent.putExtra("record_type", 2);
                    setResult(RESULT_OK, intent);
                    Utilities.showShortToast(mContext, R.string.save_success);
                    // finish is posted after the result is set and the toast is shown.
                    MyHandlerThread.postToMainThread(new Runnable() {
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        } else if (v.getId() == R.id.homework_recording_play_pause_iv) {
            // The preview button always starts from position 0, not from the selection.
            mCurrentPlayingTime = 0;
            mPlayingTimeTv.setText(StrTime.gettim((mCurrentPlayingTime) * 1000) + " |");
            playOrPauseRecordedVoice(0);
        } else if (v.getId() == R.id.homework_recording_flip_confirm_btn) {
            saveRingtone();
        } else if (v.getId() == R.id.homework_recording_flip_cancel_btn) {
            // Cancelling a trim restores the bar and the total time. markerLeft with 0 leaves the
            // start where it is, and markerRight with mMaxPos pushes the end to the end of the
            // waveform.
            mFlipRL.setVisibility(View.GONE);

            mTotalTimeTv.setText(StrTime.gettim((mRecordTotalTime) * 1000));
            mRecordAndSaveRl.setVisibility(View.VISIBLE);
            markerLeft(mStartMarker, 0);
            markerRight(mEndMarker, mMaxPos);

            mCurrentPlayingTime = 0;
            mPlayingTimeTv.setText(StrTime.gettim((mCurrentPlayingTime) * 1000) + " |");
        } else if (v.getId() == R.id.header_common_back) {
            back();
        } else if (v.getId() == R.id.header_common_right_btn) {
            intent = new Intent(mContext, SoundRecordGuideActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.homework_recording_show_clip_tv) {
            if (mEndMarker != null) {
                mEndMarker.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.homework_recording_arrow_right) {
            // Scrolls the music list by 70 dp rounded; at a density of 1.5 that is 105.5, cast to
            // 105 pixels.
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
            int dp = (int) (70 * density + 0.5);
            mHorizontalScrollView.scrollBy(dp, 0);
        }
    }

    /**
     * Recording state: hides save, re-record and preview, swaps the editor for the live graph, and
     * marks the record indicator red.
     */
    private void updateViewForRecording() {
        mRecordIv.setImageResource(R.drawable.ic_stop);
        mReRecordTv.setVisibility(View.GONE);
        mSaveTv.setVisibility(View.GONE);
        mRecordingSymbolLL.setVisibility(View.VISIBLE);
        mPlayingTimeTv.setVisibility(View.GONE);
        mPlayOrPauseIv.setEnabled(false);
        mPlayOrPauseIv.setImageResource(R.drawable.ic_waiting_recording);
        mCurrentPlayingTime = 0;
        mPlayingTimeTv.setText(StrTime.gettim((mCurrentPlayingTime) * 1000) + " |");
        mPlayRecordIv.setImageResource(R.drawable.ic_rec_selected);
        mPlayRecordTv.setTextColor(getResources().getColor(R.color.red));

        mEditorView.setVisibility(View.GONE);
        mDrawingWaveView.setVisibility(View.VISIBLE);

        mPlayOrPauseIv.setVisibility(View.GONE);
        mPlayOrPauseTv.setVisibility(View.GONE);
    }

    /**
     * Stopped state: shows save, re-record and preview, and swaps the live graph for the waveform
     * editor.
     */
    private void updateViewForStopRecord() {
        mRecordIv.setImageResource(R.drawable.ic_voice_record_continue);
        mReRecordTv.setVisibility(View.VISIBLE);
        mSaveTv.setVisibility(View.VISIBLE);
        mRecordingSymbolLL.setVisibility(View.GONE);
        mPlayingTimeTv.setVisibility(View.VISIBLE);
        mPlayOrPauseIv.setEnabled(true);
        mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);

        mDrawingWaveView.setVisibility(View.INVISIBLE);
        mEditorView.setVisibility(View.VISIBLE);

        mPlayOrPauseIv.setVisibility(View.VISIBLE);
        mPlayOrPauseTv.setVisibility(View.VISIBLE);
        mPlayOrPauseTv.setText(R.string.pre_hear);
    }

    /**
     * Enables or disables every child of the music group, so no track can be chosen during
     * preview.
     */
    private void setBgMusicRgEnable(boolean enable) {
        if (mBgMusicRg != null) {
            for (int i = 0; i < mBgMusicRg.getChildCount(); i++) {
                mBgMusicRg.getChildAt(i).setEnabled(enable);
            }
        }
    }

    /**
     * Maps types 1 to 8 to bg1 to bg8 and does nothing for 0. If MediaPlayer.create returns null,
     * the next call throws and is caught, and mBgMusicPlayer stays null.
     */
    private void playBgMusic() {
        if (mBgMusicType != 0) {
            if (mBgMusicType == 1) {
                mBgMusicResId = R.raw.bg1;
            } else if (mBgMusicType == 2) {
                mBgMusicResId = R.raw.bg2;
            } else if (mBgMusicType == 3) {
                mBgMusicResId = R.raw.bg3;
            } else if (mBgMusicType == 4) {
                mBgMusicResId = R.raw.bg4;
            } else if (mBgMusicType == 5) {
                mBgMusicResId = R.raw.bg5;
            } else if (mBgMusicType == 6) {
                mBgMusicResId = R.raw.bg6;
            } else if (mBgMusicType == 7) {
                mBgMusicResId = R.raw.bg7;
            } else if (mBgMusicType == 8) {
                mBgMusicResId = R.raw.bg8;
            }

            try {
                if (mBgMusicPlayer != null) {
                    // The old player is stopped if it is playing, then released. It is then
                    // replaced in either case.
                    if (mBgMusicPlayer.isPlaying()) {
                        mBgMusicPlayer.stop();
                    }
                    mBgMusicPlayer.release();
                }

                mBgMusicPlayer = MediaPlayer.create(mContext, mBgMusicResId);
                mBgMusicPlayer.setLooping(true);
                // Same 0.008 scaling as the slider listener, so a new track starts at the current
                // slider level.
                mBgMusicPlayer.setVolume(mSeekBar.getProgress() * 0.008f, mSeekBar.getProgress() * 0.008f);
                mBgMusicPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases both players, stops the recorder and the timers, restores the stream volume, clears
     * the keep-screen-on flag and unregisters the receiver.
     */
    @Override
    protected void onDestroy() {
        if (mBgMusicPlayer != null) {
            if (mBgMusicPlayer.isPlaying()) {
                mBgMusicPlayer.stop();
            }
            mBgMusicPlayer.release();
            mBgMusicPlayer = null;
        }

        if (mWaveTimer != null) {
            mWaveTimer.cancel();
            mWaveTimer = null;
        }
        if (voiceRecorder != null) {
            voiceRecorder.stopRecord();
        }

        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mWaveTimer != null) {
            mWaveTimer.cancel();
        }
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }

        restoreVolume();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mRecordBroadcastReceiver != null) {
            unregisterReceiver(mRecordBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * The back key goes through the same confirmation as the header back button.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * After any recording, leaving needs confirmation; before the first one it finishes at once.
     */
    private void back() {
        if (mHaveRecord1Voice) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.quit_during_record_tip));
            builder.setTitle("");
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            CustomDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * On the recorder error broadcast it shows a toast and closes the screen one second later.
     */
    private class RecordBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_AUDIO_RECORD_ERROR")) {
                Utilities.showShortToast(context, R.string.record_fail_tip);
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000L);
            }
        }
    }

    /**
     * The surface callbacks only log.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed");
    }

    /**
     * Callback that takes a position in milliseconds.
     */
    public interface PositionListener {
        void updatePosition(int positionMs);
    }
}
