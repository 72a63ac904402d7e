/*
 * Lets the user choose a time window of a local video, plays that window in a loop, and passes the
 * trimmed result, sometimes rotated and compressed, to an upload screen. A horizontal thumbnail
 * strip sits under a RangeSeekBar, and a background frame-extraction thread posts its images
 * through mUIHandler. Scrolling the strip sets the offset scrollPos, and the bar's thumbs set the
 * window's edges relative to it. Both write leftProgress and rightProgress, which drive
 * MediaPlayer seeks, the once-a-second loop check in run and the animated position marker.
 * Confirming trims that range in the background, and mOnTrimVideoListener decides whether to
 * upload as is, compress, or rotate then compress.
 */
package com.brilemex.child.activity;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovo.example.videoedit.BackgroundExecutor;
import com.alrovo.example.videoedit.EditSpacingItemDecoration;
import com.alrovo.example.videoedit.ExtractFrameWorkThread;
import com.alrovo.example.videoedit.ExtractVideoInfoUtil;
import com.alrovo.example.videoedit.OnTrimVideoListener;
import com.alrovo.example.videoedit.PictureUtils;
import com.alrovo.example.videoedit.RangeSeekBar;
import com.alrovo.example.videoedit.TrimVideoUtils;
import com.alrovo.example.videoedit.UIUtil;
import com.alrovo.example.videoedit.VideoEditAdapter;
import com.alrovo.example.videoedit.VideoEditInfo;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.entity.VideoInfo;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.iceteck.silicompressorr.SiliCompressor;
import com.videoslimmer.VideoSlimmer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is its own click listener: the header's right button starts the trim and
 * rotate_video_iv turns the preview in 90-degree steps.
 */
public class LocalVideoEditActivity extends NewBaseActivity implements View.OnClickListener{
    private static final String TAG = "childedu.LocalVideoEditActivity";
    /**
     * Suffix added to the external storage root, or to the internal files dir, by
     * getDestinationPath to build the trim output folder.
     */
    private static final String VIDEO_TAPE_DIR = "/61learn/video_local";
    /**
     * Suffix added to the same roots by generatePreviewImage, so every preview image is written
     * over the same single file.
     */
    private static String VIDEO_TAPE_THUMB_IMAGE_PATH = "/61learn/video_local/thumb.jpg";
    /**
     * Suffix for the folder that holds compressed and rotated outputs; getVideoCompressPath
     * creates it on demand.
     */
    private static final String VIDEO_COMPRESS = "/61learn/video_compress";

    /**
     * Passed to the seek bar as the shortest window its thumbs may select, 3000 ms.
     */
    private static final long MIN_CUT_DURATION = 3 * 1000L;// 最小剪切时间,单位毫秒
    /**
     * Not final: getVideoDuration raises it to 60000 ms for members whose stored flag is 1, and
     * since it is static that value stays for any later instance in the same process.
     */
    private static long MAX_CUT_DURATION  = 30 * 1000L;// the max salient duration
    /**
     * A window of MAX_CUT_DURATION always shows this many thumbnails, so each thumbnail is
     * mMaxWidth / 10 pixels wide.
     */
    private static final int MAX_COUNT_RANGE = 10; //seekBar的区域内一共有多少张图片

    /**
     * Screen width less 70dp, the pixel width that one full window of the seek bar spans.
     */
    private int mMaxWidth;
    /**
     * Absolute positions in ms of the selected window in the video, always scrollPos plus the seek
     * bar's selected min or max.
     */
    private long leftProgress, rightProgress;
    /**
     * Time offset in ms that the thumbnail strip's scroll adds to the seek bar's values; 0 while
     * the strip is at its start.
     */
    private long scrollPos = 0;
    private ExtractFrameWorkThread mExtractFrameWorkThread;
    private boolean mSdcardExists = false;
    /**
     * Thumbnail output folder from PictureUtils; onDestroy deletes it when it is not empty.
     */
    private String OutPutFileDirPath;
    /**
     * Milliseconds of video per strip pixel, duration / rangeWidth from initEditVideo; turns
     * scroll distance into scrollPos.
     */
    private float msInPerPx;

    private VideoEditAdapter videoEditAdapter;
    private RecyclerView mRecyclerView;
    private RangeSeekBar seekBar;
    private LinearLayout seekBarLayout;
    private long duration;
    /**
     * Scroll distance at the last scroll that passed the touch slop; later scrolls are measured
     * against it.
     */
    private int lastScrollX;
    /**
     * System touch slop in pixels; smaller strip movements are ignored by onScrolled.
     */
    private int mScaledTouchSlop;

    /**
     * True while the strip or a thumb is being dragged; onPrepared checks it so that preparation
     * does not start playback during a drag.
     */
    private boolean isSeeking;
    /**
     * Whether the last onScrolled moved past the touch slop; the scroll-state callback pauses
     * playback only when it did.
     */
    private boolean isOverScaledTouchSlop;

    /**
     * Strip pixels per millisecond of the window, mMaxWidth / (rightProgress - leftProgress) as
     * set once in initEditVideo; anim() uses it to place the marker.
     */
    private float pxInPerMs;//每像素多少ms
    private ValueAnimator animator;
    private ImageView positionIcon;
    /**
     * Source file path taken from the VideoInfo extra; both playback and frame extraction read it.
     */
    private String path; //视频路径
    private ExtractVideoInfoUtil mExtractVideoInfoUtil;
    private TextureView mTextureView;
    private MediaPlayer mMediaPlayer;
    /**
     * The "item" extra; onCreate sets up nothing when it is null, and getResult reads its width,
     * height and orientation.
     */
    private VideoInfo mVideoInfo;
    private TextView mRotateVideoIv;
    private TextView tipTv;
    private Context mContext;
    /**
     * Set by generatePreviewImage and sent as the "item_1" extra to the upload screen.
     */
    private String mPreviewImagePath;

    /**
     * 缩略图列表的滚动监听
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When the strip comes to rest playback resumes from the current seek and the marker
            // restarts; any other state counts as seeking.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isSeeking = false;
                videoStart();
            } else {
                isSeeking = true;
                // Pauses only if the last onScrolled moved beyond the slop, so a tap or tiny nudge
                // does not stop playback.
                if (isOverScaledTouchSlop && (mMediaPlayer != null && mMediaPlayer.isPlaying())) {
                    videoPause();
                }
            }
        }

        /**
         * 滑动时触发
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Cleared at the start so a scroll below the slop, or a return to the start position,
            // leaves the flag false.
            isSeeking = false;
            int scrollX = getScrollXDistance();

            //达到移动的阀值
            if (Math.abs(lastScrollX - scrollX) < mScaledTouchSlop) {
                // lastScrollX is not updated on this path, so small moves add up until the total
                // distance from the last accepted position passes the slop.
                isOverScaledTouchSlop = false;
                return;
            }
            isOverScaledTouchSlop = true;
            //初始状态,why ? 因为默认的时候有35dp的空白！
            if (scrollX == -UIUtil.dip2px(mContext, 35)) {
                // At rest getScrollXDistance returns minus the 35dp decoration offset, so the
                // window offset is zero; the bar's current values are not re-added here.
                scrollPos = 0;
            } else {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    videoPause();
                }
                // Example: 35dp at 3 px/dp is 105 px, scrollX 465 gives 570 px, and at msInPerPx
                // 100 scrollPos is 57000 ms.
                isSeeking = true;
                //滑动距离对应的时长
                scrollPos = (long) (msInPerPx * (UIUtil.dip2px(mContext, 35) + scrollX));

                // With a bar selection of 0..30000 and scrollPos 57000 the window becomes
                // 57000..87000 ms.
                leftProgress = seekBar.getSelectedMinValue() + scrollPos;
                rightProgress = seekBar.getSelectedMaxValue() + scrollPos;

                // Only seeks; playback restarts from here when the scroll state goes idle and
                // calls videoStart.
                mMediaPlayer.seekTo((int) leftProgress);
            }
            // Recorded only after passing the slop, which makes the slop test compare against the
            // last accepted position.
            lastScrollX = scrollX;


        }
    };
    /**
     * Built during construction on the main thread, so its messages run there; it is handed to
     * ExtractFrameWorkThread as the target for finished frames.
     */
    private final MainHandler mUIHandler = new MainHandler(this);
    /**
     * Static and holding the activity weakly, so messages still queued after the activity is gone
     * find a null reference and are dropped.
     */
    private static class MainHandler extends Handler{

        private final WeakReference<LocalVideoEditActivity > mActivity;

        MainHandler(LocalVideoEditActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LocalVideoEditActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Only what 0 is handled: its obj is one extracted frame's VideoEditInfo, appended to
            // the strip if the adapter exists; other codes are ignored.
            switch (msg.what) {
                case 0:{
                    VideoEditInfo info = (VideoEditInfo) msg.obj;
                    if(activity.videoEditAdapter != null)
                    activity.videoEditAdapter.addItemVideoInfo(info);
                }
            }
        }
    }

    //cancel 时候记得暂停，还有 onDestroy 记得清空
    private final RangeSeekBar.OnRangeSeekBarChangeListener mOnRangeSeekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBar.Thumb pressedThumb) {
            // The bar reports values relative to the scrolled strip, so scrollPos is added; with
            // scrollPos 57000 and thumbs at 2000..12000 the window is 59000..69000 ms.
            leftProgress = scrollPos + minValue;
            rightProgress = scrollPos + maxValue;
            switch (action) {
                // A press pauses playback and hides the marker; release seeks to the window start
                // and restarts loop and marker.
                case MotionEvent.ACTION_DOWN:
                    isSeeking = false;
                    videoPause();
                    break;
                case MotionEvent.ACTION_UP:
                    isSeeking = false;
                    //从minValue开始seekTo
                    mMediaPlayer.seekTo((int) leftProgress);
                    videoStart();
                    break;
                // During a drag the player seeks to whichever thumb is moving so the preview shows
                // the frame at that edge.
                case MotionEvent.ACTION_MOVE:
                    isSeeking = true;
                    mMediaPlayer.seekTo((int) (pressedThumb == RangeSeekBar.Thumb.MIN ?
                            leftProgress : rightProgress));
                    break;
            }

        }


    };

    /**
     * Bound to the main thread; run reposts itself every second until videoPause or onDestroy
     * removes it.
     */
    private Handler handler = new Handler();
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            videoProgressUpdate();
            // Checks once a second, so playback may run up to about a second past rightProgress
            // before being sent back to leftProgress.
            handler.postDelayed(run, 1000);
        }
    };

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_local_video_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must create tipTv before getVideoDuration writes to it, and
        // getVideoDuration must set MAX_CUT_DURATION before initEditVideo reads it.
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.video_clip);
        setHeaderRightButton(R.string.confirm,0,this);
        getIntentValues();
        if (mVideoInfo != null){
            initData();
            initView();
            getVideoDuration();
            initEditVideo();
            initPlay();
        }
    }

    private void getIntentValues() {
        // Expects a serializable VideoInfo under "item"; any other type would fail the cast.
        mVideoInfo = (VideoInfo) getIntent().getSerializableExtra("item");
    }

    private void getVideoDuration() {
        // Reads an int flag stored per member uid; only the value 1 changes anything, raising the
        // window to 60000 ms and rewriting the tip.
        RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        String key = "key_video_duration_" + memberInfo.uid;
        int value = Utilities.getIntFromAccountSharedPreferences(this, key);
        if(value == 1){
            MAX_CUT_DURATION = 1 * 60 * 1000L;
            tipTv.setText("您可以剪辑并上传60秒的视频，分别拖动左右滑块可选择视频内容，并可以旋转视频。");
        }
    }

    private void initData() {
        path = mVideoInfo.getPath();
        // A missing source file shows a toast and asks the activity to finish.
        if (!new File(path).exists()) {
            Toast.makeText(this, "视频文件不存在", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mExtractVideoInfoUtil = new ExtractVideoInfoUtil(path);
        // Total length in milliseconds; it sets the strip width and the bar's range.
        duration = Long.valueOf(mExtractVideoInfoUtil.getVideoLength());//时长，单位毫秒
        // Same 70dp margin as mMaxWidth's field comment and the adapter's item width, so the
        // window, thumbnails and bar share one scale.
        mMaxWidth = UIUtil.getScreenWidth(mContext) - UIUtil.dip2px(mContext, 70);
        mScaledTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    }

    private void initView() {
        seekBarLayout = (LinearLayout) findViewById(R.id.local_video_edit_seekbar_ll);
        positionIcon = (ImageView) findViewById(R.id.local_video_edit_position_iv);
        mRecyclerView = (RecyclerView) findViewById(R.id.local_video_edit_rcv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Each thumbnail cell is one tenth of the window width, so ten cells fill a full window.
        videoEditAdapter = new VideoEditAdapter(this,(UIUtil.getScreenWidth(this) - UIUtil.dip2px(this, 70))/MAX_COUNT_RANGE);
        mRecyclerView.setAdapter(videoEditAdapter);
        mRecyclerView.setOnScrollListener(mOnScrollListener);
        tipTv = (TextView)findViewById(R.id.video_edit_tip_tv);
        mRotateVideoIv = (TextView) findViewById(R.id.rotate_video_iv);
        mRotateVideoIv.setOnClickListener(this);
        // The player gets its surface and data source only later, in initPlay's
        // onSurfaceTextureAvailable.
        mMediaPlayer = new MediaPlayer();
        mTextureView = (TextureView) findViewById(R.id.local_video_edit_textureView);
    }

    /**
     * Sizes the strip from the duration. Example: with a 30000 ms limit a 20000 ms video gets 10
     * thumbnails across mMaxWidth and a bar of 0..20000, while a 90000 ms video gets 30 thumbnails
     * over three window widths and a bar of 0..30000.
     */
    private void initEditVideo() {
        long startPosition = 0;
        long endPosition = duration;
        int thumbnailsCount;
        int rangeWidth;
        boolean isOver_60_s;
        //如果 > 最多能截取的时间
        if (endPosition <= MAX_CUT_DURATION) {
            isOver_60_s = false;
            thumbnailsCount = MAX_COUNT_RANGE;
            rangeWidth = mMaxWidth;
        } else {
            isOver_60_s = true;
            // Truncates: 95000 / 30000 * 10 = 31.67 gives 31 thumbnails.
            thumbnailsCount = (int) (endPosition * 1.0f / (MAX_CUT_DURATION * 1.0f) * MAX_COUNT_RANGE);
            // Divides before multiplying, so with mMaxWidth 1000 and 31 thumbnails the width is
            // 100 * 31 = 3100 px.
            rangeWidth = mMaxWidth / MAX_COUNT_RANGE * thumbnailsCount;
        }
        // The 35dp spacing pads the strip's ends, which is why the resting scroll position reads
        // as minus 35dp in getScrollXDistance.
        mRecyclerView.addItemDecoration(new EditSpacingItemDecoration(UIUtil.dip2px
        (this, 35), thumbnailsCount));
        // The bar never spans more than MAX_CUT_DURATION; later parts of a long video are reached
        // by scrolling the strip, not by the bar.
        if (isOver_60_s) {
            seekBar = new RangeSeekBar(this, 0L, MAX_CUT_DURATION);
            seekBar.setSelectedMinValue(0L);
            seekBar.setSelectedMaxValue(MAX_CUT_DURATION);
        } else {
            seekBar = new RangeSeekBar(this, 0L, endPosition);
            seekBar.setSelectedMinValue(0L);
            seekBar.setSelectedMaxValue(endPosition);
        }
        seekBar.setMin_cut_time(MIN_CUT_DURATION);//设置最小裁剪时间
        seekBar.setNotifyWhileDragging(true);
        seekBar.setOnRangeSeekBarChangeListener(mOnRangeSeekBarChangeListener);
        seekBarLayout.addView(seekBar);
        // Example: 90000 ms over 3100 px gives about 29 ms per pixel.
        msInPerPx = duration * 1.0f / rangeWidth * 1.0f;
        OutPutFileDirPath = PictureUtils.getSaveEditThumbnailDir(this);
        int extractW = (UIUtil.getScreenWidth(this) - UIUtil.dip2px(this, 70)) / MAX_COUNT_RANGE;
        int extractH = UIUtil.dip2px(this, 55);

        // Extracts thumbnailsCount frames across the whole duration on its own thread and posts
        // each to mUIHandler as message 0.
        mExtractFrameWorkThread = new ExtractFrameWorkThread(extractW, extractH,
                mUIHandler, path, OutPutFileDirPath, startPosition, endPosition, thumbnailsCount);
        mExtractFrameWorkThread.start();
        leftProgress = 0;
        if (isOver_60_s) {
            rightProgress = MAX_CUT_DURATION;
        } else {
            rightProgress = endPosition;
        }
        // Example: a 1000 px window over 30000 ms gives about 0.033 px per ms.
        pxInPerMs = mMaxWidth * 1.0f / (rightProgress - leftProgress);
    }

    private void initPlay() {
        // Playback setup waits until the TextureView has a surface, since the player renders into
        // a Surface built from it.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Kept final so the size listener below can fit the view's height to this width.
                final int surfaceWidth = width;
                mMediaPlayer.setSurface(new Surface(surface));
                try {
                    mMediaPlayer.setDataSource(path);
                    // Preparation is asynchronous; onPrepared starts playback unless a drag is in
                    // progress.
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (isSeeking) {
                                return;
                            }
                            videoStart();
                        }
                    });
                    mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            // Keeps the video's aspect ratio at the surface width: a 1920x1080
                            // video on a 1080 px surface gets height 1080 / 1.78 = 607.
                            float rate = (float) width / height;
                            // A zero width gives a rate of 0, and the view keeps its layout.
                            if (rate > 0) {
                                int sc = (int) ((float) surfaceWidth / rate);
                                FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
                                fl.height = sc;
                                fl.width = surfaceWidth;
                                mTextureView.setLayoutParams(fl);
                            }
                        }
                    });
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On reaching the end of the file, playback loops back to the window
                            // start.
                            mp.seekTo((int) leftProgress);
                            mp.start();
                        }
                    });
                    mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Also starts the marker animation and the progress runnable.
                videoStart();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * 水平滑动了多少px
     *
     * @return int px
     */
    private int getScrollXDistance() {
        // Assumes all cells share the first visible cell's width. Example: position 3, width 100,
        // left -40 gives 340; at rest, position 0 with left at 35dp gives minus 35dp.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemWidth = firstVisibleChildView.getWidth();
        return (position) * itemWidth - (firstVisibleChildView.getLeft());
    }

    /**
     * 在图片列表上的进度线
     */
    private void anim() {
        // Moves the marker from the window's left edge to its right edge in exactly the window's
        // length in ms, linearly, so it keeps pace with playback.
        if (positionIcon.getVisibility() == View.GONE) {
            positionIcon.setVisibility(View.VISIBLE);
        }
        final FrameLayout.LayoutParams positionIconLp = (FrameLayout.LayoutParams) positionIcon.getLayoutParams();

        // leftProgress - scrollPos is the bar's min value; with min 5000, 0.033 px/ms and a 105 px
        // offset the marker starts near 271 px.
        int start = (int) (UIUtil.dip2px(this, 35) + (leftProgress - scrollPos) * pxInPerMs);
        int end = (int) (UIUtil.dip2px(this, 35) + (rightProgress - scrollPos) * pxInPerMs);
        //滑块滑动时长
        animator = ValueAnimator.ofInt(start, end).setDuration(
                (rightProgress - scrollPos) - (leftProgress - scrollPos));
        // Linear timing keeps the marker's pixel offset proportional to elapsed playback time.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                positionIconLp.leftMargin = (Integer) animation.getAnimatedValue();
                positionIcon.setLayoutParams(positionIconLp);
            }
        });

        animator.start();
    }

    /**
     * 开始播放
     */
    private void videoStart() {
        // Each call restarts the marker from the window start rather than from where it was.
        if (mMediaPlayer != null){
            mMediaPlayer.start();
        }

        positionIcon.clearAnimation();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        anim();
        // Removing before posting keeps a single progress loop however often videoStart is called.
        handler.removeCallbacks(run);
        handler.post(run);
    }

    /**
     * 进度条下更新
     */
    private void videoProgressUpdate() {
        if (mMediaPlayer != null) {
            // Current playback position in ms, compared against the absolute right edge.
            long currentPosition = mMediaPlayer.getCurrentPosition();//ms 当前的位置

            // On reaching the right edge, playback jumps back to leftProgress and the marker
            // starts again, which loops the window.
            if (currentPosition >= rightProgress) {
                //从minValue开始
                mMediaPlayer.seekTo((int) leftProgress);
                positionIcon.clearAnimation();
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
                anim();

            }

        }

    }

    private void videoPause() {
        // The runnable is removed only when the player was playing; the marker is hidden here and
        // shown again by the next anim().
        isSeeking = false;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            handler.removeCallbacks(run);
        }
        if (positionIcon.getVisibility() == View.VISIBLE) {
            positionIcon.setVisibility(View.GONE);
        }
        positionIcon.clearAnimation();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMediaPlayer != null) {
            // Restarts playback on return and jumps to the window start.
            mMediaPlayer.start();
            //从minValue开始seekTo
            mMediaPlayer.seekTo((int) leftProgress);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also hides the marker and stops the progress loop.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            videoPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the animator, releases the player and extractor, stops frame extraction, then
        // drops all pending messages so no queued frame or progress check runs afterwards.
        super.onDestroy();
        if (animator != null){
            animator.cancel();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mExtractVideoInfoUtil != null) {
            mExtractVideoInfoUtil.release();
        }
        if (mExtractFrameWorkThread != null) {
            mExtractFrameWorkThread.stopExtract();
        }
        mUIHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        if (!TextUtils.isEmpty(OutPutFileDirPath)) {
            // Removes the extracted thumbnail files with their folder.
            PictureUtils.deleteFile(new File(OutPutFileDirPath));
        }
    }

    /**
     * Rotation applied to the preview view; getResult later uses it to decide whether and how to
     * rotate the file.
     */
    private float mRotateDegrees = 0f;
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.header_common_right_btn){
            // Confirm trims the original file between leftProgress and rightProgress on a
            // background task; the outcome arrives at mOnTrimVideoListener.
            videoPause();
            if (mOnTrimVideoListener != null) {
                mOnTrimVideoListener.onTrimStarted();
                final File file = new File(mVideoInfo.getPath());
                Log.i(TAG,"mVideoInfo.getPath() = %s",mVideoInfo.getPath());
                BackgroundExecutor.execute(
                        new BackgroundExecutor.Task("", 0L, "") {
                            @Override
                            public void execute() {
                                try {
                                    // leftProgress and rightProgress are read when the task runs
                                    // on the background thread, not when the button was pressed.
                                    TrimVideoUtils.startTrim(file, getDestinationPath(), leftProgress, rightProgress, mOnTrimVideoListener);
                                } catch (final Throwable e) {
                                    Log.i(TAG,"mdzz"+ e.getMessage());
                                    // After logging, any failure is forwarded to the default
                                    // uncaught-exception handler instead of being absorbed.
                                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                }
                            }
                        }
                );


            }
        }else if (id == R.id.rotate_video_iv){ //旋转
            // Cycles through 0, 90, 180 and 270 degrees; a fourth press returns to 0.
            mRotateDegrees += 90f;
            if (mRotateDegrees >= 360f){
                mRotateDegrees = 0f;
            }
            mTextureView.setRotation(mRotateDegrees);
        }
    }

    /**
     * Uses external storage when mounted, otherwise the app's files dir; unlike
     * getVideoCompressPath it does not create the folder.
     */
    private String getDestinationPath() {
        final String mFinalPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File folder = Environment.getExternalStorageDirectory();
            mFinalPath = folder.getPath() + VIDEO_TAPE_DIR + "/";
        } else {
            File folder = getFilesDir();
            mFinalPath = folder.getPath() + VIDEO_TAPE_DIR + "/";
        }
        return mFinalPath;
    }

    /**
     * Same root choice as getDestinationPath, but creates the folder with mkdirs when absent and
     * ignores mkdirs' result.
     */
    private String getVideoCompressPath()
    {
        final String mFinalPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File folder = Environment.getExternalStorageDirectory();
            mFinalPath = folder.getPath() + VIDEO_COMPRESS + "/";
        } else {
            File folder = getFilesDir();
            mFinalPath = folder.getPath() + VIDEO_COMPRESS + "/";
        }
        File file = new File(mFinalPath);
        if (!file.exists()){
            file.mkdirs();
        }
        return mFinalPath;
    }

    /**
     * 生成预览图
     */
    private boolean generatePreviewImage(String videoPath)
    {
        // Picks the same storage root as the other path helpers and stores the full path for the
        // "item_1" extra.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mPreviewImagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + VIDEO_TAPE_THUMB_IMAGE_PATH;
        } else {
            mPreviewImagePath = getFilesDir().getAbsolutePath()
                    + VIDEO_TAPE_THUMB_IMAGE_PATH;
        }
        // Returns the utility's success flag; getResult shows a toast instead of opening the
        // upload screen when it is false.
        boolean flag = Utilities.transformVideoThumbnail2File(videoPath, 360, 540, 1,
                mPreviewImagePath);

        return flag;
    }

    /**
     * Receives the trim's lifecycle: onTrimStarted shows the loading dialog, and getResult,
     * cancelAction or onError close it on their paths.
     */
    private OnTrimVideoListener mOnTrimVideoListener = new OnTrimVideoListener() {
        @Override
        public void onTrimStarted() {
            showCancelableLoadingProgress();
        }
        @Override
        public void getResult(final Uri uri) {
            // The trimmed file; its size and mRotateDegrees decide whether it goes through
            // compression.
            final File file = new File(uri.getPath());
            int mVideoOrientation = 0;
            Log.i(TAG,"FILE PATH = %S",uri.getPath());
            int compressWidth = 0;
            int compressHeight = 0;
            // Target size from the source width: 1920 and up quarters it, 1280 and up takes a
            // third, smaller widths halve it; 1920x1080 gives 480x270, 1280x720 gives 426x240,
            // 640x480 gives 320x240. It stays 0x0 when either dimension is unknown.
            if (mVideoInfo != null){
                Log.i(TAG,"orientation = %s",mVideoInfo.getOrientation());
                mVideoOrientation = mVideoInfo.getOrientation();
                int videoWidth = mVideoInfo.getWidth();
                int videoHeight = mVideoInfo.getHeight();
                if (videoWidth > 0 && videoHeight > 0){
                    if (videoWidth >= 1920){
                        compressWidth = videoWidth /4;
                        compressHeight = videoHeight / 4;

                    }else if (videoWidth >= 1280){
                        compressWidth = videoWidth /3;
                        compressHeight = videoHeight / 3;
                    }else if (videoWidth >= 720){
                        compressWidth = videoWidth /2;
                        compressHeight = videoHeight / 2;
                    }else if (videoWidth < 720 && videoWidth != 0 && videoHeight !=0){
                        compressWidth = videoWidth /2;
                        compressHeight = videoHeight / 2;
                    }
                }
            }
            //大于5M或旋转过的视频需要压缩
            if ((((file.length()/1024f)/ 1024f) > 5f)
                    || (mRotateDegrees != 0f)){
                // Files over 5 MiB, or any rotation other than 0, go through compression; all
                // others skip to the direct branch at the end.
                try{
                // Below API level 18 SiliCompressor is used, and mRotateDegrees is not applied to
                // the output file on this path.
                if (Build.VERSION.SDK_INT < 18) {
                    Log.i(TAG, "android version <18---api level = %s", Build.VERSION.SDK_INT);
                    String compressPath = "";
                        // The explicit size is passed only when both dimensions were computed;
                        // otherwise the two-argument overload is called.
                        if (compressWidth > 0 && compressHeight > 0){
                            compressPath  = SiliCompressor.with(LocalVideoEditActivity.this)
                                    .compressVideo(
                                            uri.getPath(),
                                            getVideoCompressPath(),
                                            compressWidth,
                                            compressHeight,
                                            0);

                        }else {
                            compressPath  = SiliCompressor.with(LocalVideoEditActivity.this)
                                    .compressVideo(
                                            uri.getPath(),
                                            getVideoCompressPath()
                                    );
                        }

                    // An empty result falls back to the trimmed file; on success the trimmed clip
                    // is deleted, but only if its path matches the local clip pattern.
                    if (Util.isNullOrNil(compressPath)){
                        compressPath = uri.getPath();
                    }else {
                        if (uri.getPath().contains("61learn/video_local/MP4_clip")) {
                            File tempFile = new File(uri.getPath());
                            if (tempFile.exists()){
                                tempFile.delete();
                            }
                        }
                    }
                    // Window length in ms; below 1000 this branch creates no preview and opens no
                    // upload screen.
                    long time = rightProgress - leftProgress;
                    if (time >= 1000) {
                        boolean flag = generatePreviewImage(compressPath);
                        if (flag) {
                            // The upload intent carries the video path, preview path, window
                            // length, the caller's msg_type and video_show_flag, a fixed max_time
                            // of 20000 ms, and the class list and item list only when
                            // Util.isNullOrNil says they are non-empty.
                            int video_show_flag = getIntent().getIntExtra("video_show_flag", 0);
                            Serializable tabCodes = getIntent().getSerializableExtra("key_class_list");
                            Serializable item_list = getIntent().getSerializableExtra("item_list");

                            Intent intent = new Intent();
                            intent.putExtra("item", compressPath);
                            intent.putExtra("item_1", mPreviewImagePath);
                            intent.putExtra("time", time);
                            intent.putExtra("msg_type", getIntent().getIntExtra("msg_type", 0));
                            intent.putExtra("video_show_flag", video_show_flag);
                            intent.putExtra("max_time", 20 * 1000);//最大20秒
                            if (!Util.isNullOrNil(tabCodes)){
                                intent.putExtra("key_class_list", tabCodes);
                            }
                            if (!Util.isNullOrNil(item_list)){
                                intent.putExtra("item_list", item_list);
                            }

                            // The host package is chosen by Util.isKindergarten; a video_show_flag
                            // of 3 selects the media-show upload activity instead of the default
                            // one.
                            String packageName = "com.zennotra.kindergarten";
                            if (!Util.isKindergarten(mContext)){
                                packageName = "com.brilemex.child";
                            }
                            String activityName = "com.brilemex.child.activity.VideoUploadActivity";
                            if (video_show_flag == 3){
                                activityName = "com.brilemex.child.activity.VideoUploadInMediaShowActivity";
                            }
                            // Request code 0; the result comes back to onActivityResult, which
                            // finishes this screen on RESULT_OK.
                            PluginUtil.startActivityForResultToLib(LocalVideoEditActivity.this, intent, 0,packageName,activityName);
                        }else{
                            Utilities.showShortToast(mContext, "创建视频缩略图失败");
                        }

                        dismissLoadingProgress();
                    }
                } else {
                    Log.i(TAG, "android version >=18---api level = %s", Build.VERSION.SDK_INT);
                    // From API level 18, a rotated video is first rotated with EpEditor and then
                    // slimmed; an unrotated one is slimmed straight away.
                    if (mRotateDegrees == 90f
                            || mRotateDegrees == 180f
                            || mRotateDegrees == 270f) {
                        float rotateDegrees = mRotateDegrees;
                        // 90 and 270 swap and 180 stays, so the file turns the opposite way to the
                        // stored preview angle.
                        if (mRotateDegrees == 90f) {
                            rotateDegrees = 270f;
                        }else if (mRotateDegrees == 270f){
                            rotateDegrees = 90f;
                        }

                        // Width and height swap when a 0-degree source is turned a quarter turn,
                        // or a 90-degree source is turned 180; 480x270 at orientation 0 turned 90
                        // becomes 270x480.
                        if ((mVideoOrientation == 0 && mRotateDegrees != 180f)
                                || (mVideoOrientation == 90 && mRotateDegrees == 180f)) {
                            int temp;
                            temp = compressWidth;
                            compressWidth = compressHeight;
                            compressHeight = temp;
                        }

                        final int newVideoWidth = compressWidth;
                        final int newVideoHeight = compressHeight;
                        // Intermediate rotated file, named by the current time to the second in
                        // the compress folder.
                        final String newOutPath = getVideoCompressPath()
                                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                                + ".mp4";

                        EpVideo epVideo = new EpVideo(uri.getPath());
                        // Rotates by rotateDegrees; the second argument is false.
                        epVideo.rotation((int) rotateDegrees, false);//参数2是否为纠正视频角度
                        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(newOutPath);
                        outputOption.frameRate = 30;
                        // Runs asynchronously; only onSuccess continues, slimming the rotated file
                        // into a second timestamped file at BITRATE.
                        EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
                            @Override
                            public void onSuccess() {
                                final String outPath = getVideoCompressPath()
                                        + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                                        + ".mp4";
                                // The intermediate rotated file is deleted once slimming succeeds,
                                // and only when it lies in the compress folder.
                                final String tempPath = newOutPath;
                                VideoSlimmer.convertVideo(newOutPath, outPath, newVideoWidth, newVideoHeight, ConstantCode.BITRATE,
                                        new VideoSlimmer.ProgressListener() {

                                            @Override
                                            public void onStart() {
                                                // The progress listener's callbacks reach tipTv only
                                                // through runOnUiThread; onStart switches the tip to
                                                // centred status text.
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                                                                R.dimen.fifteensp));
                                                        tipTv.setGravity(Gravity.CENTER);
                                                        tipTv.setText("开始压缩视频");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish(boolean result) {
                                                Log.i(TAG, "success = %s", result);
                                                final boolean success = result;
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (success) {
                                                            tipTv.setText("视频压缩完成");
                                                            if (tempPath.contains("61learn/video_compress")) {
                                                                File file = new File(tempPath);
                                                                if (file.exists()) {
                                                                    file.delete();
                                                                }
                                                            }
                                                            // Read when slimming finishes, from the current
                                                            // field values; under 1000 ms no upload screen
                                                            // opens.
                                                            final long time = rightProgress - leftProgress;
                                                            if (time >= 1000) {
                                                                boolean flag = generatePreviewImage(outPath);
                                                                if (flag) {
                                                                    int video_show_flag = getIntent().getIntExtra(
                                                                            "video_show_flag", 0);
                                                                    Serializable tabCodes = getIntent().getSerializableExtra(
                                                                            "key_class_list");
                                                                    Serializable item_list = getIntent().getSerializableExtra("item_list");
                                                                    Intent intent = new Intent();
                                                                    intent.putExtra("item", outPath);
                                                                    intent.putExtra("item_1", mPreviewImagePath);
                                                                    intent.putExtra("time", time);
                                                                    intent.putExtra("msg_type", getIntent().getIntExtra("msg_type", 0));
                                                                    intent.putExtra("video_show_flag", video_show_flag);
                                                                    intent.putExtra("max_time", 20 * 1000);//最大20秒
                                                                    if (!Util.isNullOrNil(tabCodes)) {
                                                                        intent.putExtra("key_class_list", tabCodes);
                                                                    }
                                                                    if (!Util.isNullOrNil(item_list)) {
                                                                        intent.putExtra("item_list", item_list);
                                                                    }

                                                                    String packageName = "com.zennotra.kindergarten";
                                                                    if (!Util.isKindergarten(mContext)){
                                                                        packageName = "com.brilemex.child";
                                                                    }
                                                                    String activityName = "com.brilemex.child.activity.VideoUploadActivity";
                                                                    if (video_show_flag == 3) {
                                                                        activityName = "com.brilemex.child.activity.VideoUploadInMediaShowActivity";
                                                                    }
                                                                    PluginUtil.startActivityForResultToLib(LocalVideoEditActivity.this, intent, 0, packageName, activityName);
                                                                } else {
                                                                    Utilities.showShortToast(mContext, "创建视频缩略图失败");
                                                                }

                                                                dismissLoadingProgress();
                                                            }

                                                        } else {
                                                            // A failed slim shows a retry toast.
                                                            Toast.makeText(LocalVideoEditActivity.this, "抱歉，请重试", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onProgress(float progress) {
                                                final int p = (int) progress;
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        tipTv.setText("正在压缩视频:" + String.valueOf(p) + "%");
                                                    }
                                                });
                                            }
                                        });
                            }

                            @Override
                            public void onFailure() {
                                // A failed rotation closes the loading dialog and shows a retry
                                // toast.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dismissLoadingProgress();
                                        Toast.makeText(LocalVideoEditActivity.this, "抱歉，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onProgress(float progress) {
                                final int p = (int) progress;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shows fixed status text; the reported progress value is
                                        // not displayed for this stage.
                                        tipTv.setText("正在合成视频");
                                    }
                                });
                            }
                        });
                    } else {
                        // No rotation: the trimmed file is slimmed directly into a timestamped
                        // file in the compress folder.
                        final String outPath = getVideoCompressPath() + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
                        final String tempPath = uri.getPath();
                        // A source marked as 90-degree orientation gets its target size swapped,
                        // so 480x270 becomes 270x480.
                        if (mVideoOrientation == 90) {
                            int temp;
                            temp = compressWidth;
                            compressWidth = compressHeight;
                            compressHeight = temp;
                        }
                        VideoSlimmer.convertVideo(uri.getPath(), outPath, compressWidth, compressHeight, ConstantCode.BITRATE,
                                new VideoSlimmer.ProgressListener() {

                                    @Override
                                    public void onStart() {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                tipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                                                        R.dimen.fifteensp));
                                                tipTv.setGravity(Gravity.CENTER);
                                                tipTv.setText("开始压缩视频");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish(boolean result) {
                                        Log.i(TAG, "success = %s", result);
                                        final boolean success = result;
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (success) {
                                                    tipTv.setText("视频压缩完成");
                                                    // On success only the trimmed clip is removed, and
                                                    // only when its path matches the local clip pattern.
                                                    if (tempPath.contains("61learn/video_local/MP4_clip")) {
                                                        File file = new File(tempPath);
                                                        if (file.exists()) {
                                                            file.delete();
                                                        }
                                                    }

                                                    final long time = rightProgress - leftProgress;
                                                    if (time >= 1000) {
                                                        boolean flag = generatePreviewImage(outPath);
                                                        if (flag) {
                                                            int video_show_flag = getIntent().getIntExtra("video_show_flag", 0);
                                                            Serializable tabCodes = getIntent().getSerializableExtra("key_class_list");
                                                            Serializable item_list = getIntent().getSerializableExtra("item_list");
                                                            Intent intent = new Intent();
                                                            intent.putExtra("item", outPath);
                                                            intent.putExtra("item_1", mPreviewImagePath);
                                                            intent.putExtra("time", time);
                                                            intent.putExtra("msg_type", getIntent().getIntExtra("msg_type", 0));
                                                            intent.putExtra("video_show_flag", video_show_flag);
                                                            intent.putExtra("max_time", 20 * 1000);//最大20秒
                                                            if (!Util.isNullOrNil(tabCodes)) {
                                                                intent.putExtra("key_class_list", tabCodes);
                                                            }
                                                            if (!Util.isNullOrNil(item_list)) {
                                                                intent.putExtra("item_list", item_list);
                                                            }

                                                            String packageName = "com.zennotra.kindergarten";
                                                            if (!Util.isKindergarten(mContext)){
                                                                packageName = "com.brilemex.child";
                                                            }
                                                            String activityName = "com.brilemex.child.activity.VideoUploadActivity";
                                                            if (video_show_flag == 3) {
                                                                activityName = "com.brilemex.child.activity.VideoUploadInMediaShowActivity";
                                                            }

                                                            PluginUtil.startActivityForResultToLib(LocalVideoEditActivity.this, intent, 0, packageName, activityName);
                                                        } else {
                                                            Utilities.showShortToast(mContext, "创建视频缩略图失败");
                                                        }

                                                        dismissLoadingProgress();
                                                    }

                                                } else {
                                                    Toast.makeText(LocalVideoEditActivity.this, "抱歉，请重试", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                        final int p = (int) progress;
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                tipTv.setText("正在压缩视频:" + String.valueOf(p) + "%");
                                            }
                                        });
                                    }
                                });
                    }
                }
                } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.i(TAG, "error = %s", ex.getMessage());
                    }
            }else {
                // Small unrotated files go to the upload screen as trimmed, with the same intent
                // extras as the compressed paths.
                final long time = rightProgress - leftProgress;
                if (time >= 1000) {
                    boolean flag = generatePreviewImage(uri.getPath());
                    if (flag) {
                        int video_show_flag = getIntent().getIntExtra("video_show_flag", 0);
                        Serializable tabCodes = getIntent().getSerializableExtra("key_class_list");
                        Serializable item_list = getIntent().getSerializableExtra("item_list");
                        Intent intent = new Intent();
                        intent.putExtra("item", uri.getPath());
                        intent.putExtra("item_1", mPreviewImagePath);
                        intent.putExtra("time", time);
                        intent.putExtra("msg_type", getIntent().getIntExtra("msg_type", 0));
                        intent.putExtra("video_show_flag", video_show_flag);
                        intent.putExtra("max_time", 20 * 1000);//最大20秒
                        if (!Util.isNullOrNil(tabCodes)){
                            intent.putExtra("key_class_list", tabCodes);
                        }
                        if (!Util.isNullOrNil(item_list)){
                            intent.putExtra("item_list", item_list);
                        }

                        String packageName = "com.zennotra.kindergarten";
                        if (!Util.isKindergarten(mContext)){
                            packageName = "com.brilemex.child";
                        }
                        String activityName = "com.brilemex.child.activity.VideoUploadActivity";
                        if (video_show_flag == 3){
                            activityName = "com.brilemex.child.activity.VideoUploadInMediaShowActivity";
                        }
                        PluginUtil.startActivityForResultToLib(LocalVideoEditActivity.this, intent, 0
                                , packageName, activityName);
                    }else{
                        Utilities.showShortToast(mContext, "创建视频缩略图失败");
                    }

                    dismissLoadingProgress();
                }
            }
        }

        @Override
        public void cancelAction() {
            // A cancelled trim only closes the loading dialog.
            dismissLoadingProgress();
        }
        @Override
        public void onError(String message) {
            // Closes the dialog and shows the trimmer's error text as a toast.
            dismissLoadingProgress();
            Utilities.showShortToast(mContext, message);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On any return from the upload screen the tip is reset to the 30-second wording, with the
        // size and left gravity that the compression status text changed.
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.twentheen));
        tipTv.setGravity(Gravity.LEFT);
        tipTv.setText("您可以剪辑并上传30秒的视频，分别拖动左右滑块可选择视频内容。");
        // Only RESULT_OK releases the player and finishes this screen with RESULT_OK, so its
        // caller also learns the upload succeeded.
        if (Activity.RESULT_OK == resultCode){
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

}
