/*
 * Plays one picture-book video, chosen by the "msg_id" extra, on a SurfaceView with overlay
 * controls, and adds a fragment with more details. onCreate builds the views and a MediaPlayer,
 * then getData fetches the details; on success it stores them, points the player at the video link
 * with prepareAsync and adds the fragment. The prepared listener sets the seek-bar range, hides
 * the overlays and starts playback if the activity is in front. A background UpdateSeekBarThread
 * sends UPDATESEEKBAR to mHandler, which updates the progress on the main thread and auto-hides
 * the overlays. onStop resets the player and ends the thread, onRestart prepares the same link
 * again, and onResume starts a new thread.
 */
package com.brilemex.child.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.fragment.DrawVideoResourceDetailsFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class DrawVideoDetailActivity extends NewBaseActivity implements SurfaceHolder.Callback,View.OnClickListener
{

    private final String TAG = "DrawVideoDetailActivity";
    /**
     * Message code that the polling thread sends and mHandler handles to refresh the progress
     * display.
     */
    public static final int UPDATESEEKBAR = 0X11;




    private TextView mTitleTv;
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    private ImageView mStartOrPauseIv;
    private ImageView mStartOrPauseIb;
    private ImageView backIv;
    private TextView mLeftStartTv;
    private TextView mRightEndTv;
    private SeekBar mVideoSeekBar;
    private ImageView mSaveRecordingIv;
    private ProgressBar mProgressBar;
    private ImageView reviewIv;


    private Button mBackButton;
    /** 绘本视频更多资源Fragment的集合 **/
    private ArrayList<Fragment> mFragmentList;
    private DrawVideoResourceDetailsFragment mDrawVideoResourceDetailsFragment;


    /** 是否可以更新进度条 **/
    private boolean isUpdateSeekBar = true;
    /**
     * Kept so onResume can tell whether the previous poller is still running before starting
     * another.
     */
    private UpdateSeekBarThread mUpdateSeekBarThread;
    private LinearLayout topLl;
    private LinearLayout bottomLl;
    private int mMsgId;
    private ResultDrawVideoDetails mResultDrawVideoDetails;
    /**
     * Time in ms when a tap last showed the top bar; it stays 0 until the first such tap, and
     * auto-hiding is off while it is 0.
     */
    private long currentTopAndBottomShowTime = 0;
    /**
     * Cleared in onPause and set in onResume; onPrepared starts playback only while it is true, so
     * a prepare that finishes in the background leaves the video paused.
     */
    private boolean isFront = true;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_video;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Keeps the screen on while this window is shown, so a screen timeout does not interrupt
        // playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getIntentValue();

        setHeaderAreaGone();
        initView();
        init();

    }

    private void getIntentValue() {
       mMsgId = getIntent().getIntExtra("msg_id", 0);
    }


    private void initView()
    {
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
        mSaveRecordingIv = (ImageView) findViewById(R.id.header_common_right_btn_iv);
        mSaveRecordingIv.setOnClickListener(this);
        backIv = (ImageView)findViewById(R.id.backIv);
        backIv.setOnClickListener(this);
        topLl = (LinearLayout)findViewById(R.id.top_ll);
        bottomLl = (LinearLayout)findViewById(R.id.bottom_ll);
        mProgressBar = (ProgressBar)findViewById(R.id.my_progressbar);
        reviewIv = (ImageView)findViewById(R.id.review_iv);

    }


    private void init()
    {


        // The only player instance, released only in onDestroy; onStop, onRestart and the error
        // listener reuse it through reset.
        mMediaPlayer = new MediaPlayer();
        mSurfaceView.getHolder().addCallback(this);

        mFragmentList = new ArrayList<Fragment>();



            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            },0);

    }


    private FragmentTransaction obtainFragmentTransaction()
    {

        return getSupportFragmentManager().beginTransaction();
    }

    private void getData() {

        // Fetches the details for mMsgId; the loading dialog shown in prepare is dismissed in end.
        API.getDrawVideoDetailsInfo(Util.isKindergarten(this), mMsgId, new CallBack<ResultDrawVideoDetails>() {

            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog(getResources().getString(R.string.loading), false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
            }

            @Override
            public void success(ResultDrawVideoDetails resultDrawVideoDetails) {
                // Kept so onRestart and the error listener can load the same video link again
                // later.
                mResultDrawVideoDetails = resultDrawVideoDetails;
                upDateUIByData(resultDrawVideoDetails);
                addFragment(resultDrawVideoDetails);
            }

            @Override
            public void failure(int retCode, AppException e) {
                // Hides the buffering spinner so the screen does not keep showing progress for a
                // video that did not load.
                mProgressBar.setVisibility(View.GONE);
                Utilities.showShortToast(DrawVideoDetailActivity.this,"播放失败！");
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });

    }


    /**
     * Polls every 100 ms and asks the handler to update the bar only while a prepared player is
     * playing. Ends once isUpdateSeekBar is false, which onStop sets, or the activity is
     * finishing; onResume starts a new one if the previous one has ended.
     */
    class UpdateSeekBarThread extends Thread {
        @Override
        public void run() {

            while (!isFinishing() && isUpdateSeekBar) {
                // Copied to a local so the null check and the calls below use one reference, even
                // if onDestroy sets the field to null in the meantime.
                MediaPlayer player = mMediaPlayer;
                try {
                    // isPrepared is only ever set to true, so after the reset in onStop it still
                    // passes; the isPlaying check is what limits messages to active playback.
                    if (player != null && isPrepared && player.isPlaying()) {
                        mHandler.sendEmptyMessage(UPDATESEEKBAR);
                    }
                } catch (IllegalStateException e) {
                    // The player was released or reset on the main thread meanwhile.
                }
                try {
                    sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Thread.run only calls a Runnable target, and none was given, so this call does
            // nothing.
            super.run();
        }
    }



    /** Handler用来更新播放进度条 **/
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATESEEKBAR:
                    if (mMediaPlayer != null) {
                        // The bar counts whole seconds to match setMax in onPrepared: a position
                        // of 83,400 ms becomes progress 83, while the label gets the full
                        // millisecond value.
                        mVideoSeekBar.setProgress(mMediaPlayer.getCurrentPosition()/1000);
                        mLeftStartTv.setText(StrTime.getTime(mMediaPlayer.getCurrentPosition()));
                    }

                    // Auto-hide: after a tap has shown the top bar, the first tick more than 3000
                    // ms later hides both bars if the video is playing. Ticks arrive only during
                    // playback, so paused overlays stay visible.
                    long titleTabShowTime = System.currentTimeMillis();
                    if(currentTopAndBottomShowTime != 0 && titleTabShowTime - currentTopAndBottomShowTime > 3000 && topLl.getVisibility() == View.VISIBLE) {

                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            topLl.setVisibility(View.GONE);
                            bottomLl.setVisibility(View.GONE);
                        }

                    }
                default:
                    break;
            }
        }
    };

    /**
     * Set once preparation completes, and read by the polling thread as a condition for sending
     * updates.
     */
    public boolean isPrepared = false;

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.backIv) {
            onBackPressed();
        } else if(v.getId() == R.id.header_video_surface) {
            // Only showing the top bar records the time, which starts the 3-second auto-hide
            // countdown in mHandler.
            if(topLl.getVisibility() == View.VISIBLE) {
                topLl.setVisibility(View.GONE);
            } else {
                topLl.setVisibility(View.VISIBLE);
                currentTopAndBottomShowTime = System.currentTimeMillis();
            }

            // Each bar toggles on its own visibility. If only the top bar is visible, a tap hides
            // it and shows the bottom bar.
            if(bottomLl.getVisibility() == View.VISIBLE) {
                bottomLl.setVisibility(View.GONE);
            } else {
                bottomLl.setVisibility(View.VISIBLE);
            }

        }else if(v.getId() == R.id.header_bottom_start_pause_iv) {
                // Toggles playback. The centre icon is visible only while paused, and the bottom
                // icon shows the action the next tap will take.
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
            } else if(v.getId() == R.id.header_start_pause_iv) {
                // The centre icon only ever starts playback; pausing goes through the bottom
                // button, which makes this icon visible again.
                if(mMediaPlayer != null) {
                    if(!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                        mStartOrPauseIv.setVisibility(View.GONE);
                        mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
                    }
                }
            }

    }



    public  int  getMsgId() {
        // Returns the msg_id extra, or 0 if the intent had none.
        return mMsgId;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(mMediaPlayer != null){
            // Attaches the player's output once the surface exists; surfaceDestroyed detaches it
            // so the player is not left pointing at a destroyed surface.
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(mMediaPlayer != null){
            mMediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMediaPlayer != null) {
            // After release the field is set to null, so the null checks in the poller, the
            // handler and the click handler skip the player.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }



    @Override
    protected void onRestart() {
        super.onRestart();

        // onStop left the player idle, so it needs its data source and another asynchronous
        // prepare; onPrepared then resumes playback if the activity is in front. Nothing is
        // reloaded if the details never arrived.
        if(mMediaPlayer != null && mResultDrawVideoDetails != null) {

            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(this,Uri.parse(mResultDrawVideoDetails.getData().getVideo_link()));
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The centre play icon is hidden because playback restarts by itself once preparation
            // completes.
            if(mStartOrPauseIv.getVisibility() == View.VISIBLE) {
                mStartOrPauseIv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        isUpdateSeekBar = true;
        // A new poller starts only if none exists or the last one has ended. A return after
        // onPause without onStop keeps the thread that is still running instead of adding a second
        // one.
        if (mUpdateSeekBarThread == null || !mUpdateSeekBarThread.isAlive()) {
            mUpdateSeekBarThread = new UpdateSeekBarThread();
            mUpdateSeekBarThread.start();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // The poller's loop ends on its next check, and reset puts the player back to idle until
        // onRestart prepares it again.
        isUpdateSeekBar = false;
        if(mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Calls setDataSource on the player while it is still idle from creation. Any exception from
     * loading the link is only printed, and the title set before the try stays on screen.
     */
    private void upDateUIByData(ResultDrawVideoDetails resultDrawVideoDetails) {

        mTitleTv.setText(resultDrawVideoDetails.getData().getTitle());
        try {
            //通过指定的URl加载视频
            mMediaPlayer.setDataSource(this,Uri.parse(resultDrawVideoDetails.getData().getVideo_link()));
            //异步准备播放资源
            mMediaPlayer.prepareAsync();

            //资源准备完成监听器
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;
                    mProgressBar.setVisibility(View.GONE);
                    topLl.setVisibility(View.GONE);
                    bottomLl.setVisibility(View.GONE);
                    //设置拖动到最大值
                    mVideoSeekBar.setMax(mp.getDuration() / 1000);
                    mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
                    mRightEndTv.setText(StrTime.getTime(mp.getDuration()));
                    reviewIv.setVisibility(View.GONE);
                    if (isFront) {
                        mMediaPlayer.start();
                    }

                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //播放结束
                    mp.seekTo(0);
                    // Playback loops: completion seeks back to the start and plays again, so it
                    // stops only through a pause, onStop or an error.
                    mp.start();

                }
            });


            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    //缓冲进度
                }
            });


            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    //播放错误发生
                    Utilities.showShortToast(DrawVideoDetailActivity.this,"播放失败！");
                    // reset returns the failed player to idle so setDataSource is allowed again,
                    // and the same link is retried. Returning true marks the error as handled, so
                    // the completion listener is not called for it.
                    mp.reset();
                    try {
                        if(mResultDrawVideoDetails != null) {
                            mMediaPlayer.setDataSource(DrawVideoDetailActivity.this, Uri.parse(mResultDrawVideoDetails.getData().getVideo_link()));
                            mp.prepareAsync();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the whole details result to the fragment as a serializable argument and adds it to
     * draw_video_container. commitAllowingStateLoss lets the commit go ahead even if the network
     * reply arrives after the activity state was saved, but that fragment may then be missing
     * after a restore.
     */
    private void addFragment(ResultDrawVideoDetails resultDrawVideoDetails) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("result_draw_video_detial", resultDrawVideoDetails);
        mDrawVideoResourceDetailsFragment = DrawVideoResourceDetailsFragment.newInstance();
        mDrawVideoResourceDetailsFragment.setArguments(bundle);
        mFragmentList.add(mDrawVideoResourceDetailsFragment);
        FragmentTransaction ft = obtainFragmentTransaction();
        ft.add(R.id.draw_video_container, mDrawVideoResourceDetailsFragment);
        ft.commitAllowingStateLoss();
    }


}
