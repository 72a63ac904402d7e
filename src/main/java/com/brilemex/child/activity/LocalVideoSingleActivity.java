/*
 * Shows one local video the user picked, decides from its format and length whether it can be sent
 * as it is, and passes it on. onCreate reads a VideoInfo from the "item" extra. Only when that
 * extra is present do initView and handleVideoAreaAndOther run: they set the finish button state,
 * build the surface and MediaPlayer, size the surface to the video's aspect ratio and write a
 * thumbnail file. Clicks open the edit screen, hand the path, thumbnail and duration to an upload
 * screen in another package, open an external viewer, or close the screen. A RESULT_OK from a
 * launched screen is passed back and this screen finishes; the player is released in onDestroy.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.entity.VideoInfo;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.io.Serializable;

/**
 * Serves as its own surface callback, so the player gets its display once the surface exists. It
 * is also the one click listener for every view registered in addListener.
 */
public class LocalVideoSingleActivity extends NewBaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener {

    // <editor-fold desc="fields">
    private static final String TAG = "childedu.LocalVideoSingleActivity";

    private Context mContext;

    private SurfaceView mSurfaceView;
    private ImageView mPlayIv;
    private ImageView mThumbIv;
    private Button mRightBtn;
    private TextView mTip1Tv;
    private TextView mTip2Tv;

    /**
     * Same holder as mSurfaceView.getHolder(); surfaceCreated hands it to the player as the
     * display.
     */
    private SurfaceHolder mSurfaceHolder;

    /**
     * Created in initView and released and set to null in onDestroy; the play, pause and surface
     * methods check for null because of that.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Null when the "item" extra is missing; then no views, player or listeners are set up and the
     * screen stays idle.
     */
    private VideoInfo mVideoInfo;

    /**
     * These paths are resolved under the external storage root, or under the app's files directory
     * when external storage is not mounted.
     */
    private static final String LOCAL_VIDEO_DIR = "/61learn/local_video";
    /**
     * With THUMBNAIL_SUFFIX added this gives a fixed "thumb.jpg" inside LOCAL_VIDEO_DIR, so every
     * video uses the same thumbnail file path.
     */
    private static final String LOCAL_VIDEO_THUMBNAIL_PATH = "/61learn/local_video/thumb";
    private static final String THUMBNAIL_SUFFIX = ".jpg";

    // </editor-fold>

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_local_video_single;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderRightButtonVisibility(View.GONE);
        getIntentValues();
        // Without a VideoInfo, initView and addListener are skipped, so none of the buttons
        // respond.
        if (mVideoInfo != null) {
            initView();
            addListener();
        }
    }

    private void getIntentValues() {
        mVideoInfo = (VideoInfo) getIntent().getSerializableExtra("item");
        setHeaderTitle("选取上传视频");
    }

    private void initView() {
        mContext = this;

        mSurfaceView = (SurfaceView) this
                .findViewById(R.id.local_video_single_sfv);
        mPlayIv = (ImageView) this.findViewById(R.id.local_video_single_play_iv);
        mThumbIv = (ImageView) this
                .findViewById(R.id.local_video_single_thumb_iv);
        mRightBtn = (Button) this.findViewById(R.id.header_common_right_btn);
        mRightBtn.setText(R.string.finish);
        mTip1Tv = (TextView) this.findViewById(R.id.local_video_single_tip1_tv);
        mTip2Tv = (TextView) this.findViewById(R.id.local_video_single_tip2_tv);

        // The finish button starts disabled and grey. It is enabled only for an mp4/mpeg type
        // whose getTime() is at most 30000: for example, 25000 enables it, while 31000 shows the
        // edit link instead.
        mRightBtn.setEnabled(false);
        mRightBtn.setTextColor(mContext.getResources().getColor(
                R.color.light_gray));

        // A case-insensitive substring test, so types such as "video/mp4" or "video/mpeg" pass;
        // getMimeType() must not return null here.
        if (mVideoInfo.getMimeType().toLowerCase().contains("mp4".toLowerCase())
                || mVideoInfo.getMimeType().toLowerCase().contains("mpeg".toLowerCase())) {
            // Too long: the edit link is shown and the tip area is left as the layout defines it,
            // so the only way forward is editing.
            if (mVideoInfo.getTime() > 30000) {
                this.findViewById(R.id.local_video_single_edit_tv)
                        .setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.local_video_single_tip_rl)
                        .setVisibility(View.GONE);
                mRightBtn.setEnabled(true);
                mRightBtn.setTextColor(mContext.getResources().getColor(
                        R.color.white));
            }
        } else {
            // Any other format shows the tip with the unsupported-format text and hides the edit
            // link; finish stays disabled.
            this.findViewById(R.id.local_video_single_tip_rl).setVisibility(
                    View.VISIBLE);
            this.findViewById(R.id.local_video_single_edit_tv).setVisibility(
                    View.GONE);
            mTip1Tv.setText("特殊格式");
            mTip2Tv.setText("不能分享这种格式的视频");
        }

        mSurfaceView.setZOrderOnTop(false);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is the setting older Android versions need to show video on a
        // SurfaceView; newer versions set it on their own.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Created here, before addListener, which attaches the completion listener to this
        // instance.
        mMediaPlayer = new MediaPlayer();
        handleVideoAreaAndOther();
    }

    private void handleVideoAreaAndOther() {
        // Expected as "WIDTHxHEIGHT". A value that is empty or does not split into exactly two
        // parts skips both the surface sizing and the thumbnail.
        String resolution = mVideoInfo.getResolution();

        if (!Util.isNullOrNil(resolution)) {
            String resolutionArr[] = resolution.split("x");
            int videoWidth = 0;
            int videoHeight = 0;
            int orientation = mVideoInfo.getOrientation();
            if (null != resolutionArr && resolutionArr.length == 2) {

                // Rotation 0 or 180 keeps the stored order; 90 or 270 swaps it. For example,
                // "1920x1080" at 90 becomes width 1080 and height 1920.
                if (orientation % 180 == 0) {
                    videoWidth = Util.getInt(resolutionArr[0]);
                    videoHeight = Util.getInt(resolutionArr[1]);

                } else if (orientation % 180 == 90) {
                    videoWidth = Util.getInt(resolutionArr[1]);
                    videoHeight = Util.getInt(resolutionArr[0]);
                }

                // surface
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView
                        .getLayoutParams();
                int maxWidth = com.brilemex.child.sdk.Util.screenWidth(mContext);
                // The available area is the full screen width by the screen height minus 110 dp,
                // converted to pixels by the density.
                int maxHeight = com.brilemex.child.sdk.Util.screenHeight(mContext)
                        - (int) (110 * com.brilemex.child.sdk.Util
                        .getDensity(mContext));

                float videoRadio = videoHeight / (float) videoWidth;
                float maxRadio = maxHeight / (float) maxWidth;
                // Fits the video inside the available area and keeps its aspect ratio. With a
                // 1080x1700 area (ratio about 1.57), a 1080x1920 video (1.78) is limited by
                // height: 1700 high by 1700*1080/1920 = 956 wide. A 1920x1080 video (0.5625) is
                // limited by width: 1080 wide by 1080*1080/1920 = 607 high, after integer
                // truncation.
                if (videoRadio > maxRadio) {
                    layoutParams.height = maxHeight;
                    layoutParams.width = maxHeight * videoWidth / videoHeight;

                } else {
                    layoutParams.height = maxWidth * videoHeight / videoWidth;
                    layoutParams.width = maxWidth;
                }
                mSurfaceView.setLayoutParams(layoutParams);

                File path = null;
                File thumbnailFile = null;
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    path = new File(Environment.getExternalStorageDirectory()
                            .getAbsolutePath(), LOCAL_VIDEO_DIR);
                    thumbnailFile = new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath(),
                            LOCAL_VIDEO_THUMBNAIL_PATH + THUMBNAIL_SUFFIX);
                } else {
                    path = new File(getFilesDir().getAbsolutePath(),
                            LOCAL_VIDEO_DIR);
                    thumbnailFile = new File(getFilesDir().getAbsolutePath(),
                            LOCAL_VIDEO_THUMBNAIL_PATH + THUMBNAIL_SUFFIX);
                }

                // The thumbnail file sits inside this directory, so the directory is created
                // before the thumbnail is written into it.
                if (!path.exists()) {
                    path.mkdirs();
                }

                // thumbnail
                Utilities.transformVideoThumbnail2File(mVideoInfo.getPath(),
                        videoWidth, videoHeight, 1, thumbnailFile.toString());
                Utilities.createNomediaFile(path.getAbsolutePath());
                mThumbIv.setImageBitmap(Utilities.getLoacalBitmap(Util
                        .nullAsNil(thumbnailFile.toString())));
            }
        }
    }

    private void addListener() {
        // The edit and second edit views share one branch in onClick.
        this.findViewById(R.id.local_video_single_edit_tv).setOnClickListener(
                this);
        this.findViewById(R.id.local_video_single_edit2_tv).setOnClickListener(
                this);
        this.findViewById(R.id.local_video_single_thumb_iv).setOnClickListener(
                this);
        this.findViewById(R.id.local_video_single_cancel_tv)
                .setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        // At the end of playback only the play icon is shown again; the player stays in its
        // completed state.
        mMediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mPlayIv.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 播放视频
     */
    private void playVideo() {

        // Does nothing when the video has no path.
        if (!Util.isNullOrNil(mVideoInfo.getPath())) {
            if (null == mMediaPlayer) {
                Log.e(TAG, "playVideo fail，mMediaPlayer is null");
            } else {
                try {
                    // reset() returns the player to its idle state, so setDataSource can be called
                    // again after an earlier playback or error. prepare() is synchronous and
                    // blocks until the file is ready.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(mVideoInfo.getPath());
                    mMediaPlayer.setLooping(false);
                    mMediaPlayer.prepare();

                    mMediaPlayer.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.showShortToast(mContext, "播放失败");
                    mPlayIv.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    private void pausePlay() {
        if (null == mMediaPlayer) {
            Log.e(TAG, "pausePlay fail，mMediaPlayer is null");
        } else {
            try {
                // Pauses only while playing, because pause() in some other player states throws
                // IllegalStateException; any exception is swallowed.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void continuePlay() {
        if (null == mMediaPlayer) {
            Log.e(TAG, "pausePlay fail，mMediaPlayer is null");
        } else {
            try {
                // start() resumes from the paused position, or restarts a completed player from
                // the beginning.
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Opens the edit screen and forwards the video, the show flag and msg_type (both default
        // to 0), plus the two list extras only when the incoming intent has them. Request code 0
        // sends its result to onActivityResult.
        if (v.getId() == R.id.local_video_single_edit_tv
                || v.getId() == R.id.local_video_single_edit2_tv) {

            Serializable mTabCodes = getIntent().getSerializableExtra("key_class_list");
            Serializable mTabMediaShowCodes =  getIntent().getSerializableExtra("item_list");

            Intent intent = new Intent(LocalVideoSingleActivity.this,
                    LocalVideoEditActivity.class);
            intent.putExtra("item", mVideoInfo);
            intent.putExtra("video_show_flag", getIntent().getIntExtra("video_show_flag", 0));
            if (mTabCodes != null) {
                intent.putExtra("key_class_list", mTabCodes);
            }
            if (mTabMediaShowCodes != null) {
                intent.putExtra("item_list", mTabMediaShowCodes);
            }
            intent.putExtra("msg_type", getIntent().getIntExtra("msg_type", 0));

            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.header_common_right_btn) {

            int videoShowFlag = getIntent().getIntExtra("video_show_flag", 0);
            Serializable mTabCodes = getIntent().getSerializableExtra("key_class_list");
            Serializable mTabMediaShowCodes =  getIntent().getSerializableExtra("item_list");

            Intent intent = new Intent();
            // The upload screen receives the original file path, the thumbnail value, the duration
            // and a fixed max_time of 20000, along with the same flags as the edit branch.
            intent.putExtra("item", mVideoInfo.getPath());// 视频原文件

            intent.putExtra("item_1", mVideoInfo.getThumbnails());

            intent.putExtra("time", mVideoInfo.getTime());

            intent.putExtra("msg_type", getIntent().getIntExtra("msg_type", 0));
            intent.putExtra("video_show_flag", videoShowFlag);
            intent.putExtra("max_time", 20000);
            if (!Util.isNullOrNil(mTabCodes)) {
                intent.putExtra("key_class_list", mTabCodes);
            }
            if (!Util.isNullOrNil(mTabMediaShowCodes)) {
                intent.putExtra("item_list", mTabMediaShowCodes);
            }

            // Util.isKindergarten picks the target package. A show flag of 3 selects the
            // media-show upload activity; any other value selects the general upload activity.
            String pkgName = "com.zennotra.kindergarten";
            if (!Util.isKindergarten(mContext)) {
                pkgName = "com.brilemex.child";
            }
            String activityName = "com.brilemex.child.activity.VideoUploadActivity";
            if (videoShowFlag == 3) {
                activityName = "com.brilemex.child.activity.VideoUploadInMediaShowActivity";
            }

            // Launched with request code 0, so a RESULT_OK from the upload screen also closes this
            // screen through onActivityResult.
            PluginUtil.startActivityForResultToLib(this, intent, 0, pkgName, activityName);

        } else if (v.getId() == R.id.local_video_single_thumb_iv) {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Hands the file path to any app that can view video/mp4.
            intent.setDataAndType(Uri.parse(mVideoInfo.getPath()), "video/mp4");
            startActivity(intent);
        } else if (v.getId() == R.id.local_video_single_cancel_tv) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (null == mMediaPlayer) {
            Log.e(TAG, "surfaceCreated mPlayer is null");
        } else {
            // The display must be attached before playback for frames to appear. Audio goes to the
            // music stream.
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.v(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from the edit or upload screen is passed up and closes this screen. Other
        // result codes leave it open.
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mMediaPlayer != null) {
            // Released before super.onDestroy(). Setting the field to null makes later calls hit
            // the null checks instead of a released player.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

}
