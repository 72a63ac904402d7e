/*
 * Lets a user record a voice dubbing for each page of a picture book, scores each recording
 * against the page text, and submits all recordings together. Page image URLs and texts arrive in
 * the launching Intent as '|'-separated strings and become per-page lists read at
 * mCurrentPosition, while a reference recording list is fetched from the API for playback. A
 * record click counts down into startRecord; the stop click calls stopRecord, which hands the
 * saved file to the speech recognizer, whose final text goes to getDubbingScore, then showPoints
 * and mScoreList. Two background threads poll once a second and post to main-thread handlers to
 * move the recording and reference seek bars, sharing mTotalTime. Submitting opens the upload
 * screen, and a successful result there closes this one.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.ProgressStateView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennotra.kindergarten.audio.helper.HVoiceRecordHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DrawBooksDubbingActivity extends NewBaseActivity implements View.OnClickListener {
    /**
     * Index of the page being shown, recorded or played; the per-page lists (mTargetList,
     * mImageTextList, mTimeList, mScoreList, mOriginalList) are read at this index, and the
     * previous, next and tip clicks only move it within 0 to mTargetList.size() - 1.
     */
    private int mCurrentPosition = 0;
    /**
     * Rebuilt in startRecord as '/record_<page>.wav' for the current page, so the file name
     * depends only on the page index and recording the same page again reuses the same name; this
     * initial value is replaced before any recording is written.
     */
    private String RECORD_FILE_NAME = "/record_" + mCurrentPosition + ".amr";
    private static final String RECORD_DIR = "/61learn/draw_books";
    /**
     * Absolute path of the latest recording: startRecord sets it, analysisRecord gives it to the
     * recognizer as the input file, and updateListData copies it into the current page's dubbing
     * link.
     */
    private String mRecordPath;
    /**
     * One player serves both the preview of the user's recording and the reference playback;
     * playSound resets it before each use, one completion listener restores the controls for both,
     * and OriginProgerssThread polls it from a background thread through isPlayerPlaying.
     */
    private MediaPlayer mMediaPlayer;

    private ImageView mImageIv;
    private TextView mProgressTv;
    private TextView mRecordTv;
    private TextView mTimeTv;
    private ImageButton mPreviousIb;
    private ImageButton mNextIb;
    private LinearLayout mPrelistenerLL;
    private LinearLayout mRecordLL;
    private LinearLayout mNextLL;
    private LinearLayout mSubmitLL;
    private RelativeLayout mZanRL;
    private ImageView mZanIv;
    private ImageView mPlayRecordIv;
    private TextView mPlayRecordTv;
    private ImageView mSubmitIv;
    private TextView mSubmitTv;
    private TextView mStopTv;
    private ImageView mNextIv;
    private TextView mNextTv;
    private TextView mCountdownNumTv;
    private ProgressStateView mProStateView;
    private RelativeLayout mAnimationRL;
    private ImageView mPlayingIv;
    private RelativeLayout mSeekBarRL;
    private SeekBar mSeekBar;
    private LinearLayout mStopPrelistenLL;
    private LinearLayout mFinishTipLL;
    private TextView mFinishTipTv;
    private TextView mSubtitleTv;
    private Button mSubtitleBtn;
    // 原音示范(配音)
    private RelativeLayout mExampleRl;
    private TextView mExampleTitleTv;
    private ImageView mExamplePlayIv;
    private SeekBar mExampleSb;
    private TextView mExampleDurationTv;
    private TextView mExampleDateTv;

    private AnimationDrawable mAnimationDrawable;

    /**
     * Seconds counter of the current recording, incremented by the startRecord timer right after
     * each label update, so it runs one ahead of the shown time until the stop click decrements
     * it.
     */
    private int mRecordTotalTime = 0;
    /**
     * Pages recorded at least once; it grows only on the first stop for a page (mCanReRecord
     * false), so recording a page again does not count it twice.
     */
    private int mAlreadyRecordCount = 0;
    /**
     * Countdown value read by mCountHandler; countdown() sets it to 0, so the handler's first
     * message takes the start-recording branch.
     */
    private int mCount = 3;
    private Timer mRecordTimer;
    /**
     * True when the current page already has a dubbing link; updateSomeUI sets it, and it turns a
     * record click into the re-record confirmation and keeps mAlreadyRecordCount from growing.
     */
    private boolean mCanReRecord = false;
    private static final int RECORD_MAX_TIME = 120;
    private Context mContext;
    private ResultDrawBooksIndex.DrawBooksData.DrawBooks mBookItem;
    private String mBookNames;
    private String mImageUrls;
    private String mImageTexts;
    private int mMsgId;
    /**
     * Prefix of the cache key for fetched reference data; the book's original dubbing id is
     * appended, giving one cache entry per book.
     */
    private static final String CACHE_KEY = "cache_key_dubbing_image_sound_data_";

    private static final String TAG = "childedu.DrawBooksDubbingActivity";
    /**
     * One entry per non-empty image URL; an entry's dubbing link holds the local recording path
     * once that page is recorded, and the whole list goes to the upload screen.
     */
    private ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound> mTargetList;
    /**
     * Reference recordings from getData, replaced as a whole on success; playSound reads it at the
     * same index as mTargetList and treats a shorter or not yet loaded list as having no reference
     * for that page.
     */
    private ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound> mOriginalList;
    /**
     * Text per target page, an empty string where none was given; shown as the subtitle and used
     * as the expected text when scoring.
     */
    private List<String> mImageTextList;
    /**
     * Recorded seconds per page, summed into the total duration sent to the upload screen.
     */
    private List<Integer> mTimeList;

    private OriginProgerssThread mOriginProgerssThread;
    private ProgeressThread mProgressThread;

    private RecordBroadcastReceiver mRecordBroadcastReceiver;

    private Handler mCountHandler;
    /**
     * Score per page written by getDubbingScore; 0 means not scored, which changeBtnState shows as
     * the plain next icon.
     */
    private double[] mScoreList;
    private static final int REQUEST_CODE_UPLOAD = 1001;
    private final int RECORD_VOICE_TYPE = 2;
    private final int VOICE_SAMPLE_RATE = 24000;
    private HVoiceRecordHelper.IHVoiceRecorder mHVoiceRecorder;
    private EventManager asr;
    private EventListener asrListener;
    /**
     * Loop flag of both polling threads, cleared in onDestroy; volatile so the background threads
     * see the change and leave their loops after at most one more 1000 ms sleep.
     */
    volatile boolean isRunning = true;
    /**
     * True while the reference clip is the one playing; the reference seek bar handler ignores
     * updates while it is false, so previewing the user's own recording leaves that bar alone.
     */
    private boolean isOrigin = false;
    /**
     * Written by both polling threads: ProgeressThread sets 100 while the recording bar is
     * visible, OriginProgerssThread sets the player duration in milliseconds; both handlers divide
     * by it and return early while it is 0.
     */
    private int mTotalTime;
    private int mCurrentTime;
    /**
     * Ticks counted by ProgeressThread while the recording seek bar is visible, reset by
     * setSeekBarDefault; with mTotalTime at 100 each tick is one percent.
     */
    private int mRecordProgeress = 0;
    /**
     * Set when the recognizer delivers a final result so the exit event can tell whether anything
     * was recognized; cleared at every exit.
     */
    private boolean isRecognitionText = false;
    /**
     * Runs on the main thread; message 20 from ProgeressThread moves the recording seek bar.
     */
    private Handler mSeekBarUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20:
                    if (mTotalTime == 0) {
                        return;
                    }

                    // Example: after 37 ticks with mTotalTime 100, 37 * 100 / 100 gives progress
                    // 37.
                    int process = mRecordProgeress * 100 / mTotalTime;
                    mSeekBar.setProgress(process);
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Runs on the main thread; message 88 from OriginProgerssThread moves the reference seek bar
     * and its elapsed-time label.
     */
    private Handler mOriginSeekBarUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 88:
                    // Skips updates while the user's own recording is previewed and avoids
                    // dividing by a zero duration.
                    if (mTotalTime == 0 || !isOrigin) {
                        return;
                    }

                    // Example: position 15000 ms of a 60000 ms clip gives 15000 * 100 / 60000 =
                    // 25.
                    int process = mCurrentTime * 100 / mTotalTime;
                    mExampleSb.setProgress(process);
                    mExampleSb.setSecondaryProgress(process); //The secondary progress of this SeekBar.
                    mExampleDurationTv.setText(StrTime.gettim(mCurrentTime));
                    break;

                default:
                    break;
            }
        };
    };
    /**
     * Wraps isPlaying because OriginProgerssThread calls it from a background thread, where the
     * player may be in a state in which isPlaying throws; any exception is logged and reported as
     * not playing.
     */
    private boolean isPlayerPlaying(){
        boolean ret  = false ;
        try {
            ret =  mMediaPlayer.isPlaying();
        } catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_books_dubbing;
    }

    /**
     * Keeps the screen on for the whole session, reads the Intent, and builds views, lists,
     * listeners and the first data request only when image URLs were passed; otherwise none of
     * them are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        getIntentValues();
        if(!Util.isNullOrNil(mImageUrls)) {
            initView();
            addListener();
            getData(true);
        }

    }

    /**
     * Reads the book name, the '|'-separated image URLs and texts, the message id and the book
     * item; initView and getData dereference mBookItem, so this screen needs the 'item_1' extra.
     */
    private void getIntentValues(){
        mBookNames = getIntent().getStringExtra("key_name");
        mImageUrls = getIntent().getStringExtra("image_urls");
        mImageTexts = getIntent().getStringExtra("texts");
        mMsgId = getIntent().getIntExtra("msg_id", 0);
        mBookItem = (ResultDrawBooksIndex.DrawBooksData.DrawBooks) getIntent().getSerializableExtra("item_1");
        setHeaderTitle(Util.nullAsNil(mBookNames));
    }

    /**
     * Looks up every view, sizes the page image from the book's dimensions, builds the per-page
     * lists from the Intent strings, starts the polling threads, receiver and speech recognizer,
     * and leaves preview and next disabled until a page is recorded.
     */
    private void initView() {
        mImageIv = (ImageView) findViewById(R.id.draw_books_dubbing_iv);
        mProgressTv = (TextView) findViewById(R.id.draw_books_dubbing_progress_tv);
        mRecordTv = (TextView) findViewById(R.id.draw_books_dubbing_record_tv);
        mTimeTv = (TextView) findViewById(R.id.draw_books_dubbing_time_tv);
        mPreviousIb = (ImageButton) findViewById(R.id.draw_books_dubbing_previous_ib);
        mNextIb = (ImageButton) findViewById(R.id.draw_books_dubbing_next_ib);
        mPrelistenerLL = (LinearLayout) findViewById(R.id.draw_books_dubbing_prelistener_ll);
        mRecordLL = (LinearLayout) findViewById(R.id.draw_books_dubbing_record_ll);
        mNextLL = (LinearLayout) findViewById(R.id.draw_books_dubbing_next_ll);
        mSubmitLL = (LinearLayout) findViewById(R.id.draw_books_dubbing_submit_ll);
        mZanRL = (RelativeLayout) findViewById(R.id.draw_books_dubbing_zan_rl);
        mZanIv = (ImageView) findViewById(R.id.draw_books_dubbing_zan_iv);
        mPlayRecordIv = (ImageView) findViewById(R.id.draw_books_dubbing_prelistener_iv);
        mPlayRecordTv = (TextView) findViewById(R.id.draw_books_dubbing_prelistener_tv);
        mSubmitIv = (ImageView) findViewById(R.id.draw_books_dubbing_submit_iv);
        mSubmitTv = (TextView) findViewById(R.id.draw_books_dubbing_submit_tv);
        mNextIv = (ImageView) findViewById(R.id.draw_books_dubbing_next_iv);
        mNextTv = (TextView) findViewById(R.id.draw_books_dubbing_next_tv);
        mStopTv = (TextView) findViewById(R.id.draw_books_dubbing_stop_tv);
        mCountdownNumTv = (TextView) findViewById(R.id.draw_books_dubbing_countdown_num_tv);
        mProStateView = (ProgressStateView) findViewById(R.id.draw_books_dubbing_pro_state_wiew);
        mAnimationRL = (RelativeLayout) findViewById(R.id.draw_books_dubbing_animation_rl);
        mPlayingIv = (ImageView) findViewById(R.id.draw_books_dubbing_playing_animation_iv);
        mSeekBar = (SeekBar) findViewById(R.id.draw_books_dubbing_seekbar);
        mSeekBar.setEnabled(false); //设置为禁用
        mSeekBarRL = (RelativeLayout) findViewById(R.id.draw_books_dubbing_seekbar_rl);
        mStopPrelistenLL = (LinearLayout) findViewById(R.id.draw_books_dubbing_stop_prelisten_ll);
        mFinishTipLL = (LinearLayout) findViewById(R.id.draw_books_dubbing_tip_ll);
        mFinishTipTv = (TextView) findViewById(R.id.draw_books_dubbing_tip_tv);
        mFinishTipTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSubtitleTv = (TextView) findViewById(R.id.draw_books_dubbing_subtitle_tv);
        mSubtitleBtn = (Button) findViewById(R.id.draw_books_dubbing_subtitle_btn);
        // 原音示范(配音)
        mExampleRl = (RelativeLayout) findViewById(R.id.draw_books_dubbing_example_rl);
        mExampleTitleTv = (TextView) findViewById(R.id.draw_books_dubbing_example_title_tv);
        mExamplePlayIv = (ImageView) findViewById(R.id.draw_books_dubbing_example_play_iv);
        mExampleSb = (SeekBar) findViewById(R.id.draw_books_dubbing_example_sb);
        mExampleSb.setEnabled(false); //设置为禁用
        mExampleDurationTv = (TextView) findViewById(R.id.draw_books_dubbing_example_duration_tv);
        mExampleDateTv = (TextView) findViewById(R.id.draw_books_dubbing_example_date_tv);
        mExampleTitleTv.setText(mBookNames);

        // Sizes the image from the book's aspect ratio only when both dimensions are positive,
        // which also keeps the divisions below from dividing by zero.
        if (mBookItem.getWidth() > 0 && mBookItem.getHeight() > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageIv.getLayoutParams();
            WindowManager wm = getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            if (mBookItem.getWidth() > mBookItem.getHeight()) {
                // Landscape page: full screen width with scaled height, e.g. an 800x600 page on a
                // 1080 px wide screen gets 1080 * 600 / 800 = 810 px.
                params.width = width;
                params.height = width * mBookItem.getHeight() / mBookItem.getWidth();
            } else {
                // Portrait or square page: 60 percent of screen height with scaled width, e.g. a
                // 600x800 page on a 1920 px tall screen gets height 1152 and width 1152 * 600 /
                // 800 = 864.
                params.height = (int) (com.brilemex.child.sdk.Util.screenHeight(mContext) * 0.6);
                params.width = params.height * mBookItem.getWidth() / mBookItem.getHeight();
            }
            mImageIv.setLayoutParams(params);
        }
        mTimeList = new ArrayList<Integer>();
        mImageTextList = new ArrayList<String>();
        mMediaPlayer = new MediaPlayer();
        mTargetList = new ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound>();
        mOriginalList = new ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound>();
        // Splits on a literal '|'; an empty segment adds no page to mTargetList, but every segment
        // adds a 0 to mTimeList and a slot to mScoreList, so 'a||b' gives 2 pages, 3 time entries
        // and 3 score slots.
        String[] array = mImageUrls.split("\\|");
        mScoreList = new double[array.length];
        if (array != null && array.length != 0) {
            int size = array.length;
            for (int i = 0; i < size; i++) {
                String str = array[i];
                if (!Util.isNullOrNil(str)) {
                    ResultImageSoundData.ImageSoundData.ImageAndSound item = new ResultImageSoundData.ImageSoundData.ImageAndSound();
                    item.setImage_url(str);
                    mTargetList.add(item);
                    mImageTextList.add("");
                }
                mTimeList.add(0);
            }
        }

        // Texts are matched by position: the i-th segment becomes the i-th page's text, and absent
        // or empty segments leave that page's text empty.
        String[] textList = mImageTexts.split("\\|");
        if (textList != null && textList.length != 0) {
            for (int i = 0; i < mImageTextList.size(); i ++) {
                if (textList.length > i && !Util.isNullOrNil(textList[i])) {
                    mImageTextList.set(i, textList[i]);
                }
            }
        }
        // Starts at 0 recorded pages out of the page count; updateSomeUI rewrites this label after
        // later clicks.
        mProgressTv.setText("已录" + mAlreadyRecordCount + "/" + mTargetList.size()+ "页");
        mProStateView.setmMaxSize(mTargetList.size());
        displayImage();

        // Counts down once per second while mCount is above 1, then hides the number, shows the
        // timer and animation, and starts recording; countdown() posts the first message.
        mCountHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Example: with mCount 3 the messages show 2, then 1, then start recording a
                // second later; with the 0 that countdown() sets, the first message starts
                // recording at once.
                if (mCount - 1 > 0) {
                    mCount--;
                    mCountdownNumTv.setVisibility(View.VISIBLE);
                    mCountdownNumTv.setText(mCount + "");
                    mCountHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    mCountHandler.removeMessages(0);
                    mCountdownNumTv.setVisibility(View.GONE);
                    mTimeTv.setVisibility(View.VISIBLE);
                    mAnimationRL.setVisibility(View.VISIBLE);
                    startRecord();
                    startAnimation();
                }
            }
        };

        // 原音示范(配音)播放进度
        mProgressThread = new ProgeressThread();
        // Both polling threads start here and keep looping until onDestroy clears isRunning.
        mProgressThread.start();

        mOriginProgerssThread = new OriginProgerssThread();
        mOriginProgerssThread.start();

        // Listens for the recorder's error broadcast so a failed recording closes the screen;
        // onDestroy unregisters it.
        mRecordBroadcastReceiver = new RecordBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("childedu.action.ACTION_AUDIO_RECORD_ERROR");
        registerReceiver(mRecordBroadcastReceiver, filter);

        // 语音识别
        asr = EventManagerFactory.create(this, "asr");
        // The recognizer reports events by name; only a partial event carrying 'final_result' is
        // scored, and the exit event closes the loading dialog that stopRecord opened.
        asr.registerListener(asrListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                if ("asr.partial".equals(name)) {
                    // Partial events arrive repeatedly while recognition runs; this check keeps
                    // intermediate guesses from being scored, and the final event's 'best_result'
                    // becomes the recognized text.
                    if (params.contains("final_result")) {
                        JSONObject jo = JSON.parseObject(params);
                        String result = jo.getString("best_result");
                        Log.v(TAG, "百度语音，识别最终结果：" + result);
                        getDubbingScore(result);
                        isRecognitionText = true;
                    }
                } else if ("asr.end".equals(name)) {
                    Log.v(TAG, "百度语音识别结束");
                } else if ("asr.exit".equals(name)) {
                    Log.v(TAG, "百度语音识别终结，资源回收");
                    // An exit with no final result means nothing was recognized, so the user gets
                    // a toast and no score is shown.
                    if (!isRecognitionText) {
                        Toast.makeText(DrawBooksDubbingActivity.this, "抱歉，未识别到讲话!", Toast.LENGTH_SHORT).show();
                    }
                    isRecognitionText = false;
                    dismissLoadingProgress(); //关闭百度语音识别圈圈
                }
            }
        });

        // Fetches the speech service token on a worker thread only when the cache has none, and
        // caches it with the expiry passed here; getDubbingScore reads it back under the same key.
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                String asString = ApplicationHolder.getInstance().getACache().getAsString("baidu_auth_token");
                if (Util.isNullOrNil(asString)) {
                    asString = Utilities.getAuth();
                    ApplicationHolder.getInstance().getACache().put("baidu_auth_token", asString, 2505600);
                }
            }
        });

        // Preview and next start disabled because no page has a recording yet.
        changeBtnState(false);
    }

    /**
     * Loads the current page image asynchronously behind a loading indicator and sets the page
     * subtitle on success; the progress view is pointed at the page right away, before the image
     * arrives.
     */
    private void displayImage() {
        if (mTargetList == null || mTargetList.get(mCurrentPosition) == null) {
            return;
        }
        final ResultImageSoundData.ImageSoundData.ImageAndSound item = mTargetList.get(mCurrentPosition);
        if (item == null || Util.isNullOrNil(item.getImage_url())) {
            return;
        } else {
            ImageLoader.getInstance().loadImage(item.getImage_url(), Utilities.getOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    showLoadingProgress();
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    dismissLoadingProgress();
                    // A file-not-found cause means the image cannot load, so a toast is shown and
                    // the screen closes after 1500 ms; any other failure offers retry or exit.
                    if (failReason.getCause() instanceof FileNotFoundException) {
                        Utilities.showShortToast(mContext, R.string.image_except);
                        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                    } else {
                        showFailureDialog();
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    dismissLoadingProgress();
                    // Reads mCurrentPosition when loading completes, so the subtitle is the text
                    // of whichever page is current at that moment.
                    mSubtitleTv.setText(mImageTextList.get(mCurrentPosition));
                    mImageIv.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    dismissLoadingProgress();
                }
            });
            mProStateView.setmCurrentIndex(mCurrentPosition);
        }
    }

    /**
     * Non-cancelable dialog shown unless the activity is finishing; retry calls displayImage again
     * and exit closes the screen.
     */
    private void showFailureDialog() {
        if (!isFinishing()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(R.string.image_load_fail_tip);
            builder.setTitle("");

            builder.setPositiveButton(R.string.reload_data, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    displayImage();
                }
            });
            builder.setNegativeButton(R.string.exit_page, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            CustomDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Reloads the frame-animation drawable and starts it each time recording begins.
     */
    private void startAnimation() {
        mPlayingIv.setImageResource(R.drawable.dubbing_playing_animation);
        mAnimationDrawable = (AnimationDrawable) mPlayingIv.getDrawable();
        mAnimationDrawable.start();
    }

    /**
     * Stops the frames and puts back the static frame; it also works when no animation was
     * started, as happens when onDestroy calls it.
     */
    private void stopAnimation() {
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        if (mPlayingIv != null) {
            mPlayingIv.setImageResource(R.drawable.ic_dubbing_playing_4);
        }
    }

    /**
     * Uses external storage when it is mounted and the app's internal files directory otherwise,
     * creates the recording folder, then starts a recorder writing '/record_<page>.wav' and a
     * one-second timer for the elapsed-time label.
     */
    private void startRecord() {
        //sd卡是否存在
        File mFileDir;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String mPath = this.getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath, RECORD_DIR);
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            RECORD_FILE_NAME = ("/record_" + mCurrentPosition + ".wav");
            mRecordPath =  mFileDir.getAbsolutePath() + RECORD_FILE_NAME;
        } else {
            String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileDir = new File(mSdcardPath, RECORD_DIR);
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            RECORD_FILE_NAME = ("/record_" + mCurrentPosition + ".wav");
            mRecordPath =  mFileDir.getAbsolutePath() + RECORD_FILE_NAME;
        }

        Utilities.createNomediaFile(mFileDir.getAbsolutePath());
        try {
            // Each recording gets a fresh recorder built from RECORD_VOICE_TYPE and
            // VOICE_SAMPLE_RATE; stopRecord stops it and sets the field back to null.
            mHVoiceRecorder = HVoiceRecordHelper.createVoiceRecorder(RECORD_VOICE_TYPE);
            mHVoiceRecorder.initRecorder(mRecordPath, VOICE_SAMPLE_RATE);
            mHVoiceRecorder.startRecord();
            // Cancels any leftover timer so only one timer updates the label.
            if (mRecordTimer != null) {
                mRecordTimer.cancel();
                mRecordTimer = null;
            }
            mSeekBarRL.setVisibility(View.VISIBLE);
            mRecordTimer = new Timer();
            mTimeTv.setVisibility(View.VISIBLE);
            mRecordTotalTime = 0;
            // Fires at once and then every 1000 ms on the timer's thread; the update is posted to
            // the main thread because it touches a view. Example: the first tick shows the time
            // for 0 seconds and moves the counter to 1.
            mRecordTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MyHandlerThread.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mTimeTv.setText(StrTime.gettim(mRecordTotalTime * 1000));
                            mRecordTotalTime++;
                        }
                    });
                }
            }, 0, 1000);
        } catch (RuntimeException e) {
            // A runtime failure while starting the recorder shows a toast and closes the screen
            // after 1000 ms; other exceptions are only logged.
            e.printStackTrace();
            Utilities.showShortToast(mContext, R.string.record_fail_tip);
            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a recorder is active; otherwise stops it and the elapsed timer, then
     * starts scoring. onDestroy also calls it.
     */
    private void stopRecord() {
        if (mHVoiceRecorder != null) {
            mHVoiceRecorder.stopRecord();
            mHVoiceRecorder = null;
            if (mRecordTimer != null) {
                mRecordTimer.cancel();
                mRecordTimer = null;
            }

            // 百度语音识别
            MyHandlerThread.postToWorkerDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker 500 ms after stopping: shows the scoring dialog and sends
                    // the file to the recognizer; the dialog stays until the recognizer's exit
                    // event dismisses it.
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
     * Connects the page controls to onClick and installs one completion listener that handles the
     * end of both recording preview and reference playback.
     */
    private void addListener() {
        mFinishTipTv.setOnClickListener(this);
        mSubtitleBtn.setOnClickListener(this);
        findViewById(R.id.draw_books_dubbing_next_ib).setOnClickListener(this);
        findViewById(R.id.draw_books_dubbing_previous_ib).setOnClickListener(this);
        findViewById(R.id.draw_books_dubbing_record_ll).setOnClickListener(this);
        mSubmitLL.setOnClickListener(this);
        mPrelistenerLL.setOnClickListener(this);
        mNextLL.setOnClickListener(this);
        mStopTv.setOnClickListener(this);
        mStopPrelistenLL.setOnClickListener(this);

        // 原音示范(配音)播放
        mExamplePlayIv.setOnClickListener(this);


        // When either kind of playback ends, fills both seek bars, shows the full duration and
        // restores record, preview and navigation controls for the current page's position.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mSeekBar.setProgress(100);
                mExampleSb.setProgress(100);
                mExampleSb.setSecondaryProgress(100);
                mExampleDurationTv.setText(StrTime.gettim(mTotalTime));
                mPrelistenerLL.setVisibility(View.VISIBLE);
                mStopPrelistenLL.setVisibility(View.GONE);
                mRecordLL.setVisibility(View.VISIBLE);
                mExampleRl.setVisibility(View.VISIBLE); // 原音示范(配音)
                // Previous is hidden on the first page; on the last page next is swapped for
                // submit.
                if (mCurrentPosition == 0) {
                    mPreviousIb.setVisibility(View.GONE);
                } else {
                    mPreviousIb.setVisibility(View.VISIBLE);
                }
                if (mCurrentPosition == mTargetList.size() - 1 ) {
                    mNextIb.setVisibility(View.GONE);
                    mNextLL.setVisibility(View.GONE);
                    mSubmitLL.setVisibility(View.VISIBLE);
                } else {
                    mNextIb.setVisibility(View.VISIBLE);
                    mNextLL.setVisibility(View.VISIBLE);
                    mSubmitLL.setVisibility(View.GONE);
                }
                // Re-enables the record button that a reference play click disabled.
                mRecordLL.setEnabled(true);
                mRecordLL.setClickable(true);
            }
        });
        setHeaderLeftButton(0, R.drawable.ic_array_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * Loads the reference recordings for this book; onCreate passes true, so from there the
     * request always runs, and on success the list is stored in mOriginalList and the response
     * cached.
     */
    private void getData(boolean isForceRefresh) {
        ResultImageSoundData data = null;

        try {
            // A cache read error is logged and handled like a cache miss.
            data = (ResultImageSoundData) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mBookItem.getOriginal_dubbing_id());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data != null && data.getData() != null && data.getData().getList() != null && !isForceRefresh) {
            // 命中缓存
            Log.v(TAG, "get data hit cache");
        } else {
            Log.v(TAG, "get data from net");
            final int utype = Utilities.getUtypeInSchool(mContext);
            API.getDubbingImageSoundData(utype, mBookItem.getOriginal_dubbing_id(), new CallBack<ResultImageSoundData>() {
                @Override
                public void prepare(String link, AjaxParams params) {

                }

                @Override
                public void success(ResultImageSoundData t) {
                    if (t != null && t.getData() != null) {
                        // Replaces the list that playSound reads for reference audio; until this
                        // arrives, the reference play click returns without playing.
                        mOriginalList = (ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound>) t.getData().getList();

                        mExampleDateTv.setText(Utilities.formatTimeStampUtilDay(t.getData().getDubbing_info().getAdd_time()));
                        Log.i(TAG, "getDubbingImageSoundData success");
                        // Caches the whole response under this book's key with the expiry value
                        // passed here.
                        ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mBookItem.getOriginal_dubbing_id(), t, 180);
                    } else {
                        Log.v(TAG, "getDubbingImageSoundData success, but data null");
                    }
                }

                @Override
                public void failure(int errorNo, AppException e) {
                    Log.e(TAG, "getDubbingImageSoundData failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                    // A failed request shows the same retry-or-exit dialog as a failed image load.
                    showFailureDialog();
                }

                @Override
                public void end() {

                }
            });
        }
    }

    /**
     * Resets both seek bars and the recording tick counter; called whenever the page changes or a
     * new recording starts.
     */
    private  void setSeekBarDefault(){
        mSeekBar.setProgress(0);
        mRecordProgeress = 0;
        //原音示范(配音)进度条
        mExampleSb.setProgress(0);
        mExampleSb.setSecondaryProgress(0);
        mExampleDurationTv.setText("00:00");
    }

    /**
     * true enables preview and next and picks the next icon from the page's score; false greys
     * both out. Scores fall in bands below 60, 60 to under 80, 80 to under 90 and 90 or more, each
     * with its own icon.
     */
    private void changeBtnState(boolean is) {
        if (is) {
            mPrelistenerLL.setClickable(true);
            mPrelistenerLL.setEnabled(true);
            mPlayRecordIv.setBackgroundResource(R.drawable.ic_dubbing_play);
            mPlayRecordTv.setTextColor(getResources().getColor(R.color.mediumblue));
            mNextLL.setClickable(true);
            mNextLL.setEnabled(true);
            double score = mScoreList[mCurrentPosition];
            // Exactly 0 counts as not scored and keeps the plain next icon; e.g. 85 lands in the
            // 80 to under 90 band.
            if (score != 0) {
                if (score >= 0 && score < 60) {
                    mNextIv.setBackgroundResource(R.drawable.ic_very_shit_iv);
                } else if (score >= 60 && score < 80) {
                    mNextIv.setBackgroundResource(R.drawable.ic_shit_iv);
                } else if (score >= 80 && score < 90) {
                    mNextIv.setBackgroundResource(R.drawable.ic_normal_iv);
                } else if (score >= 90) {
                    mNextIv.setBackgroundResource(R.drawable.ic_good_iv);
                }
                // On the last page the submit button carries the score icon too, since next is
                // hidden there.
                if (mCurrentPosition == (mTargetList.size() - 1)) {
                    if (score >= 0 && score < 60) {
                        mSubmitIv.setBackgroundResource(R.drawable.ic_very_shit_iv);
                    } else if (score >= 60 && score < 80) {
                        mSubmitIv.setBackgroundResource(R.drawable.ic_shit_iv);
                    } else if (score >= 80 && score < 90) {
                        mSubmitIv.setBackgroundResource(R.drawable.ic_normal_iv);
                    } else if (score >= 90) {
                        mSubmitIv.setBackgroundResource(R.drawable.ic_good_iv);
                    }
                }
            } else {
                mNextIv.setBackgroundResource(R.drawable.ic_dubbing_next_able);
            }
            mNextTv.setTextColor(getResources().getColor(R.color.mediumblue));
        } else {
            mPrelistenerLL.setClickable(false);
            mPrelistenerLL.setEnabled(false);
            mPlayRecordIv.setBackgroundResource(R.drawable.ic_dubbing_play_disable);
            mPlayRecordTv.setTextColor(getResources().getColor(R.color.gray));
            mNextLL.setClickable(false);
            mNextLL.setEnabled(false);
            mNextIv.setBackgroundResource(R.drawable.ic_dubbing_next_disable);
            mNextTv.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Dispatches clicks by view id: previous, next, record, stop, preview, submit, stop-preview,
     * the finish tip, the subtitle toggle and reference play.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.draw_books_dubbing_previous_ib) {
            mFinishTipLL.setVisibility(View.GONE);
            mNextIb.setVisibility(View.VISIBLE);
            // Moves back only when not on the first page; the seek bars are reset and updateSomeUI
            // refreshes the controls either way.
            if (mCurrentPosition > 0) {
                mCurrentPosition--;
                displayImage();
                if (mCurrentPosition == 0) {
                    mPreviousIb.setVisibility(View.GONE);
                } else {
                    mPreviousIb.setVisibility(View.VISIBLE);
                }

            }
            //进度条设置为0
            setSeekBarDefault();

            updateSomeUI();
        } else if (v.getId() == R.id.draw_books_dubbing_next_ib || v.getId() == R.id.draw_books_dubbing_next_ll) {
            mFinishTipLL.setVisibility(View.GONE);
            mPreviousIb.setVisibility(View.VISIBLE);
            // The next arrow and the next button share this branch; on the last page the position
            // stays put.
            if (mCurrentPosition < mTargetList.size() - 1) {
                mCurrentPosition++;
                displayImage();
                if (mCurrentPosition == mTargetList.size() - 1) {
                    mNextIb.setVisibility(View.GONE);
                } else {
                    mNextIb.setVisibility(View.VISIBLE);
                }
            }
            setSeekBarDefault();
            updateSomeUI();
        } else if (v.getId() == R.id.draw_books_dubbing_record_ll) {
            // A page that already has a recording asks for confirmation before recording over it.
            if (mCanReRecord) {
                showTipDialog();
            } else {
                // Starts the countdown and hides navigation, preview, record, submit, next and the
                // reference panel while the recording seek bar is shown.
                countdown();
                setSeekBarDefault();
                mFinishTipLL.setVisibility(View.GONE);
                mPreviousIb.setVisibility(View.GONE);
                mNextIb.setVisibility(View.GONE);
                mPrelistenerLL.setVisibility(View.INVISIBLE);
                mRecordLL.setVisibility(View.INVISIBLE);
                mSubmitLL.setVisibility(View.INVISIBLE);
                mNextLL.setVisibility(View.INVISIBLE);
                mSeekBarRL.setVisibility(View.VISIBLE);
                mExampleRl.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.draw_books_dubbing_stop_tv) {
            if (mCurrentPosition != mTargetList.size() - 1) {
                mFinishTipLL.setVisibility(View.GONE);
            } else {
                mFinishTipLL.setVisibility(View.GONE);
            }
            // Counts the page only on its first recording, and enables submit once any page has
            // been recorded.
            if (!mCanReRecord) {
                mAlreadyRecordCount++;
                if (mAlreadyRecordCount >= 1) {
                    mSubmitTv.setTextColor(mContext.getResources().getColor(R.color.mediumblue));
                    mSubmitIv.setBackgroundResource(R.drawable.ic_dubbing_save);
                    mSubmitLL.setEnabled(true);
                }
            }
            mSeekBarRL.setVisibility(View.INVISIBLE);
            showPreviousNextIbs();
            stopAnimation();
            // Takes back the increment made after the last label update, so the stored seconds
            // match the last shown time; e.g. a label showing 5 s leaves the counter at 6, stored
            // as 5.
            mRecordTotalTime--;
            mTimeList.set(mCurrentPosition, mRecordTotalTime);
            mAnimationRL.setVisibility(View.INVISIBLE);
            mTimeTv.setVisibility(View.INVISIBLE);
            mNextLL.setVisibility(View.VISIBLE);
            mExampleRl.setVisibility(View.VISIBLE); // 原音示范(配音)
            stopRecord();
            // Stores mRecordPath as the current page's link before updateSomeUI runs, so the page
            // is treated as recorded and the button reads re-record.
            updateListData(false);
            mProStateView.setSelected(mCurrentPosition);
            updateSomeUI();
            // Runs after updateSomeUI and picks the next icon from any score already stored for
            // this page.
            changeBtnState(true);
        } else if (v.getId() == R.id.draw_books_dubbing_prelistener_ll) {
            mPrelistenerLL.setVisibility(View.GONE);
            mStopPrelistenLL.setVisibility(View.VISIBLE);
            mRecordLL.setVisibility(View.INVISIBLE);
            mSubmitLL.setVisibility(View.INVISIBLE);
            mPreviousIb.setVisibility(View.GONE);
            mNextIb.setVisibility(View.GONE);
            mExampleRl.setVisibility(View.GONE);
            // Previews the user's recording; isOrigin is false so the reference bar handler stays
            // idle.
            playSound(false);
            isOrigin = false;
        } else if (v.getId() == R.id.draw_books_dubbing_submit_ll) {
            // Adds up the stored seconds of all entries, 0 for pages never recorded, and passes
            // the pages with their local links to the upload screen; onActivityResult handles its
            // answer.
            int totalTime = 0;
            for (int i = 0; i < mTimeList.size(); i++) {
                totalTime += mTimeList.get(i);
            }
            Intent intent = new Intent(mContext, DrawBooksDubbingUploadActivity.class);
            intent.putExtra("msg_id", mMsgId);
            intent.putExtra("item", mTargetList);
            intent.putExtra("time", totalTime);
            intent.putExtra("key_typeid", 33);
            startActivityForResult(intent, REQUEST_CODE_UPLOAD);
        } else if (v.getId() == R.id.draw_books_dubbing_stop_prelisten_ll) {
            mPrelistenerLL.setVisibility(View.VISIBLE);
            mStopPrelistenLL.setVisibility(View.GONE);
            mRecordLL.setVisibility(View.VISIBLE);
            mSubmitLL.setVisibility(View.VISIBLE);
            if (mCurrentPosition == 0) {
                mPreviousIb.setVisibility(View.GONE);
            } else {
                mPreviousIb.setVisibility(View.VISIBLE);
            }
            if (mCurrentPosition == mTargetList.size() - 1 ) {
                mNextIb.setVisibility(View.GONE);
            } else {
                mNextIb.setVisibility(View.VISIBLE);
            }
            // Stops the preview and fills the recording bar by hand, since stopping does not
            // trigger the completion listener.
            stopPlay();
            mSeekBar.setProgress(100);
        } else if (v.getId() == R.id.draw_books_dubbing_tip_tv) {
            mFinishTipLL.setVisibility(View.GONE);
            mPreviousIb.setVisibility(View.VISIBLE);
            // Same as the next arrow: advances unless on the last page, then resets the bars and
            // refreshes the controls.
            if (mCurrentPosition < mTargetList.size() - 1) {
                mCurrentPosition++;
                displayImage();
                if (mCurrentPosition == mTargetList.size() - 1) {
                    mNextIb.setVisibility(View.GONE);
                } else {
                    mNextIb.setVisibility(View.VISIBLE);
                }
            }
            setSeekBarDefault();
            updateSomeUI();
        } else if (v.getId() == R.id.draw_books_dubbing_subtitle_btn) {
            // Toggles the subtitle and, when showing it, warns if the current page has no text.
            if (mSubtitleTv.getVisibility() == View.GONE) {
                mSubtitleTv.setVisibility(View.VISIBLE);
                mSubtitleBtn.setTextColor(getResources().getColor(R.color.mediumblue));
                if (Util.isNullOrNil(mSubtitleTv.getText().toString())) {
                    Utilities.showShortToast(mContext, "该页绘本暂无字幕");
                }
            } else {
                mSubtitleTv.setVisibility(View.GONE);
                mSubtitleBtn.setTextColor(getResources().getColor(R.color.gray));
            }
        } else if (v.getId() == R.id.draw_books_dubbing_example_play_iv){
            // Plays the reference for this page and disables the record button until the
            // completion listener enables it again.
            playSound(true);
            isOrigin = true;
            mRecordLL.setEnabled(false);
            mRecordLL.setClickable(false);
        }
    }

    /**
     * Shows both arrows, then hides previous on the first page and next on the last; a single-page
     * book hides both.
     */
    private void showPreviousNextIbs() {
        mPreviousIb.setVisibility(View.VISIBLE);
        mNextIb.setVisibility(View.VISIBLE);
        if (mCurrentPosition == 0) {
            mPreviousIb.setVisibility(View.GONE);
        }
        if (mCurrentPosition == mTargetList.size() - 1) {
            mNextIb.setVisibility(View.GONE);
        }
    }

    /**
     * Confirming re-record runs the same steps as a first record click, except the next button
     * becomes GONE instead of INVISIBLE; cancel only closes the dialog.
     */
    private void showTipDialog() {
        if (!isFinishing()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(R.string.rerecord_this_page_tip);
            builder.setTitle("");

            builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    countdown();
                    setSeekBarDefault();
                    mFinishTipLL.setVisibility(View.GONE);
                    mPreviousIb.setVisibility(View.GONE);
                    mNextIb.setVisibility(View.GONE);
                    mPrelistenerLL.setVisibility(View.INVISIBLE);
                    mRecordLL.setVisibility(View.INVISIBLE);
                    mSubmitLL.setVisibility(View.INVISIBLE);
                    mNextLL.setVisibility(View.GONE);
                    mSeekBarRL.setVisibility(View.VISIBLE);
                    mExampleRl.setVisibility(View.GONE);
                }
            });
            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            CustomDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void deleteRecordFile() {
        if (!Util.isNullOrNil(mTargetList.get(mCurrentPosition).getDubbing_link())) {
            File file = new File(mTargetList.get(mCurrentPosition).getDubbing_link());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Sets or clears the current page's dubbing link; does nothing for an empty list, an
     * out-of-range position, a null entry, or before any recording has set mRecordPath.
     */
    private void updateListData(boolean isDelete) {
        if (mTargetList == null || mTargetList.size() == 0) {
            return;
        }
        if (mCurrentPosition >= mTargetList.size() || mCurrentPosition < 0) {
            return;
        }
        ResultImageSoundData.ImageSoundData.ImageAndSound item = mTargetList.get(mCurrentPosition);
        if (item != null && !Util.isNullOrNil(mRecordPath)) {
            if (isDelete) {
                item.setDubbing_link("");
            } else {
                item.setDubbing_link(mRecordPath);
            }
        }
    }

    /**
     * Removes the pending countdown message first so no queued message starts a recorder, then
     * stops recording, playback and animation, ends the polling loops, releases the player, and
     * detaches the recognizer and the receiver.
     */
    @Override
    protected void onDestroy() {
        if (mCountHandler != null) {
            mCountHandler.removeMessages(0);
        }
        stopRecord();
        stopPlay();
        stopAnimation();
        // Ends both polling loops at their next check of the flag.
        isRunning = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (asr != null) {
            // Cancels any recognition still running before the listener is removed.
            asr.send("asr.cancel", "{}", null, 0, 0);
            asr.unregisterListener(asrListener);
        }
        if (mRecordBroadcastReceiver != null) {
            unregisterReceiver(mRecordBroadcastReceiver);
        }
        super.onDestroy();
    }


    /**
     * Refreshes the count label and the controls for the current page: an unrecorded page offers
     * record with preview and next disabled, a recorded page offers re-record with them enabled,
     * and the last page shows submit instead of next.
     */
    private void updateSomeUI() {
        if (mTargetList == null || mTargetList.size() == 0) {
            return;
        }
        if (mCurrentPosition >= mTargetList.size() || mCurrentPosition < 0) {
            return;
        }
        ResultImageSoundData.ImageSoundData.ImageAndSound item = mTargetList.get(mCurrentPosition);
        if (item == null) {
            return;
        }
        mProgressTv.setText("已录 " + mAlreadyRecordCount + "/" + mTargetList.size() + "页");
        mRecordLL.setVisibility(View.VISIBLE);
        if (Util.isNullOrNil(item.getDubbing_link())) {
            mCanReRecord = false;
            mRecordTv.setText(R.string.click_and_record);
            mPrelistenerLL.setVisibility(View.VISIBLE);
            changeBtnState(false);
        } else {
            mCanReRecord = true;
            mRecordTv.setText(R.string.rerecord);
            mPrelistenerLL.setVisibility(View.VISIBLE);
            changeBtnState(true);
        }
        if (mCurrentPosition == mTargetList.size() - 1 ) {
            mSubmitLL.setVisibility(View.VISIBLE);
            mNextLL.setVisibility(View.GONE);
        } else {
            mSubmitLL.setVisibility(View.GONE);
            mNextLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays the reference clip when isOrigin is true, otherwise the user's recording for the
     * current page, returning without playing when the chosen link is empty; preparing is
     * synchronous on the calling thread.
     */
    private void playSound(boolean isOrigin) {
        if (mTargetList == null || mTargetList.size() == 0) {
            return;
        }
        if (mCurrentPosition >= mTargetList.size() || mCurrentPosition < 0) {
            return;
        }
        ResultImageSoundData.ImageSoundData.ImageAndSound item = mTargetList.get(mCurrentPosition); //录音
        // 原音列表可能尚未加载或较短
        ResultImageSoundData.ImageSoundData.ImageAndSound originItem = mOriginalList != null && mCurrentPosition < mOriginalList.size()
                ? mOriginalList.get(mCurrentPosition) : null; //原音
        if (isOrigin) {
            if (originItem == null || Util.isNullOrNil(originItem.getDubbing_link())) {
                return;
            }
        } else {
            if (item == null || Util.isNullOrNil(item.getDubbing_link())) {
                return;
            }
        }

        try {
            // Reset clears the previous source so a new one can be set whatever state playback
            // left the player in.
            mMediaPlayer.reset();
            if (isOrigin) {
                mMediaPlayer.setDataSource(originItem.getDubbing_link());
            } else {
                mMediaPlayer.setDataSource(item.getDubbing_link());
            }
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            // An I/O error on the source shows a toast and closes the screen after 1000 ms; any
            // other failure only shows a toast.
            e.printStackTrace();
            Utilities.showShortToast(mContext, R.string.play_record_fail_tip);
            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.showShortToast(mContext, R.string.play_fail);
        }
    }

    /**
     * Stops only while playing; playSound resets the player before the next use.
     */
    private void stopPlay() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    /**
     * True when no page has a recording yet; returns false for a null or empty list, so back()
     * then asks for confirmation.
     */
    private boolean isSoundListEmpty() {
        if (mTargetList == null || mTargetList.size() == 0) {
            return false;
        }
        boolean isEmpty = true;
        for (int i = 0; i < mTargetList.size(); i++) {
            ResultImageSoundData.ImageSoundData.ImageAndSound item = mTargetList.get(i);
            if (item != null && !Util.isNullOrNil(item.getDubbing_link())) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Leaves at once when nothing is recorded; otherwise asks in a non-cancelable dialog that
     * warns about recordings not yet submitted.
     */
    private void back() {
        if (isSoundListEmpty()) {
            finish();
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage("页面尚有录音文件未提交，确定要退出吗？");
            builder.setTitle("");
            builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            CustomDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Sets the counter to 0 and posts with no delay, so mCountHandler starts recording without
     * showing a number.
     */
    private void countdown() {
        mCount = 0;
        mCountdownNumTv.setVisibility(View.GONE);
        mCountdownNumTv.setText(mCount + "");
        mCountHandler.sendEmptyMessageDelayed(0, 0);
    }

    /**
     * Shows the score icon in an overlay, waits 1500 ms, shrinks it to 30 percent over 1500 ms
     * toward a point 70 percent across and 40 percent down the parent, then hides the overlay and
     * copies the icon onto next, and onto submit on the last page.
     */
    private void showPoints(final double score) {
        if (score >= 0 && score < 60) {
            mZanIv.setBackgroundResource(R.drawable.ic_very_shit_iv);
        } else if (score >= 60 && score < 80) {
            mZanIv.setBackgroundResource(R.drawable.ic_shit_iv);
        } else if (score >= 80 && score < 90) {
            mZanIv.setBackgroundResource(R.drawable.ic_normal_iv);
        } else if (score >= 90) {
            mZanIv.setBackgroundResource(R.drawable.ic_good_iv);
        }
        mZanRL.setVisibility(View.VISIBLE);
        final ScaleAnimation animation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f, Animation.RELATIVE_TO_PARENT, 0.7f, Animation.RELATIVE_TO_PARENT, 0.4f);
        animation.setDuration(1500);
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                mZanIv.startAnimation(animation);
            }
        }, 1500);
        // The listener is attached here, before the delayed start 1500 ms later begins the
        // animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mZanRL.setVisibility(View.GONE);
                if (score >= 0 && score < 60) {
                    mNextIv.setBackgroundResource(R.drawable.ic_very_shit_iv);
                } else if (score >= 60 && score < 80) {
                    mNextIv.setBackgroundResource(R.drawable.ic_shit_iv);
                } else if (score >= 80 && score < 90) {
                    mNextIv.setBackgroundResource(R.drawable.ic_normal_iv);
                } else if (score >= 90) {
                    mNextIv.setBackgroundResource(R.drawable.ic_good_iv);
                }
                // Reads mCurrentPosition at animation end, so the page current at that moment
                // decides whether submit gets the icon.
                if (mCurrentPosition == (mTargetList.size() - 1)) {
                    if (score >= 0 && score < 60) {
                        mSubmitIv.setBackgroundResource(R.drawable.ic_very_shit_iv);
                    } else if (score >= 60 && score < 80) {
                        mSubmitIv.setBackgroundResource(R.drawable.ic_shit_iv);
                    } else if (score >= 80 && score < 90) {
                        mSubmitIv.setBackgroundResource(R.drawable.ic_normal_iv);
                    } else if (score >= 90) {
                        mSubmitIv.setBackgroundResource(R.drawable.ic_good_iv);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reacts to the recorder error action registered in initView with a toast and closes the
     * screen after 1000 ms.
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
                }, 1000);
            }
        }
    }

    // 录音进度条定时器
    private class ProgeressThread extends Thread {
        @Override
        public void run() {
            // Ticks once per second while the recording seek bar is visible, from the record click
            // until the stop click; the bar update is posted to the main-thread handler because
            // views cannot be touched from this thread.
            while (isRunning) {
                if (mSeekBarRL.getVisibility() == View.VISIBLE) {
                    // Fixes the scale at 100 ticks so the bar fills after 100 seconds of
                    // recording; OriginProgerssThread writes the same field while the player runs.
                    mTotalTime = 100;
                    mRecordProgeress ++;
                    mSeekBarUpdateHandler.sendEmptyMessage(20);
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
     * Once per second while the player is playing, copies its duration and position into the
     * shared fields and asks the main thread to redraw the reference bar.
     */
    private class OriginProgerssThread extends Thread {
        @Override
        public void run() {
            while (isRunning) {
                if (isPlayerPlaying()) {
                    mTotalTime = mMediaPlayer.getDuration();
                    mCurrentTime = mMediaPlayer.getCurrentPosition();
                    mOriginSeekBarUpdateHandler.sendEmptyMessage(88);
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
     * Starts recognition on the saved recording file given by 'infile', with volume callbacks
     * turned off; results come back through the listener registered in initView.
     */
    private void analysisRecord() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        String event = "asr.start";

        // 识别录音文件
        params.put("accept-audio-volume", false);
        params.put("infile", mRecordPath);

        String json = new JSONObject(params).toString();

        asr.send(event, json, null, 0, 0);
    }

    /**
     * Strips whitespace from the page text, marks right and wrong words in the subtitle, sends the
     * expected and recognized text with the cached token to the scoring API, and scales the
     * returned score before showing it.
     */
    private void getDubbingScore(final String str) {
        final String token = ApplicationHolder.getInstance().getACache().getAsString("baidu_auth_token");
        final String text1 = mImageTextList.get(mCurrentPosition);
        String oring = "";
        if(text1 != null) {
            // The pattern also matches empty runs, so replaceAll removes every space, tab and line
            // break; e.g. 'a b\nc' becomes 'abc'.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            oring = p.matcher(text1).replaceAll("");
        }
        // Supplies the marked-up subtitle text and the negative points that reduce the final
        // score.
        final BaiDuAIBean bean = Utilities.identifyWrongRight(text1, str);
        mSubtitleTv.setText(bean.getStr());
        float tempPercent = 1;
        // Lowers the score when less text is recognized than expected: 20 expected and 15
        // recognized characters give 15 / 20 = 0.75, while as many or more keeps 1.
        if (oring.length() > str.length()) {
            tempPercent = (float) str.length() / oring.length();
        }
        final float finalTempPercent = tempPercent;
        API.getDubbingScore(oring, str, token, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.v(TAG, "getDubbingScore success result is " + s);
                JSONObject jsonObject = JSON.parseObject(s);
                double score = jsonObject.getDouble("score") * 100;
                // Example: an API score of 0.8 becomes 80, then 0.75 * 80 * (1 - 0.1) = 54 with
                // 0.1 negative points, which falls in the band below 60.
                score = finalTempPercent * score * (1.0f - bean.getNegativePoints());
                showPoints(score);
                // Stored at the page current when the response arrives, so changeBtnState can
                // redraw the icon when the user comes back to that page.
                mScoreList[mCurrentPosition] = score;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.e(TAG, "getDubbingScore failure");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful upload passes OK on to this screen's caller and closes it; any other result
        // leaves the user here to keep recording.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_UPLOAD) {
                if (data != null) {
                    setResult(RESULT_OK, new Intent());
                }
                finish();
            }
        }
    }

}
