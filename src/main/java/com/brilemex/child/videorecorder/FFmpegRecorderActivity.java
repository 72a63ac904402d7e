/*
 * Records a video with the device camera and passes it to the next step. onResume opens the camera
 * and starts its preview, and the record button switches between startRecord and stopRecord. A
 * recording also stops itself when the recorder reports that the maximum duration was reached.
 * stopRecord(true) goes on to handOn, which either returns the file to the caller or opens an
 * upload screen, and onActivityResult closes this screen once the upload succeeds. mCamera,
 * mMediaRecorder, mIsRecording and mStartTime are shared by all of these steps, and onPause
 * releases everything so the next onResume starts over.
 */
package com.brilemex.child.videorecorder;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.R;

import java.io.File;
import java.io.Serializable;

/**
 * 拍摄视频：用相机录一段视频（最长 "max_time" 毫秒），录完后带着视频文件（"item"）、第一帧预览图
 * （"item_1"）和时长（"time"，作品秀为毫秒，否则为秒）往下走：从上传页重拍时（"is_from_media_show"）交回给上传页；
 * 否则打开上传页（"video_show_flag" 3 为作品秀上传），上传成功后以 RESULT_OK 结束。
 * "msg_type", "key_class_list" and "item_list" are handed on to the upload screen.
 */
public class FFmpegRecorderActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "childedu.FFmpegRecorderActivity";

    /**
     * Sent with the upload screen's start in handOn and checked again in onActivityResult.
     */
    private static final int REQUEST_CODE_UPLOAD_VIDEO = 1;

    private SurfaceView mSurfaceView;
    private TextView mTimeTv;
    private Button mRecordBtn;

    /**
     * Opened in onResume and released in onPause; it stays null when opening failed, and
     * startRecord checks for that.
     */
    private Camera mCamera;
    /**
     * Exists only from startRecord until releaseRecorder.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Guards the timer runnable, the max-duration listener and onPause, so each recording is
     * stopped once.
     */
    private boolean mIsRecording;
    /**
     * elapsedRealtime at the moment recording began; used for the time shown on screen and for the
     * length handed on.
     */
    private long mStartTime;
    /**
     * Limit in milliseconds, given to MediaRecorder.setMaxDuration and used to cap the reported
     * length.
     */
    private int mMaxTime;
    /**
     * Set by startRecord for each new recording and read again by handOn.
     */
    private String mVideoPath;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Updates the time shown about once a second and stops rescheduling itself once mIsRecording
     * turns false.
     */
    private final Runnable mTimeRunnable = new Runnable() {

        @Override
        public void run() {
            if (mIsRecording) {
                mTimeTv.setText(StrTime.gettim(SystemClock.elapsedRealtime() - mStartTime));
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the screen from turning off during a long recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ffmpeg_recorder);
        mSurfaceView = (SurfaceView) findViewById(R.id.ffmpeg_recorder_sv);
        mTimeTv = (TextView) findViewById(R.id.ffmpeg_recorder_time_tv);
        mRecordBtn = (Button) findViewById(R.id.ffmpeg_recorder_record_btn);
        mRecordBtn.setOnClickListener(this);
        findViewById(R.id.ffmpeg_recorder_cancel_btn).setOnClickListener(this);
        // surfaceCreated attaches the preview once the surface exists.
        mSurfaceView.getHolder().addCallback(this);
        // With no extra given, the limit is 20000 ms, that is 20 seconds.
        mMaxTime = getIntent().getIntExtra("max_time", 20000);
        mTimeTv.setText(StrTime.gettim(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is released on every pause, so each resume opens it again, and a failed open
        // is retried on the next resume.
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                // The surface may not exist yet at this point; surfaceCreated repeats these two
                // calls when it does.
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                mCamera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "open camera failed: %s", e.getMessage());
                Utilities.showShortToast(this, R.string.screens_recorder_camera_fail);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving mid-recording stops without going on, so no upload screen opens from the
        // background.
        if (mIsRecording) {
            stopRecord(false);
        }
        // Frees the camera while this screen is paused; onResume opens it again.
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ffmpeg_recorder_record_btn) {
            if (mIsRecording) {
                stopRecord(true);
            } else {
                startRecord();
            }
        } else if (v.getId() == R.id.ffmpeg_recorder_cancel_btn) {
            // Finishes without setting a result, so the caller gets RESULT_CANCELED.
            finish();
        }
    }

    private File getRecordDir() {
        File dir;
        // Uses external storage when it is mounted and the app's internal files directory
        // otherwise, with the same subfolder in both.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), "61learn/video_record");
        } else {
            dir = new File(getFilesDir(), "61learn/video_record");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private void startRecord() {
        // Without a camera there is nothing to record from, so only a toast is shown.
        if (mCamera == null) {
            Utilities.showShortToast(this, R.string.screens_recorder_camera_fail);
            return;
        }
        // File name is "VID_" plus the current time in milliseconds plus ".mp4".
        mVideoPath = new File(getRecordDir(), "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        try {
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
            // it again.
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            // MediaRecorder needs this order: sources, then output format, then encoders and the
            // other settings, then prepare and start.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoSize(640, 480);
            mMediaRecorder.setOutputFile(mVideoPath);
            mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
            // When the limit is reached, the recorder reports
            // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to the listener below.
            mMediaRecorder.setMaxDuration(mMaxTime);
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // Reaching the limit goes on just like pressing stop; the flag check skips it
                    // if the user has already stopped.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mIsRecording) {
                        stopRecord(true);
                    }
                }
            });
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "start record failed: %s", e.getMessage());
            // Releasing also locks the camera again, so the preview can go on and a later try
            // starts clean.
            releaseRecorder();
            Utilities.showShortToast(this, R.string.screens_recorder_record_fail);
            return;
        }
        // Set only after start succeeded, so neither the button nor onPause calls stop on a
        // recorder that never started.
        mIsRecording = true;
        mStartTime = SystemClock.elapsedRealtime();
        mRecordBtn.setText(R.string.screens_recorder_stop);
        mHandler.post(mTimeRunnable);
    }

    /** Stops the recording; with goOn the video goes on to the next step. */
    private void stopRecord(boolean goOn) {
        // Cleared first so the timer and the max-duration listener stop acting on this recording.
        mIsRecording = false;
        mHandler.removeCallbacks(mTimeRunnable);
        // Capped at the limit: with a 20000 ms limit and 20350 ms elapsed, 20000 is handed on.
        long recordTime = Math.min(SystemClock.elapsedRealtime() - mStartTime, mMaxTime);
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example when stopped right after start; the file is then not handed on.
            mMediaRecorder.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop record failed: %s", e.getMessage());
            // The toast is shown only when the user expected to go on; a stop from onPause stays
            // silent.
            if (goOn) {
                Utilities.showShortToast(this, R.string.screens_recorder_record_fail);
            }
            goOn = false;
        }
        releaseRecorder();
        mRecordBtn.setText(R.string.screens_recorder_start);
        if (goOn) {
            handOn(recordTime);
        }
    }

    private void handOn(long millis) {
        // The preview image goes next to the video, named after it: VID_….mp4 becomes
        // VID_….mp4.jpg.
        String previewPath = new File(getRecordDir(), new File(mVideoPath).getName() + ".jpg").getAbsolutePath();
        if (!Utilities.transformVideoThumbnail2File(mVideoPath, 360, 540, MediaStore.Images.Thumbnails.MINI_KIND, previewPath)) {
            // When no thumbnail could be written, "item_1" is sent as an empty string.
            previewPath = "";
        }
        Intent intent = new Intent();
        intent.putExtra("item", mVideoPath);
        intent.putExtra("item_1", previewPath);
        // 作品秀的上传页收毫秒（作品秀列表除以 1000 显示），班级圈的上传页收秒（它乘以 1000 发送）
        boolean mediaShow = getIntent().getBooleanExtra("is_from_media_show", false)
                || getIntent().getIntExtra("video_show_flag", 0) == 3;
        // 12345 ms is sent as 12345 for the media show and as 12 otherwise, since the division
        // truncates.
        intent.putExtra("time", mediaShow ? millis : millis / 1000);
        // When reshooting from the upload screen, the file only goes back to it, without the
        // extras added below.
        if (getIntent().getBooleanExtra("is_from_media_show", false)) {
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        int videoShowFlag = getIntent().getIntExtra("video_show_flag", 0);
        intent.putExtra("msg_type", getIntent().getIntExtra("msg_type", 0));
        intent.putExtra("video_show_flag", videoShowFlag);
        intent.putExtra("max_time", mMaxTime);
        // The lists are passed on only when the caller gave them.
        Serializable classList = getIntent().getSerializableExtra("key_class_list");
        if (classList != null) {
            intent.putExtra("key_class_list", classList);
        }
        Serializable tabList = getIntent().getSerializableExtra("item_list");
        if (tabList != null) {
            intent.putExtra("item_list", tabList);
        }
        // Flag 3 picks the media-show upload screen; the screen is started by class name in this
        // app's own package.
        String activityName = "com.brilemex.child.activity.VideoUploadActivity";
        if (videoShowFlag == 3) {
            activityName = "com.brilemex.child.activity.VideoUploadInMediaShowActivity";
        }
        PluginUtil.startActivityForResultToLib(this, intent, REQUEST_CODE_UPLOAD_VIDEO, getPackageName(), activityName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful upload closes this screen; otherwise the user stays here and can
        // record again.
        if (requestCode == REQUEST_CODE_UPLOAD_VIDEO && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * reset comes before release, and the field is cleared so the recorder is not reused. The
     * camera is then locked back to this app after startRecord unlocked it.
     */
    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (Exception e) {
                Log.e(TAG, "lock camera failed: %s", e.getMessage());
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Connects the preview when the camera was opened before the surface existed.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "preview failed: %s", e.getMessage());
            }
        }
    }

    /**
     * Size changes are not handled.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Nothing to do here, since onPause releases the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
