/*
 * Plays a single video or audio link, passed in through the intent, on a TextureView inside a
 * translucent full-screen window. The MediaPlayer is created in onCreate, but its data source is
 * set only once the TextureView's surface exists, and playback starts from onPrepared. Tapping the
 * video toggles between a landscape full-screen layout and a 190dp portrait strip, and Back leaves
 * full screen before closing. For audio, the cover image stays visible and resizes together with
 * the video area. onStop pauses playback, onStart resumes it, and onDestroy releases the player.
 */
package com.brilemex.child.activity;

import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.RoundLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

/**
 * 老师视频播放
 */
public class AITeacherVideoPlayActivity extends NewBaseActivity implements View.OnClickListener{
    private MediaPlayer mPlayer;
    private String videoLink;
    private ImageView tipIv;
    private String imageLink;
    // 0: video, 1: audio
    private int isAudio = 0;
    private RoundLayout mRoundLayout;
    private ImageView closeIv;
    private int screenWidth ;
    /**
     * Filled only by getScreenInfo.
     */
    private int screenHeight;
    /**
     * Drives both the tap toggle in onClick and the Back handling in onBackPressed.
     */
    private boolean isFullScreen = false;
    private TextureView mTextureView;
    private ProgressBar loadingPb;
    private Surface mSurface;
    /**
     * Set only when onStop actually paused a playing player, so onStart does not start a clip that
     * was never playing.
     */
    private boolean mPausedOnStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate because requestWindowFeature
        // must run before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        super.onCreate(savedInstanceState);
        setHeaderAreaGone();
        findViewById(R.id.base_ancestor_rl).setBackgroundColor(0x50000000);
        getIntentValue();
        initView();
        initMediaPlayer();
        addListener();
    }
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_aiteacher_video_play;
    }

    private void getIntentValue(){
        videoLink = getIntent().getStringExtra("video_link");
        // Defaults to 0, meaning video, when the extra is absent; 1 is the audio value tested in
        // the layout code.
        isAudio = getIntent().getIntExtra("isAudio", 0);
        imageLink = getIntent().getStringExtra("image_link");
        Log.i("mdzz", "videoLink: "+videoLink+" imageLink: "+imageLink+" isAudio = "+isAudio);
    }

    private void initView(){
        mRoundLayout = (RoundLayout)findViewById(R.id.video_play_layout);
        closeIv = (ImageView)findViewById(R.id.close_iv);
        mTextureView = (TextureView)findViewById(R.id.my_textureview);
        tipIv = (ImageView)findViewById(R.id.tip_iv);
        loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
        // For audio this image stays visible as the cover during playback. For video it is hidden
        // in onPrepared.
        if(!Util.isNullOrNil(imageLink)){
            ImageLoader.getInstance().displayImage(imageLink, tipIv);
        }
    }

    private void addListener(){
        closeIv.setOnClickListener(this);
        mTextureView.setOnClickListener(this);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The surface is handed to the player before prepareAsync, so the video frames
                // render into this TextureView. If the link is empty, no source is set and the
                // loading bar stays visible.
                if(mPlayer != null){
                    mSurface = new Surface(surface);
                    mPlayer.setSurface(mSurface);
                }
                if(!Util.isNullOrNil(videoLink)){
                    try {
                        mPlayer.setDataSource(videoLink);
                        mPlayer.prepareAsync();
                    }catch (IOException e){
                        e.printStackTrace();
                        Log.i("mdzz", "mPlayer is exception："+e.getMessage());
                        loadingPb.setVisibility(View.GONE);
                        Utilities.showShortToast(AITeacherVideoPlayActivity.this, "播放失败！");
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if(mSurface != null){
                    mSurface.release();
                    mSurface = null;
                }
                // Returning true tells the TextureView to release the SurfaceTexture itself once
                // the wrapping Surface has been released.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    private void getScreenInfo(){
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /**
     * Called before addListener in onCreate, so mPlayer exists by the time the surface callback
     * uses it.
     */
    private void initMediaPlayer(){
        if(mPlayer == null){
            mPlayer = new MediaPlayer();
        }
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The cover image is hidden only for video. For audio it remains as the visual
                // while the sound plays.
                if(isAudio == 0){
                    tipIv.setVisibility(View.GONE);
                }
                loadingPb.setVisibility(View.GONE);
                mp.start();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.close_iv){
            finish();
        }else if(v.getId() == R.id.my_textureview){
            if(isFullScreen == false){
                setVideoPlayFullScreen();
                closeIv.setVisibility(View.GONE);
            }else{
                cancelFullScreenPlay();
                closeIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Forces landscape and stretches the video area to fill its parent. For audio the cover image
     * is stretched too, so the two stay the same size.
     */
    private void setVideoPlayFullScreen(){
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mTextureView.getLayoutParams();
        rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mTextureView.setLayoutParams(rlp);
        if(isAudio == 1){
            RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams)tipIv.getLayoutParams();
            rlp1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rlp1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tipIv.setLayoutParams(rlp1);
        }
        isFullScreen = true;
    }

    /**
     * Returns to user-controlled orientation and a 190dp-tall video area, converted from dp to
     * pixels for this screen's density.
     */
    private void cancelFullScreenPlay(){
        if(getRequestedOrientation() !=  ActivityInfo.SCREEN_ORIENTATION_USER){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mTextureView.getLayoutParams();
        rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp.height = Util.dip2px(this, 190);
        mTextureView.setLayoutParams(rlp);
        if(isAudio == 1){
            RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams)tipIv.getLayoutParams();
            rlp1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rlp1.height = Util.dip2px(this, 190);
            tipIv.setLayoutParams(rlp1);
        }

        isFullScreen = false;
    }

    @Override
    public void onBackPressed() {
        // While full screen, Back only restores the normal layout and the close button. A second
        // Back finishes the activity.
        if(isFullScreen){
            cancelFullScreenPlay();
            closeIv.setVisibility(View.VISIBLE);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy and set to null, so the onStart and onStop
        // checks skip it.
        if(mPlayer != null){
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback paused by onStop goes on where it left off.
        if(mPlayer != null && mPausedOnStop){
            mPausedOnStop = false;
            mPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        // Paused rather than stopped: a stopped MediaPlayer cannot start again without being
        // prepared again, while a paused one resumes in onStart.
        if(mPlayer != null && mPlayer.isPlaying()){
            mPlayer.pause();
            mPausedOnStop = true;
        }
        super.onStop();
    }
}
