/*
 * Lets the user review a recorded video, enter a title, description, child name and school name,
 * pick exactly one upload category, and upload the video to the media show. onCreate reads the
 * launching intent's extras, builds the views and category checkboxes, wires the listeners, then
 * requests the linked school info to prefill two fields. Playback uses one MediaPlayer that draws
 * on the SurfaceView once its surface is created, and tapping the preview starts or stops it. A
 * successful upload deletes the temporary files, sends an update broadcast and finishes with
 * RESULT_OK. Re-recording replaces the video path, preview path and duration through
 * onActivityResult.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMediaShoeSchoolInfo;
import com.brilemex.child.entity.ResultShowTab.TabMediaShow;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.videorecorder.FFmpegRecorderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 上传视频(媒体展示)
 */
public class VideoUploadInMediaShowActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "childedu.VideoUploadInMediaShowActivity";

    private Context mContext;

    /**
     * Both paths come from the launching intent and are replaced by a re-recording result; the
     * delete action sets both to empty strings, which then blocks both upload and playback.
     */
    private String mVideoPath//视频地址
            , mVideoPreviewPath;//视频预览图片
    /**
     * Full category list from the intent; a null list leaves the category grid empty, so
     * mCurrentIndex stays -1 and upload can never pass the category check.
     */
    private List<TabMediaShow> mTabList;

    private EditText mTitleEt//标题
            , mDescEt//描述
            , mChildNameEt//孩子姓名
            , mSchoolNameEt;//学校姓名

    private GridLayout mGL;

    private View.OnClickListener mOnClickListener;
    /**
     * Filled once in initView with the uploadable categories; each checkbox's tag is its index
     * here, and the click listener expects mGL's children to follow this same order.
     */
    private List<TabMediaShow> mTargetTabList = new ArrayList<TabMediaShow>();

    /**
     * A single player reused for every playback: created in initView, attached to the surface in
     * surfaceCreated, reset before each start and released in onDestroy.
     */
    private MediaPlayer mPlayer;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ImageView mPlayIv;
    private ImageView mThumbIv;

    private RelativeLayout mSurfaceViewRL;

    /**
     * True between a successful start and a stop, completion, delete or re-record; the preview tap
     * reads it to choose between starting and stopping.
     */
    private boolean mIsPlaying = false;

    //当前选中分类的位置
    private int mCurrentIndex = -1;

    //记录选中分类Id
    private int mSelectedTypeId = 0;

    /**
     * When set, the preview area is resized to a 2:3 portrait box in initView.
     */
    private boolean mIsSize720_480;

    /**
     * Only handled in onActivityResult, where an OK result for this code is passed back to this
     * activity's own caller.
     */
    private static final int REQUEST_CODE_UPLOAD_SUCCESS = 500;

    private int mRecordTotalTime;//总时长

    /**
     * Request code for FFmpegRecorderActivity; its result carries the new video path, preview path
     * and duration under the same keys as the launching intent.
     */
    private static final int REQUEST_CODE_VIDEO_RECORD = 123;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_video_upload_in_media_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化，设置上下文，布局
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//预览时保持屏幕点亮
        mContext = this;
        setHeaderTitle(R.string.upload_video);
        setHeaderRightButton(R.string.upload, 0, this);
        // Order matters: extras must be read before initView uses the preview path and tab list,
        // and initView must create mPlayer before addListener sets its completion listener.
        getIntentValue();
        initView();
        addListener();
        // Runs last, so it sends category id 0 and whatever the fields hold at that moment.
        getData();
    }

    //获取跳转值
    private void getIntentValue() {
        mVideoPath = getIntent().getStringExtra("item");
        mVideoPreviewPath = getIntent().getStringExtra("item_1");
        // The extra must be an ArrayList for this cast; when it is absent the result is null.
        mTabList = (ArrayList<TabMediaShow>) getIntent().getSerializableExtra("item_list");
        // The duration arrives as a long under "time" and is narrowed to int; a missing extra
        // gives 0.
        mRecordTotalTime = (int) getIntent().getLongExtra("time", 0);
        mIsSize720_480 = getIntent().getBooleanExtra("is_size_720_480", false);
    }

    //设置界面元素
    private void initView() {
        mTitleEt = (EditText) findViewById(R.id.video_upload_title_et);
        mDescEt = (EditText) findViewById(R.id.video_upload_desc_et);
        mChildNameEt = (EditText) findViewById(R.id.video_upload_child_name_et);
        mSchoolNameEt = (EditText) findViewById(R.id.video_upload_school_name_et);
        mGL = (GridLayout) findViewById(R.id.video_upload_gl);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_upload_sfv);
        mPlayIv = (ImageView) findViewById(R.id.video_upload_play_iv);
        mThumbIv = (ImageView) findViewById(R.id.video_upload_thumb_iv);
        mSurfaceViewRL = (RelativeLayout) findViewById(R.id.video_upload_surface_rl);

        // The surface, its container and the thumbnail each get a width of 120 dp converted by
        // Util.dip2px and a height of width*3/2; a width of 240 px gives 360 px, and integer math
        // truncates, so 241 gives 361.
        if (mIsSize720_480) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            layoutParams1.width = Util.dip2px(mContext, 120);
            layoutParams1.height = layoutParams1.width * 3 / 2;
            mSurfaceView.setLayoutParams(layoutParams1);
            
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mSurfaceViewRL.getLayoutParams();
            layoutParams2.width = Util.dip2px(mContext, 120);
            layoutParams2.height = layoutParams2.width * 3 / 2;
            mSurfaceViewRL.setLayoutParams(layoutParams2);
            
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mThumbIv.getLayoutParams();
            layoutParams3.width = Util.dip2px(mContext, 120);
            layoutParams3.height = layoutParams3.width * 3 / 2;
            mThumbIv.setLayoutParams(layoutParams3);
        }
        
        mPlayer = new MediaPlayer();
        //设置背景,VM能在surfaceview上面播放
        mSurfaceView.setZOrderOnTop(false);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        //为surfaceview加入回调函数
        mSurfaceHolder = mSurfaceView.getHolder();
        // Registering the callback lets surfaceCreated attach mPlayer to this holder once the
        // surface exists.
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        //显示预览缩略图
        if (!Util.isNullOrNil(mVideoPreviewPath)) {
            mThumbIv.setImageBitmap(getLoacalBitmap(mVideoPreviewPath));
        }

        //获取上传类型列表,设置可选择上传
        if (mTabList != null) {
            TabMediaShow imageItem;
            for (int i = 0; i < mTabList.size(); i++) {
                imageItem = mTabList.get(i);
                // Null entries and entries whose isAllowUpload() is false are skipped, so a list
                // of four where two allow upload yields two checkboxes at indexes 0 and 1.
                if (imageItem != null && imageItem.isAllowUpload()) {//可以上传
                    mTargetTabList.add(imageItem);
                }
            }

            //类别单选点击事件
            mOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Acts as a single choice: with three boxes, tapping position 1 unchecks the
                    // boxes in cells 0 and 2, records index 1 and stores that tab's code as
                    // mSelectedTypeId. Each mGL child is expected to be a ViewGroup whose first
                    // child is the checkbox.
                    CheckBox checkBox = (CheckBox) v;
                    int position = (Integer) checkBox.getTag();
                    if (position >= 0 && position < mTargetTabList.size()) {
                        // Re-tapping the selected box skips the uncheck loop, but the
                        // setChecked(true) below re-checks it after the click toggled it off, so a
                        // selection can't be cleared.
                        if (mCurrentIndex != position) {
                            for (int i = 0; i < mTargetTabList.size(); i++) {
                                if (i == position) {
                                    continue;
                                }
                                CheckBox cb = (CheckBox) ((ViewGroup) mGL.getChildAt(i)).getChildAt(0);
                                cb.setChecked(false);
                            }
                            mCurrentIndex = position;
                        }

                        mSelectedTypeId = mTargetTabList.get(position).getCode();
                        checkBox.setChecked(true);
                    }
                }
            };

            TabMediaShow classItem;
            if (mTabList != null) {
                for (int i = 0; i < mTargetTabList.size(); i++) {
                    classItem = mTargetTabList.get(i);

                    if (classItem == null) {
                        continue;
                    }

                    // Inflated with mGL as parent but not attached, so the layout params suit the
                    // grid; the view is then added explicitly.
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_checkbox, mGL, false);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_class_checkbox);
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    checkBox.setText(Util.nullAsNil(classItem.getName()));
                    // The tag is the index into mTargetTabList, not mTabList, and the click
                    // listener reads it back as an Integer.
                    checkBox.setTag(i);
                    checkBox.setOnClickListener(mOnClickListener);

                    mGL.addView(view);
                }
            }
        }

    }

    //获取个人信息中关联的学校名称
    private void getData() {
        String fileType = "media";
        // Uses the same parameter layout as uploadMediaShow, but with empty file paths, zero
        // numbers and fileType "media"; only the child and school names in the response are used.
        API.getMediaShowSchoolInfo(Utilities.getUtypeInSchool(mContext), Util.isKindergarten(mContext), mSelectedTypeId, fileType, mTitleEt.getText().toString().trim(), mDescEt.getText().toString().trim(), mChildNameEt.getText().toString().trim(), mSchoolNameEt.getText().toString().trim(), "", "", "", "", 0, 0, "", 0, new CallBack<ResultMediaShoeSchoolInfo>() {

            @Override
            public void prepare(String url, AjaxParams params) {
                // The loading dialog shown here is dismissed in end.
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultMediaShoeSchoolInfo resultBase) {
                // Non-null names in the data overwrite whatever the user has typed; a null name
                // leaves its field unchanged.
                if (resultBase.getData() == null) {
                    Log.i(TAG, "success,but data is null!");
                } else {
                    //姓名栏补全
                    if (mChildNameEt != null && resultBase.getData().getChild_name() != null) {
                        mChildNameEt.setText(resultBase.getData().getChild_name());
                    }
                    //学校名称栏补全
                    if (mSchoolNameEt != null && resultBase.getData().getSchool_name() != null) {
                        mSchoolNameEt.setText(resultBase.getData().getSchool_name());
                    }
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.v(TAG, "getMediaShowSchoolInfo failure");
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }

        });
    }

    @SuppressWarnings("unused")
    private void uploadVideo() {
    }

    //一个android中把路径转成bitmap的方法
    public static Bitmap getLoacalBitmap(String url) {
        // Returns null when the path is empty, the file is missing or reading fails;
        // BitmapFactory.decodeStream also returns null for data it cannot decode, and
        // setImageBitmap(null) leaves the thumbnail empty.
        try {
            FileInputStream fis = null;
            if (Util.isNullOrNil(url)) {
                return null;
            } else {
                fis = new FileInputStream(url);
            }
            Bitmap bitmap = BitmapFactory.decodeStream(fis);  /// 把流转化为Bitmap图片
            fis.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //为surface view添加点击监听
    private void addListener() {
        // The preview container toggles playback, and the delete and re-record buttons share the
        // same onClick.
        mSurfaceViewRL.setOnClickListener(this);
        findViewById(R.id.video_upload_delete_tv).setOnClickListener(this);
        findViewById(R.id.video_upload_rerecording_tv).setOnClickListener(this);

        //自动播放完毕后的监听
        //为surface view添加点击播放监听，为音频监听播放完成事件
        OnCompletionListener onCompletion = new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On natural end, the playback flag is cleared and the play icon and thumbnail
                // reappear over the surface.
                stopPlayVideo();
                mPlayIv.setVisibility(View.VISIBLE);
                mThumbIv.setVisibility(View.VISIBLE);
                mIsPlaying = false;
            }
        };
        mPlayer.setOnCompletionListener(onCompletion);

        //点击其他地方，隐藏键盘
        findViewById(R.id.video_upload_total_ll).setOnTouchListener(new View.OnTouchListener() {
            // Both touch listeners return false, so touches still reach child views and an
            // EditText can still take focus after the keyboard hides; mChildNameEt's window token
            // stands for the whole window.
            public boolean onTouch(View v, MotionEvent event) {
                //点击EditText以外部分，收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mChildNameEt.getWindowToken(), 0);
                return false;
            }
        });

        findViewById(R.id.header_common).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //点击EditText以外部分，收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mChildNameEt.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //surface view必须重写的方法
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //surface view必须重写的方法
        if (mPlayer == null) {
            Log.e(TAG, "surfaceCreated mPlayer is null");
            return;
        }

        // The player can only draw once the surface exists, so the display is bound here;
        // STREAM_MUSIC routes sound to the media volume.
        mPlayer.setDisplay(mSurfaceHolder);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //surface view必须重写的方法
    }

    @Override
    public void onClick(View v) {
        // Checks run in the order title, category, video, and the first one that fails shows its
        // toast and stops, so an empty title is reported even when no category is chosen either.
        if (v.getId() == R.id.header_common_right_btn) {//上传媒体展示文件

            //标题为必填项
            if (Util.isNullOrNil(mTitleEt.getText().toString().trim())) {
                Utilities.showShortToast(mContext, R.string.please_input_title);
                return;
            }

            //类别为必选项
            if (mCurrentIndex == -1) {
                // mCurrentIndex starts at -1 and only changes through a checkbox tap, so this
                // blocks uploads until a category is picked.
                Utilities.showShortToast(mContext, "请选择上传的类别");
                return;
            }

            //如果视频地址为空，不能上传
            if (Util.isNullOrNil(mVideoPath)) {
                Utilities.showShortToast(mContext, R.string.no_video);
                return;
            }

            String fileType = "media";

            // Sends the preview image path, the video path and the recorded duration; the empty
            // strings and zeros fill parameters that this video upload does not use.
            API.uploadMediaShow(Utilities.getUtypeInSchool(mContext), Util.isKindergarten(mContext), mSelectedTypeId, fileType, mTitleEt.getText().toString().trim(), mDescEt.getText().toString().trim(), mChildNameEt.getText().toString().trim(), mSchoolNameEt.getText().toString().trim(), "", mVideoPreviewPath, "", "", 0, 0, mVideoPath, mRecordTotalTime, new CallBack<ResultBase>() {

                @Override
                public void prepare(String url, AjaxParams params) {
                    showCancelableLoadingProgress();
                }

                @Override
                public void success(ResultBase resultBase) {
                    Log.v(TAG, "uploadMediaShow success");
                    Utilities.showShortToast(mContext, "上传成功");

                    //删除缓存文件
                    deleteTempFiles();

                    //发送广播
                    Intent intent = new Intent("childedu.action.ACION_UPDATE_MEDIA_SHOW");
                    // setPackage limits the broadcast to receivers in the app's own package.
                    intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                    sendBroadcast(intent);

                    // The result is set and the activity closed on the main thread 500 ms after
                    // success.
                    MyHandlerThread.postToMainThreadDelayed(new Runnable() {

                        @Override
                        public void run() {
                            VideoUploadInMediaShowActivity.this.setResult(RESULT_OK);
                            VideoUploadInMediaShowActivity.this.finish();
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

        } else if (v.getId() == R.id.video_upload_surface_rl) {//播放录制的视频
            // If the player is idle and startPlayVideo fails, nothing changes and the thumbnail
            // stays; a tap while playing stops the video.
            if (!mIsPlaying && startPlayVideo()) {
                mIsPlaying = true;
                mPlayIv.setVisibility(View.GONE);
                mThumbIv.setVisibility(View.GONE);
            } else if (mIsPlaying) {
                stopPlayVideo();
                mIsPlaying = false;
                mPlayIv.setVisibility(View.VISIBLE);
                mThumbIv.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.video_upload_delete_tv) {//删除视频
            // Empty paths make the upload check show no_video and make startPlayVideo return
            // false, and the INVISIBLE container stops taking taps; the files on disk are not
            // deleted here.
            mVideoPath = "";
            mVideoPreviewPath = "";
            mSurfaceViewRL.setVisibility(View.INVISIBLE);
            stopPlayVideo();
            mIsPlaying = false;
        } else if (v.getId() == R.id.video_upload_rerecording_tv) {//重新录制
            // The recorder's result comes back through onActivityResult with
            // REQUEST_CODE_VIDEO_RECORD; meanwhile playback stops and the play overlay returns.
            Intent intent = new Intent(mContext, FFmpegRecorderActivity.class);
            intent.putExtra("is_from_media_show", true);
            startActivityForResult(intent, REQUEST_CODE_VIDEO_RECORD);
            stopPlayVideo();
            mIsPlaying = false;
            mPlayIv.setVisibility(View.VISIBLE);
            mThumbIv.setVisibility(View.VISIBLE);
        }
    }

    //删除缓存文件
    private void deleteTempFiles() {
        // Returns early if either path is empty, so after a delete action nothing is removed.
        if (Util.isNullOrNil(mVideoPreviewPath) || Util.isNullOrNil(mVideoPath)) {
            return;
        }

        File file;

        //删除第一帧预览图
        file = new File(mVideoPreviewPath);
        if (file.exists()) {
            file.delete();
        }

        //删除裁剪或压缩后生成的视频文件
        if (mVideoPath.contains("61learn/video_local/MP4_clip") || mVideoPath.contains("61learn/video_compress")) {
            // The preview image is deleted whenever it exists, but the video only when its path
            // contains one of the two directory substrings above; any other video file stays on
            // disk.
            file = new File(mVideoPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    //开始播放录制的视频,播放成功返回true
    private boolean startPlayVideo() {
        boolean b = false;
        if (!Util.isNullOrNil(mVideoPath)) {
            try {
                // reset returns the player to the idle state that setDataSource requires after an
                // earlier play, stop or completion. prepare runs synchronously, so the call waits
                // until the file is ready, and any exception shows a toast and returns false.
                mPlayer.reset();
                mPlayer.setDataSource(mVideoPath);
                mPlayer.setLooping(false);
                mPlayer.prepare();
                mPlayer.start();
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.showShortToast(mContext, "播放失败");
            }
        }

        return b;
    }

    //停止播放录制的视频
    private void stopPlayVideo() {
        mIsPlaying = false;//播放完毕后，设置isplaying变成false
        // Stops only while actually playing; after completion the player is left as is, and the
        // next startPlayVideo resets it.
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as leaving the recorder without a result, keep the current video.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_UPLOAD_SUCCESS) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == REQUEST_CODE_VIDEO_RECORD && data != null) {
                //重新拍摄视频
                mVideoPath = Util.nullAsNil(data.getStringExtra("item"));
                mVideoPreviewPath = Util.nullAsNil(data.getStringExtra("item_1"));
                mRecordTotalTime = (int) data.getLongExtra("time", 0);
                if (!Util.isNullOrNil(mVideoPreviewPath)) {
                    mThumbIv.setImageBitmap(getLoacalBitmap(mVideoPreviewPath));
                }

                mSurfaceViewRL.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Releasing frees the player; setting it to null makes a later surfaceCreated log and
        // return instead of using the released player.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
