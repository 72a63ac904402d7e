/*
 * Plays one shared video message passed in the intent extra "item" by streaming its video link
 * into a SurfaceView through a single MediaPlayer, with a bottom panel to share, save or collect
 * it. Playback moves between three states kept in mStatus (unplayed, playing, paused). Clicks, the
 * player's prepared, completion and error listeners, and the lifecycle callbacks all drive these
 * states. A background polling thread, and after a local download also a Timer, push the position
 * into the seek bar and time text on the main thread. A worker-thread API call fetches a separate
 * download link into mUrl, which sharing, saving and the local-file checks rely on. Saving goes
 * through a download manager whose broadcasts the inner receiver turns into progress, a
 * media-store entry and either a toast or local playback.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.download.SmallVideoDownloadManager;
import com.brilemex.child.entity.ResultDownloadInfo;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.CustomCircleLoadingView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

/**
 * Implements the surface callback to attach the player once the surface exists, plus one click
 * handler and one long-click handler that switch on view id for every clickable view.
 */
public class VideoPlayActivity extends NewBaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "childedu.VideoPlayActivity";

    private Context mContext;
    /**
     * Download link from the API call; it stays null until that call succeeds, and while it is
     * empty sharing falls back to a built link and saving asks the user to retry.
     */
    private String mUrl;


    private DownloadReceiver mDownloadReceiver;
    /**
     * The message being shown, read from the intent in initView; most methods guard it against
     * null, but initView dereferences it for reporting, so the extra must be present when the
     * activity opens.
     */
    private ResultSchoolShareMsg.SchoolShareMessage item;

    private TextView mTimeTv;
    private TextView mTotalTimeTv;
    private SeekBar mSeekBar;

    private CustomCircleLoadingView mPlayView;
    private CustomCircleLoadingView mPlayOrPauseView;

    private MediaPlayer mPlayer;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    private RelativeLayout mSeekBarRL;
    private RelativeLayout mPlayRL;
    private RelativeLayout mTotalRL;

    private RelativeLayout mBottomRL;
    private ImageView mPlayOrPauseIv;
    private ImageView mThumbIv;
    private ImageView mLoadingIv;

    /**
     * Seek bar progress at the last user seek; a drag must move at least 5 steps away from it
     * before a new seek happens, and the polling updates do not change it.
     */
    private int mSeekBarProgress;

    private boolean mIsFirstResume = true;

    /**
     * Set in onPause to whether the video was playing at that moment, so onRestart resumes only a
     * pause the lifecycle caused, not one the user chose.
     */
    private boolean mPausedByLifecycle = false;

    /**
     * True after onCompletion; a later user drag then prepares the stream again from the start
     * instead of seeking.
     */
    private boolean mIsVideoComplete = false;

    private Timer mTimer;

    private final static int PLAYER_STATUS_UNPLAY = 1;
    private final static int PLAYER_STATUS_PLAYING = 2;
    private final static int PLAYER_STATUS_PAUSE = 3;

    /**
     * One of the three PLAYER_STATUS values; pausing acts only from PLAYING, resuming only from
     * PAUSE, and the play controls start a fresh prepare only from UNPLAY.
     */
    private int mStatus = PLAYER_STATUS_UNPLAY;

    /**
     * Last position in milliseconds read by the polling thread; the posted main-thread runnable
     * compares it with the previous reading to tell progress from a stall.
     */
    private int mCurrentTime;// 当前时间
    /**
     * Polling loop flag; volatile because onDestroy clears it on the main thread while
     * ProgeressThread reads it on its own thread.
     */
    private volatile boolean mIsRunnable = true;

    /**
     * Playback errors since the last successful prepare; onPrepared resets it to 0 and onError
     * retries only while it is at most 1.
     */
    private int mTryCount = 0;


    @Override
    protected int getContainerLayout() {
        return R.layout.activity_video_play;
    }

    /**
     * Sets the translucent background and header, stops any music through Utilities, then builds
     * views, wires listeners and fetches the download link in that order: initView reads item and
     * creates the player, which addListener and getVideoDownLink both need.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        findViewById(R.id.base_ancestor_rl).setBackgroundColor(
                getResources().getColor(R.color.black_translucent));
        setHeaderTitle("视频播放");
        setHeaderRightButton("更多",this);
        setHeaderRightButtonVisibility(View.VISIBLE);

        Utilities.stopPlayMusic(mContext);

        initView();
        addListener();
        getVideoDownLink(item);
    }

    /**
     * Reads the message, sizes the play area, creates the MediaPlayer and surface callback,
     * registers the download receiver and reports the open, then starts the polling thread and
     * posts the first prepare so playback begins without a tap.
     */
    private void initView() {
        // Read first, since the reporting call below and the later link fetch both use it.
        item = (ResultSchoolShareMsg.SchoolShareMessage) getIntent().getSerializableExtra("item");

        mSeekBarRL = (RelativeLayout) findViewById(R.id.video_play_seekbar_rl);
        mTotalTimeTv = (TextView) findViewById(R.id.video_play_total_time_tv);
        mTimeTv = (TextView) findViewById(R.id.video_play_time_tv);
        mSeekBar = (SeekBar) findViewById(R.id.video_play_seekbar);
        mPlayView = (CustomCircleLoadingView) findViewById(R.id.video_play_play_view);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_play_surfaceview);

        mThumbIv = (ImageView) findViewById(R.id.video_play_thumb_iv);

        mPlayRL = (RelativeLayout) findViewById(R.id.video_play_rl);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayRL
                .getLayoutParams();
        params.width = Util.screenWidth(mContext);
        // The play area takes the full screen width with a 3:4 width-to-height shape: a 1080-pixel
        // width gives a 1440-pixel height.
        params.height = params.width * 4 / 3;
        mPlayRL.setLayoutParams(params);

        mTotalRL = (RelativeLayout) findViewById(R.id.video_play_total_rl);

        mBottomRL = (RelativeLayout) findViewById(R.id.video_play_bottom_rl);

        // Created here, before the surface callback is added, so surfaceCreated normally finds a
        // player to attach the display to.
        mPlayer = new MediaPlayer();
        mSurfaceView.setZOrderOnTop(false);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Listens for the four download actions for the activity's whole life; onDestroy
        // unregisters it.
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("childedu.action.ACTION_DOWNLOAD_START");
        filter.addAction("childedu.action.ACTION_DOWNLOAD_UPDATE");
        filter.addAction("childedu.action.ACTION_DOWNLOAD_FINISH");
        filter.addAction("childedu.action.ACTION_NETWORK_ERROR");
        registerReceiver(mDownloadReceiver, filter);

        //record
        reportOperate(10009, 11, 0, com.brilemex.child.sdk.Util.getInt(item.getMsg_id()));

        mPlayOrPauseView = (CustomCircleLoadingView) findViewById(R.id.video_play_play_or_pause_view);
        mPlayOrPauseView.setStatus(CustomCircleLoadingView.Status.End);
        mPlayOrPauseIv = (ImageView) findViewById(R.id.video_play_play_or_pause_iv);
        mLoadingIv = (ImageView) findViewById(R.id.video_play_loading_iv);

        mSeekBar.setEnabled(false);

        // Polling starts at once but only does work while the player reports that it is playing.
        new ProgeressThread().start();
        // Starts the stream automatically: the play icon stays disabled and the spinner shows
        // until onPrepared or onError changes them.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                mPlayOrPauseIv.setEnabled(false);
                mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                mPlayOrPauseView.setVisibility(View.GONE);

                startLoading();
                initPlayVideo();
            }
        });

        if (mPlayer != null && mSurfaceView != null) {
            // Fits the surface inside its current box while keeping the video's aspect ratio, by
            // dividing both video sides by the larger of the two scale ratios.
            mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    int screenWidth = mSurfaceView.getWidth();
                    int screenHeight = mSurfaceView.getHeight();

                    RelativeLayout.LayoutParams rlp =
                            (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

                    float max = Math.max((float) width / (float) screenWidth,
                            (float) height / (float) screenHeight);

                    // Example: a 640x480 video in a 1080x1440 surface gives ratios of about 0.59
                    // and 0.33, so max is about 0.59 and the surface becomes 1080 wide by 810
                    // high; ceil rounds any fraction up.
                    int vWidth = (int) Math.ceil((float) width / max);
                    int vHeight = (int) Math.ceil((float) height / max);

                    rlp.width = vWidth;
                    rlp.height = vHeight;
                    mSurfaceView.setLayoutParams(rlp);
                }
            });
        }

    }

    /**
     * Adds or updates the entry for this function, operation and resource in the app's report map,
     * then sends the map with the given duration, both through the application-wide IApp instance.
     */
    private void reportOperate(int function, int operate, int duration, int resType) {

        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(function, operate, resType);

        ApplicationHolder.getInstance().getIApp().reportToServer(duration);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // Returning from a stopped state resumes playback only if onPause paused it. This pairs
        // with onPause, which pauses the player.
        if (mPausedByLifecycle && mPlayer != null && item != null
                && !com.brilemex.child.sdk.Util.isNullOrNil(item.getVideo_link())) {
            continuePlayVideo();
        }
        super.onRestart();
    }

    @Override
    protected void onPause() {
        // Must be read before pausePlayVideo, which switches mStatus to PAUSE; after that call a
        // playing video could no longer be told apart from one the user paused.
        mPausedByLifecycle = mStatus == PLAYER_STATUS_PLAYING;
        pausePlayVideo();
        super.onPause();
    }

    /**
     * Registers click and long-click handling and installs the player listeners; it must run after
     * initView because it uses the views and mPlayer created there.
     */
    private void addListener() {
        mPlayRL.setOnClickListener(this);
        mTotalRL.setOnClickListener(this);
        findViewById(R.id.video_play_share_tv).setOnClickListener(this);
        findViewById(R.id.video_play_save_tv).setOnClickListener(this);
        findViewById(R.id.video_play_cancel_tv).setOnClickListener(this);
        findViewById(R.id.video_share_iv).setOnClickListener(this);
        findViewById(R.id.video_play_collect_tv).setOnClickListener(this);
        mPlayRL.setOnLongClickListener(this);
        mTotalRL.setOnLongClickListener(this);
        mSurfaceView.setOnLongClickListener(this);

        mThumbIv.setOnClickListener(this);
        mThumbIv.setOnLongClickListener(this);
        findViewById(R.id.back_funck).setOnClickListener(this);

        mPlayOrPauseView.setOnClickListener(this);
        mSurfaceView.setOnClickListener(this);
        mPlayOrPauseIv.setOnClickListener(this);

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // A successful prepare ends the retry sequence, so the next error gets one retry
                // again.
                mTryCount = 0;
                mIsVideoComplete = false;
                mPlayer.start();

                // If the activity is already finishing, the player that just started is released
                // at once instead of updating views that are going away.
                if (isFinishing()) {
                    VideoPlayActivity.this.release();
                } else {
                    mPlayOrPauseIv.setEnabled(true);
                    mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                    mPlayOrPauseView.setVisibility(View.GONE);
                    mThumbIv.setVisibility(View.GONE);
                    mStatus = PLAYER_STATUS_PLAYING;
                    endLoading();

                    mTotalTimeTv.setText(StrTime.getTime(mPlayer.getDuration()));
                    mSeekBar.setEnabled(true);
                }

            }
        });

        // At the end of the video the play overlay shows, the bar fills and the status becomes
        // UNPLAY, so the play controls start a new prepare and a user drag restarts from the
        // beginning.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayOrPauseView.setVisibility(View.VISIBLE);
                mTimeTv.setText(StrTime.getTime(mPlayer.getDuration()));
                mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);
                mIsVideoComplete = true;
                mStatus = PLAYER_STATUS_UNPLAY;
                mSeekBar.setProgress(100);
                mSeekBar.setEnabled(false);
            }
        });

        // Counts the error, restores the play controls and picks a toast from the extra code; an
        // extra of 0 returns right after restoring the controls, leaving status and player as they
        // were and skipping the retry.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mTryCount++;

                endLoading();

                mPlayOrPauseIv.setEnabled(true);
                mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);
                mPlayOrPauseView.setVisibility(View.VISIBLE);

                // Codes matching none of the listed values or 0 fall through to the general
                // connection-failure message.
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    Utilities.showShortToast(mContext, R.string.media_player_media_connect_fail);
                } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    Utilities.showShortToast(mContext, R.string.media_player_media_error_malformed);
                } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    Utilities.showShortToast(mContext, R.string.media_player_media_error_timed_out);
                } else if (extra == -1003) {
                    Utilities.showShortToast(mContext, R.string.media_player_media_connect_fail);
                } else if (extra == 0) {
                    return true;
                } else {
                    Utilities.showShortToast(mContext, R.string.media_player_media_connect_fail_io);
                }

                // Back to UNPLAY with an idle player, the state initPlayVideo and the play
                // controls expect before a new prepare.
                mStatus = PLAYER_STATUS_UNPLAY;

                mPlayer.reset();

                // retry once after an error
                if (mTryCount <= 1) {
                    // Retry path: since mTryCount is reset to 0 on each prepare, the first error
                    // afterwards gives 1 and retries, while a second error in a row gives 2 and
                    // leaves the play button to the user.
                    Utilities.showShortToast(mContext, "正在重试播放");
                    mPlayOrPauseIv.setEnabled(false);
                    mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                    mPlayOrPauseView.setVisibility(View.GONE);

                    startLoading();
                    initPlayVideo();
                }


                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });

        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Scales the buffered percent to the bar's range: with a max of 100, 40 percent
                // buffered gives a secondary progress of 40.
                mSeekBar.setSecondaryProgress(percent * 100 / mSeekBar.getMax());
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    // Small jitters are ignored: after a last seek at 20, dragging to 23 does
                    // nothing, while dragging to 25 seeks.
                    if (Math.abs(mSeekBarProgress - progress) >= 5) {
                        // This branch leaves mSeekBarProgress at its value from the last seek
                        // before completion.
                        if (mIsVideoComplete) {
                            mIsVideoComplete = false;
                            startLoading();
                            initPlayVideo();
                            mPlayView.setVisibility(View.GONE);
                            mThumbIv.setVisibility(View.GONE);
                        } else {
                            // Progress is a 0..100 share of the duration: with a 200000 ms video,
                            // progress 30 seeks to 60000 ms and shows that time.
                            mPlayer.seekTo(mPlayer.getDuration() * progress / 100);
                            mTimeTv.setText(StrTime.getTime(mPlayer.getDuration() * progress / 100));
                            mSeekBarProgress = progress;
                        }
                    }
                }
            }
        });

    }

    /**
     * Closes the bottom panel if it is open; otherwise it leaves at once when the video file is
     * already saved locally, and asks for confirmation first when it is not.
     */
    private void back() {

        if (mBottomRL.getVisibility() == View.VISIBLE) {
            mBottomRL.setVisibility(View.GONE);
        } else {

            // The dialog's positive button finishes the activity, the negative one only dismisses
            // it, and touching outside does not cancel it.
            if (!judgeTapeFileExists()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(
                        mContext);
                builder.setMessage("是否停止下载并退出页面？");
                builder.setTitle("");
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });

                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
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
    }

    /**
     * Fetches the download link for the message id on a worker thread and stores it in mUrl on
     * success; failures are only logged, so mUrl stays empty. Nothing is requested when item or
     * its id is missing.
     */
    private void getVideoDownLink(final ResultSchoolShareMsg.SchoolShareMessage item) {

        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                if (item != null
                        && !com.brilemex.child.sdk.Util.isNullOrNil(item.getMsg_id())) {
                    API.getKindergartenVideoDownLoadLink(item.getMsg_id(), new CallBack<ResultDownloadInfo>() {
                        @Override
                        public void prepare(String url, AjaxParams params) {
                        }

                        @Override
                        public void success(ResultDownloadInfo resultBase) {
                            // mUrl is read later on the main thread by sharing, saving, the file
                            // check and the download receiver.
                            mUrl = resultBase.getData().getUrl();
                            Log.i(TAG, "success");
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.i(TAG, "failure =  " + e.getMessage());
                        }

                        @Override
                        public void end() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Dispatches on view id; the bottom panel's visibility is the shared UI state that most
     * branches open or close.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_play_rl
                || v.getId() == R.id.video_play_total_rl) {
            if (mBottomRL.getVisibility() == View.VISIBLE) {
                mBottomRL.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.video_play_cancel_tv) {
            mBottomRL.setVisibility(View.GONE);
        } else if (v.getId() == R.id.header_common_right_btn) {
            mBottomRL.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.video_play_share_tv
                || v.getId() == R.id.video_share_iv) {
            if (item != null
                    && !com.brilemex.child.sdk.Util.isNullOrNil(item.getVideo_link())) {

                boolean isKid = false;

                if(com.brilemex.child.sdk.Util.isKindergarten(mContext)){
                    isKid = true;
                }else{
                    isKid = false;
                }

                String linkUrl = "";
                // The fetched download link is shared when present; otherwise a web page link is
                // built from the message id, with is_kid set to 1 for a kindergarten account and 0
                // otherwise.
                if(!com.brilemex.child.sdk.Util.isNullOrNil(mUrl)) {
                    linkUrl = mUrl;
                } else {
                    linkUrl = "https://shop.kidsapp.example/mobile/common_app.php?id=" + item.getMsg_id() + "&is_kid=" + (isKid?1:0);
                }

                String classType = "";
                // Picks a role label for user types 1, 2 and 3; any other type leaves it empty.
                if(Utilities.getUtypeInSchool(VideoPlayActivity.this) == 1){
                    classType = "家长";
                }else if(Utilities.getUtypeInSchool(VideoPlayActivity.this) == 2){
                    classType = "老师";
                }else if(Utilities.getUtypeInSchool(VideoPlayActivity.this) == 3){
                    classType = "园长";
                }

                RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
                // The title combines the stored member name, the role label and the kindergarten
                // name from the account preferences.
                String shareTitle = "我是" + regInfo.username + classType + "," + "快来看看" + Utilities.getStringFromAccountSharedPreferences(VideoPlayActivity.this,"preferences_seller_kindergarten") + "宝贝们的童趣瞬间吧！";

                // Null message fields are turned into text through nullAsNil before being handed
                // to the share screen.
                Intent intent = new Intent(mContext,AlertShareActivity.class);
                intent.putExtra("ShareImg", com.brilemex.child.sdk.Util.nullAsNil(item.getVideo_cover()));
                intent.putExtra("ShareUrl", linkUrl);
                intent.putExtra("ShareContent",com.brilemex.child.sdk.Util.nullAsNil(item.getContent()));
                intent.putExtra("ShareTitle",com.brilemex.child.sdk.Util.nullAsNil(shareTitle));

                mContext.startActivity(intent);
                mBottomRL.setVisibility(View.GONE);
            } else {
                mBottomRL.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.video_play_collect_tv) {
            Utilities.showShortToast(this, "已收藏");
        } else if (v.getId() == R.id.video_play_save_tv) {
            // When the file is already downloaded, only its path is reported; otherwise a download
            // starts with the flag true, and without a link the user is asked to retry.
            if (judgeTapeFileExists()) {
                if(item != null && !com.brilemex.child.sdk.Util.isNullOrNil(mUrl)) {
                    Utilities.showShortToast(mContext,  "视频已保存到" + SmallVideoDownloadManager.getInstance(mContext).getFilePath(mUrl));
                }
            } else {
                if (!com.brilemex.child.sdk.Util.isNullOrNil(mUrl)) {
                    SmallVideoDownloadManager.getInstance(mContext).startDownload(mUrl,
                            true);
                } else {
                    Utilities.showShortToast(mContext, "请重试");
                }
            }
            mBottomRL.setVisibility(View.GONE);
        } else if (v.getId() == R.id.back_funck) {
            finish();
        } else if (v.getId() == R.id.video_play_thumb_iv) {
            if (mBottomRL.getVisibility() == View.VISIBLE) {
                mBottomRL.setVisibility(View.GONE);
            }
            // Tapping the thumbnail starts a fresh prepare only from UNPLAY; in other states it
            // just closes the panel.
            if (mStatus == PLAYER_STATUS_UNPLAY) {
                mPlayOrPauseView.setVisibility(View.GONE);
                startLoading();
                initPlayVideo();
            }
        } else if (v.getId() == R.id.video_play_play_or_pause_view) {
            if (mStatus == PLAYER_STATUS_UNPLAY) {
                mPlayOrPauseView.setVisibility(View.GONE);
                startLoading();
                initPlayVideo();
            } else if (mStatus == PLAYER_STATUS_PAUSE) {
                continuePlayVideo();
                mPlayOrPauseView.setVisibility(View.GONE);
                mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
            }

        } else if (v.getId() == R.id.video_play_surfaceview) {
            if (mBottomRL.getVisibility() == View.VISIBLE) {
                mBottomRL.setVisibility(View.GONE);
            } else {
                // With the panel closed, a tap on the video toggles between playing and paused; in
                // UNPLAY it does nothing.
                if (mStatus == PLAYER_STATUS_PLAYING) {
                    pausePlayVideo();
                    mPlayOrPauseView.setVisibility(View.VISIBLE);
                    mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);
                } else if (mStatus == PLAYER_STATUS_PAUSE) {
                    continuePlayVideo();
                    mPlayOrPauseView.setVisibility(View.GONE);
                    mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                }
            }

        } else if (v.getId() == R.id.video_play_play_or_pause_iv) {
            // The small icon covers all three states: UNPLAY prepares again with the icon disabled
            // until onPrepared, PAUSE resumes and PLAYING pauses.
            if (mStatus == PLAYER_STATUS_UNPLAY) {
                mPlayOrPauseIv.setEnabled(false);
                mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                mPlayOrPauseView.setVisibility(View.GONE);

                startLoading();
                initPlayVideo();
            } else if (mStatus == PLAYER_STATUS_PAUSE) {
                continuePlayVideo();
                mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                mPlayOrPauseView.setVisibility(View.GONE);
            } else if (mStatus == PLAYER_STATUS_PLAYING) {
                pausePlayVideo();
                mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);
                mPlayOrPauseView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Loads the rotation once and keeps it on the view, then restarts it on every call, so the
     * repeated calls made on playback stalls reuse the same animation.
     */
    private void startLoading() {
        if (mLoadingIv.getAnimation() == null) {
            Animation anim = AnimationUtils.loadAnimation(mContext,
                    R.anim.rotate_anim);

            LinearInterpolator lin = new LinearInterpolator();
            anim.setInterpolator(lin);

            mLoadingIv.setAnimation(anim);
        }
        mLoadingIv.startAnimation(mLoadingIv.getAnimation());
        mLoadingIv.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the spinner's animation and hides it; calling it when nothing is loading just hides
     * the view again.
     */
    private void endLoading() {
        if (mLoadingIv.getAnimation() != null) {
            mLoadingIv.clearAnimation();
        }
        mLoadingIv.setVisibility(View.GONE);
    }


    /**
     * Streams from the item's video link on a worker thread. prepareAsync leads to either
     * onPrepared or onError. Exceptions are printed and bring back the play controls.
     */
    private void initPlayVideo() {
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    // reset returns the player to idle from any state, which setDataSource
                    // requires; prepareAsync then returns at once and the outcome arrives through
                    // onPrepared or onError.
                    mPlayer.reset();
                    mPlayer.setDataSource(item.getVideo_link());
                    mPlayer.setLooping(false);
                    mPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    MyHandlerThread.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            endLoading();
                            mPlayOrPauseIv.setEnabled(true);
                            mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);
                            mPlayOrPauseView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

    }


    /**
     * Pauses only when the player really is playing and the status agrees; in any other case it
     * has no effect, so onPause can call it in every state.
     */
    private void pausePlayVideo() {
        if (mPlayer != null && mPlayer.isPlaying()
                && mStatus == PLAYER_STATUS_PLAYING) {
            mPlayer.pause();
            mStatus = PLAYER_STATUS_PAUSE;
        }
    }

    /**
     * Resumes only from PAUSE; from UNPLAY a new prepare through initPlayVideo is needed instead.
     */
    private void continuePlayVideo() {
        if (mPlayer != null && mStatus == PLAYER_STATUS_PAUSE) {
            mPlayer.start();
            mStatus = PLAYER_STATUS_PLAYING;
        }
    }

    /**
     * Toggles the bottom panel; returning true consumes the long press so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {

        if (mBottomRL.getVisibility() == View.VISIBLE) {
            mBottomRL.setVisibility(View.GONE);
        } else {
            mBottomRL.setVisibility(View.VISIBLE);
        }

        return true;
    }

    /**
     * Turns download-manager broadcasts into UI: progress on mPlayView, a media-store entry and
     * scanner broadcast on finish, and a toast on network failure. The boolean "item" extra
     * separates user-started saves (true) from other downloads.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isClickSave = intent.getBooleanExtra("item", false);
            if (intent.getAction().equals("childedu.action.ACTION_DOWNLOAD_UPDATE")) {
                if (isClickSave) {
                    // The float "count" extra is handed to the circle's arc as it is; finish sets
                    // the arc to 1 and start sets it to 0.
                    float percent = intent.getFloatExtra("count", 0);
                    mPlayView.setVisibility(View.VISIBLE);
                    mPlayView.setmArcAngle(percent);
                }
            } else if (intent.getAction().equals("childedu.action.ACTION_DOWNLOAD_FINISH")) {
                String fromUrl = mUrl;
                // Nothing happens on finish while mUrl is empty, since both the path and the name
                // come from it.
                if (!com.brilemex.child.sdk.Util.isNullOrNil(fromUrl)) {

                    // The local path and the name both come from mUrl, the downloaded link.
                    String path = SmallVideoDownloadManager.getInstance(mContext)
                            .getFilePath(fromUrl);
                    // Takes the text between the last '/' and the last '.' (or the end when no
                    // '.' follows), keeping the leading slash: ".../clips/abc.mp4" gives "/abc".
                    // This name is used as both title and description below.
                    int nameStart = fromUrl.lastIndexOf("/");
                    int nameEnd = fromUrl.lastIndexOf(".");
                    String name = fromUrl.substring(nameStart, nameEnd > nameStart ? nameEnd : fromUrl.length());
                    if (!com.brilemex.child.sdk.Util.isNullOrNil(path) && !com.brilemex.child.sdk.Util.isNullOrNil(name)) {
                        try {
                            // A failure to add the media-store entry is printed and does not stop
                            // the scan broadcast or the UI update below.
                            MediaStore.Images.Media.insertImage(
                                    context.getContentResolver(), path, name, name);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        context.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + path)));

                        // A download not started by the save button goes on to local playback of
                        // the file; a user save only reports where the file went.
                        if (!isClickSave) {
                            mPlayView.setmArcAngle(1);
                            mPlayView.setStatus(CustomCircleLoadingView.Status.End);
                            mPlayView.setVisibility(View.GONE);
                            mThumbIv.setVisibility(View.GONE);
                            startPlayVideo();
                        } else {
                            mPlayView.setmArcAngle(1);
                            mPlayView.setStatus(CustomCircleLoadingView.Status.End);
                            mPlayView.setVisibility(View.GONE);
                            mThumbIv.setVisibility(View.GONE);
                            Utilities.showShortToast(mContext, "视频已保存到" + path);
                        }
                    }

                }
            } else if (intent.getAction().equals("childedu.action.ACTION_NETWORK_ERROR")) {
                // For downloads other than user saves the circle shows again in its end state; the
                // save-failed toast appears in both cases.
                if (!isClickSave) {
                    mPlayView.setStatus(CustomCircleLoadingView.Status.End);
                    mPlayView.setVisibility(View.VISIBLE);
                }
                Utilities.showShortToast(mContext, "网络异常，保存失败");
            } else if (intent.getAction().equals("childedu.action.ACTION_DOWNLOAD_START")) {
                if (!isClickSave) {
                    mPlayView.setmArcAngle(0);
                }
            }
        }
    }

    /**
     * True only when item is set, mUrl is non-empty, the manager gives a non-empty path for it and
     * a file exists there; any missing piece gives false.
     */
    private boolean judgeTapeFileExists() {
        boolean isExist = false;
        if (item != null && !com.brilemex.child.sdk.Util.isNullOrNil(mUrl)) {
            String path = SmallVideoDownloadManager.getInstance(mContext)
                    .getFilePath(mUrl);

            if (!com.brilemex.child.sdk.Util.isNullOrNil(path)) {
                File f = new File(path);
                if (f.exists()) {
                    isExist = true;
                }
            }
        }

        return isExist;
    }

    /**
     * Plays the downloaded local file for mUrl; the guard checks the item's streaming link, while
     * the data source is the manager's file path.
     */
    private void startPlayVideo() {
        if (item != null
                && !com.brilemex.child.sdk.Util.isNullOrNil(item.getVideo_link())) {
            try {
                if (mPlayer == null) {
                    Log.e(TAG, "startPlayVideo fail，mPlayer is null");
                } else {
                    mPlayer.reset();
                    mPlayer.setDataSource(SmallVideoDownloadManager.getInstance(
                            mContext).getFilePath(mUrl));
                    mPlayer.setLooping(false);
                    // Synchronous prepare, so this call blocks until the local file is ready and
                    // the duration can be read right after; any exception in this block shows a
                    // toast and brings the circle back.
                    mPlayer.prepare();
                    mPlayer.start();
                    mSeekBarRL.setVisibility(View.VISIBLE);
                    mTotalTimeTv.setText(StrTime
                            .getTime(mPlayer.getDuration()));

                    // Starts the once-a-second Timer as a second progress source alongside
                    // ProgeressThread.
                    startTimer();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.showShortToast(mContext, "播放失败");
                MyHandlerThread.postToMainThread(new Runnable(){
                    @Override
                    public void run() {
                        mPlayView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Cancels any running Timer so at most one is scheduled, then fires immediately and every 1000
     * ms; each tick posts the view update to the main thread.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                MyHandlerThread.postToMainThread(new Runnable(){
                    @Override
                    public void run() {
                                try {
                        mTimeTv.setText(StrTime.getTime((mPlayer
                                .getCurrentPosition())));// 修改时间
                        // Progress is position as a percent of duration: 45000 ms into 180000 ms
                        // gives 25; any exception from the player, including a null one after
                        // release, is printed and the tick is skipped.
                        mSeekBar.setProgress(mPlayer.getCurrentPosition() * 100
                                / mPlayer.getDuration());// 设置SeekBar的进度
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Cancels and drops the Timer; it does nothing when none was started.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Stops a playing player before releasing it, then nulls the field, which the polling thread,
     * the surface callback and startPlayVideo check before use.
     */
    private void release() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Wraps isPlaying so a player in a state that throws reads as not playing instead of ending
     * the polling thread.
     */
    private boolean isPlayerPlaying() {
        boolean isPlaying = false;
        if (mPlayer != null) {
            try {
                isPlaying = mPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isPlaying;
    }

    /**
     * While mIsRunnable holds and the player plays, it reads the position about once a second and
     * posts a main-thread update that advances the bar when the position moved and shows the
     * spinner when it did not, treating no progress as buffering.
     */
    class ProgeressThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (mIsRunnable) {
                // Reads the field once so the null check and the calls below use the same player
                // even if release nulls the field meanwhile.
                MediaPlayer player = mPlayer;
                if (player != null && isPlayerPlaying()) {
                    // Previous reading, captured before the new one and made final so the posted
                    // runnable can compare against it.
                    final int currentPosition = mCurrentTime;
                    try {
                        mCurrentTime = player.getCurrentPosition();
                    } catch (IllegalStateException e) {
                        // A player changing state can throw here; the reading is skipped and the
                        // loop goes round again.
                        continue;
                    }

                    MyHandlerThread.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayer == null) {
                                return;
                            }
                            // Example: readings of 5000 then 6000 ms advance the bar, while 6000
                            // then 6000 means playback stalled, so the spinner shows.
                            if (mCurrentTime > currentPosition) {
                                endLoading();
                                int progress = mCurrentTime * 100
                                        / mPlayer.getDuration();
                                mSeekBar.setProgress(progress);
                                mTimeTv.setText(StrTime.getTime(mCurrentTime));
                            } else {
                                startLoading();
                            }
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Tears down in this order: player, receiver, the download manager's start flag, Timer,
     * polling loop, then the spinner.
     */
    @Override
    protected void onDestroy() {
        release();
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
        SmallVideoDownloadManager.getInstance(mContext).setmStartFlag(false);
        stopTimer();

        // The polling thread sees this at its next loop check and exits.
        mIsRunnable = false;
        endLoading();

        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.v(TAG, "surfaceChanged");
    }

    /**
     * Attaches the player's output to this surface and sets music-stream audio; when release has
     * already nulled the player it only logs.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(mPlayer == null) {
            Log.e(TAG, "surfaceCreated mPlayer is null");
        } else {
            Log.v(TAG, "surfaceCreated");
            mPlayer.setDisplay(mSurfaceHolder);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed");
    }

}
