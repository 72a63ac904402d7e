/*
 * Lets the user preview a recorded video, write a description, pick target classes and post it,
 * uploading the video file first and then a record that refers to the uploaded path. onCreate
 * starts uploadVideo at once, and the post button in onClick either waits for it
 * (mShouldContinue), calls uploadVideoInfo directly, or retries uploadVideo. A maximum record time
 * of 180000 selects a background mode: pending items are registered per class in
 * UploadingVideoManager, status changes are pushed there and broadcast, and the screen finishes
 * right after posting. Any other value keeps the screen open with progress dialogs until the
 * record upload succeeds.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolShareMsg.SchoolShareMessage;
import com.brilemex.child.entity.ResultSchoolShareMsg.SchoolShareMessage.UploadItem;
import com.brilemex.child.entity.ResultVideoItem;
import com.brilemex.child.entity.ResultVideoShowMsg;
import com.brilemex.child.entity.ResultVideoShowMsg.VideoShowMsg;
import com.brilemex.child.helper.UploadingVideoManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.TabCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Serves as its own surface callback, to attach the MediaPlayer once the preview surface exists,
 * and as the click listener for the post button, the class picker header and the preview area.
 */
public class VideoUploadActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener{
    /**
     * Only checked in onActivityResult; a RESULT_OK with this code deletes the local files and
     * closes the screen.
     */
    private static final int REQUEST_CODE_UPLOAD_SUCCESS = 500;
    private static final String TAG = "childedu.VideoUploadActivity";

    private Context mContext;

    /**
     * Local file that is uploaded, played in the preview and, depending on mode and folder,
     * deleted afterwards.
     */
    private String mVideoPath;
    private String mVideoPreviewPath;
    private EditText mContentEt;

    private TextView mSelectedClassTv;
    /**
     * Classes in the order the user ticked them; updateSelectedTv derives the label text and
     * mSelectedClassId from it.
     */
    private List<TabCode> mSelectedClassList;

    private LinearLayout mChooseLL;
    private LinearLayout mClassAreaLL;
    private ImageView mSymbolIv;
    /**
     * Shared by every class checkbox; it is created in addListener, which initView runs before
     * updateClassLLUI assigns it to the boxes.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener;

    /**
     * True only when the intent carries key_class_list, in which case at least one class must be
     * ticked before posting.
     */
    private boolean mShouldSelectClass;
    /**
     * Index 0 is the synthetic all-classes entry with code 0, and each index equals the checkbox
     * tag and the child position inside mClassAreaLL.
     */
    private List<TabCode> mClassList = null;
    /**
     * Comma-joined class codes such as "12,15"; exactly "0" means all classes, which
     * add/update/remove expand to every real class from index 1 of mClassList.
     */
    private String mSelectedClassId = "";

    private int mMsgType;

    private SurfaceHolder mSurfaceHolder = null;
    private SurfaceView mSurfaceView = null;
    private ImageView mPlayIv = null;
    private ImageView mThumbIv = null;
    private MediaPlayer mPlayer;
    private boolean mIsPlaying = false;

    /**
     * Value of the long "time" extra, truncated to int; uploadVideoInfo sends it multiplied by
     * 1000.
     */
    private int mRecordTime;

    /**
     * Set only when the server returned a non-empty path; onClick then skips straight to
     * uploadVideoInfo.
     */
    private boolean mUploadVideoSuccess = false;
    /**
     * True from the start of uploadVideo until its end callback, so a post tap in that window only
     * sets mShouldContinue.
     */
    private boolean mIsUploading = false;
    /**
     * Records that the user already pressed post, so a later video upload success goes on to post
     * the record and shows progress.
     */
    private boolean mShouldContinue = false;
    /**
     * Server-side path from the video upload, sent with the record and stored in each uploading
     * item.
     */
    private String mTempVideoPath = "";
    //Video show flag, need upload
    private int mVideoShowFlag = 0;

    /**
     * Exactly 180000 switches on background mode in every branch below; the default is 20000.
     */
    private int mMaxRecordTime;

    private boolean mIsSize720_480;

    private RelativeLayout mSurfaceRL;
    /**
     * Key for the uploading items: seconds since the epoch from initView, later replaced by the
     * sign the server returns.
     */
    private long mUniqueId;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_video_upload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on during preview and upload; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        setHeaderTitle(R.string.video_content);
        setHeaderRightButton(R.string.post_confirm, 0, this);
        getIntentValues();
        // getIntentValues must come first because initView reads mIsSize720_480 and
        // mVideoPreviewPath, and initView sets mUniqueId before uploadVideo sends it.
        initView();
        //开始上传视频
        uploadVideo();
    }

    private void getIntentValues() {
        // 视频路径
        mVideoPath = getIntent().getStringExtra("item");
        // 视频预览图路径
        mVideoPreviewPath = getIntent().getStringExtra("item_1");
        mMsgType = getIntent().getIntExtra("msg_type", 0);
        // The extra is read as a long and cast, so values beyond the int range would wrap.
        mRecordTime = (int) getIntent().getLongExtra("time", 0);
        mVideoShowFlag = getIntent().getIntExtra("video_show_flag", 0);
        mMaxRecordTime = getIntent().getIntExtra("max_time", 20000);
        mIsSize720_480 = getIntent().getBooleanExtra("is_size_720_480", false);
    }

    private void uploadVideo() {
        mIsUploading = true;
        API.uploadVideo(Utilities.getUtypeInSchool(mContext), mVideoPath, mVideoShowFlag, mUniqueId, new CallBack<ResultVideoItem>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                // The dialog appears only once the user has pressed post and only in the
                // foreground mode; a silent upload started by onCreate shows nothing.
                if (mShouldContinue && mMaxRecordTime != 180000)
                    showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultVideoItem t) {
                // A missing result, missing data or empty path is treated as no success, leaving
                // mUploadVideoSuccess false so a later post tap starts uploadVideo again.
                if (t != null && t.getData() != null && !Util.isNullOrNil(t.getData().getPath())) {
                    Log.v(TAG, "uploadVideo success");

                    mUploadVideoSuccess = true;
                    mTempVideoPath = t.getData().getPath();
                    // From here on the server sign replaces the time-based id for the record
                    // upload and the uploading-item updates.
                    mUniqueId = t.getData().getSign();

                    // Without a pending post tap the result is only stored; onClick later sees
                    // mUploadVideoSuccess and calls uploadVideoInfo itself.
                    if (mShouldContinue) {
                        if (mMaxRecordTime != 180000)
                            Utilities.showShortToast(mContext, "正在发布视频");
                        updateUploadingItem(SchoolShareMessage.STATUS_UPLOAD_VIDEO_SUCCESS);
                        uploadVideoInfo();

                        // Only files inside the clip or compress folders are removed after upload;
                        // a video from any other location stays on disk.
                        if (mVideoPath.contains("61learn/video_local/MP4_clip") ||
                                mVideoPath.contains("61learn/video_compress")) {
                            File file = new File(mVideoPath);
                            if (file != null && file.exists())
                                file.delete();
                        }
                    }
                } else {
                    Log.v(TAG, "uploadVideo success, but data null");
                }
            }

            public void failure(int retCode, AppException e) {
                Log.e(TAG, "uploadVideo failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                // Failures before the user pressed post are only logged, so the next post tap
                // retries via uploadVideo.
                if (mShouldContinue) {

                    if (mMaxRecordTime != 180000) {
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    } else {
                        Utilities.showShortToast(mContext, R.string.upload_fail);
                        if (retCode == 4) {
                            updateUploadingItem(SchoolShareMessage.STATUS_UPLOAD_VIDEO_FAIL);
                        } else {
                            mUniqueId = retCode;
                            updateUploadingItem(SchoolShareMessage.STATUS_UPLOAD_VIDEO_FAIL);
                        }
                        sendBroadcaset("childedu.action.ACTION_UPLOAD_VIDEO_FAIL");
                    }
                }
            }

            // Clearing mIsUploading here lets the next post tap choose between uploadVideoInfo and
            // a new uploadVideo.
            public void end() {
                dismissLoadingProgress();
                mIsUploading = false;
            }
        });
    }

    /**
     * Mirrors the class fan-out of addUploadingItem so the same keys are removed: class 0 without
     * class selection, every real class for "0", else each ticked class.
     */
    private void removeUploadingItem(long uniqueId) {
        if (!mShouldSelectClass) {
            UploadingVideoManager.getInstance().removeUploadingItem(0, uniqueId);
        } else {
            if (mSelectedClassId.equals("0")) {
                for (int i = 1; i < mClassList.size(); i++) {
                    int tempCode = mClassList.get(i).getCode();
                    UploadingVideoManager.getInstance().removeUploadingItem(tempCode, uniqueId);
                }
            } else {
                for (int i = 0; i < mSelectedClassList.size(); i++) {
                    int tempCode = mSelectedClassList.get(i).getCode();
                    UploadingVideoManager.getInstance().removeUploadingItem(tempCode, uniqueId);
                }
            }
        }
    }

    /**
     * Builds the pending share entry shown while uploading, in the initial status, with the full
     * UploadItem holding everything needed to redo both upload steps.
     */
    private SchoolShareMessage generateClassShareItem() {
        SchoolShareMessage tempItem = new SchoolShareMessage();
        tempItem.setUniqueId(mUniqueId);
        tempItem.setVideo_cover(mVideoPreviewPath);
        tempItem.setContent(mContentEt.getText().toString().trim());
        tempItem.setIs_video(1);
        // Send time is stored in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        tempItem.setSend_time(new Date().getTime()/1000L);
        tempItem.setUploadStatus(SchoolShareMessage.STATUS_UPLOAD_VIDEO_INIT);

        UploadItem uploadItem = new UploadItem();
        uploadItem.setVideoPath(mVideoPath);
        uploadItem.setVideoShowFlag(mVideoShowFlag);
        uploadItem.setShouldSelectClass(mShouldSelectClass);
        if (mShouldSelectClass) {
            uploadItem.setSelectClassList(mSelectedClassList);
            uploadItem.setClassList(mClassList);
        }
        uploadItem.setVideoPath(mVideoPath);
        uploadItem.setVideoShowFlag(mVideoShowFlag);
        uploadItem.setUniqueId(mUniqueId);
        uploadItem.setContent(mContentEt.getText().toString().trim());
        uploadItem.setMsgType(mMsgType);
        uploadItem.setSelectedClassId(mSelectedClassId);
        uploadItem.setTempVideoPath(mTempVideoPath);
        uploadItem.setRecordTime(mRecordTime);
        uploadItem.setVideoPreviewPath(mVideoPreviewPath);
        tempItem.setUploadItem(uploadItem);

        // Account JSON is read from shared preferences; if it cannot be parsed or a key is
        // missing, the item keeps no user name, nick name or avatar for the remaining keys.
        try {
            String userName = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("username");
            String nickName = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("nickname");
            String avatar = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("avatar");
            tempItem.setUser_name(userName);
            tempItem.setNick_name(nickName);
            tempItem.setAvatar(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempItem;
    }

    /**
     * Same content as generateClassShareItem but with the caller's status, used to replace an
     * existing pending item keyed by mUniqueId.
     */
    private SchoolShareMessage updateClassShareItem(int uploadStatus) {
        SchoolShareMessage tempItem = new SchoolShareMessage();
        tempItem.setUniqueId(mUniqueId);
        tempItem.setVideo_cover(mVideoPreviewPath);
        tempItem.setContent(mContentEt.getText().toString().trim());
        tempItem.setIs_video(1);
        tempItem.setSend_time(new Date().getTime()/1000L);
        tempItem.setUploadStatus(uploadStatus);

        UploadItem uploadItem = new UploadItem();
        uploadItem.setShouldSelectClass(mShouldSelectClass);
        if (mShouldSelectClass) {
            uploadItem.setSelectClassList(mSelectedClassList);
            uploadItem.setClassList(mClassList);
        }
        uploadItem.setVideoPath(mVideoPath);
        uploadItem.setVideoShowFlag(mVideoShowFlag);
        uploadItem.setUniqueId(mUniqueId);
        uploadItem.setContent(mContentEt.getText().toString().trim());
        uploadItem.setMsgType(mMsgType);
        uploadItem.setSelectedClassId(mSelectedClassId);
        uploadItem.setTempVideoPath(mTempVideoPath);
        uploadItem.setRecordTime(mRecordTime);
        uploadItem.setVideoPreviewPath(mVideoPreviewPath);
        tempItem.setUploadItem(uploadItem);

        try {
            String userName = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("username");
            String nickName = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("nickname");
            String avatar = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("avatar");
            tempItem.setUser_name(userName);
            tempItem.setNick_name(nickName);
            tempItem.setAvatar(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempItem;
    }

    /**
     * Binds views, sizes the preview, prepares the surface and player, then builds the class
     * picker when a class list was passed in.
     */
    private void initView() {
        mContentEt = (EditText) findViewById(R.id.video_upload_desc_et);
        mSymbolIv = (ImageView) findViewById(R.id.video_upload_publish_iv);
        mSelectedClassTv = (TextView) findViewById(R.id.video_upload_selected_class_tv);
        mChooseLL = (LinearLayout) findViewById(R.id.video_upload_select_class_ll_1);
        mClassAreaLL = (LinearLayout) findViewById(R.id.video_upload_select_class_ll_2);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_upload_surfaceview);
        mPlayIv = (ImageView) findViewById(R.id.video_upload_play_iv);
        mThumbIv = (ImageView) findViewById(R.id.video_upload_thumb_iv);
        mSurfaceRL = (RelativeLayout) findViewById(R.id.video_upload_surface_rl);

        Log.v(TAG, "mIsSize720_480 = " + mIsSize720_480);
        // For 720x480 videos the preview becomes portrait: width 150dp and height 1.5 times that
        // in pixels, e.g. 300 px wide gives 450 px high, inside a 160 by 225dp container.
        if (mIsSize720_480) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            params1.width = Util.dip2px(mContext, 150f);
            params1.height = params1.width * 3 / 2;
            mSurfaceView.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mSurfaceRL.getLayoutParams();
            params2.width = Util.dip2px(mContext, 160f);
            params2.height = Util.dip2px(mContext, 225f);
            mSurfaceRL.setLayoutParams(params2);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mThumbIv.getLayoutParams();
            params3.width = Util.dip2px(mContext, 150f);
            params3.height = params3.width * 3 / 2;
            mThumbIv.setLayoutParams(params3);
        }

        mSurfaceView.setZOrderOnTop(false);
        // Translucent format with the surface kept below the window lets the thumbnail and play
        // icon show over the preview area until playback starts.
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        if (!Util.isNullOrNil(mVideoPreviewPath))
            mThumbIv.setImageBitmap(Utilities.getLoacalBitmap(mVideoPreviewPath));

        // The player must exist before addListener, which registers its completion listener.
        mPlayer = new MediaPlayer();

        // Created before any checkbox exists because the shared listener and updateSelectedTv read
        // it.
        mSelectedClassList = new ArrayList<TabCode>();
        addListener();

        ArrayList<TabCode> tempClassList = (ArrayList<TabCode>) getIntent().getSerializableExtra("key_class_list");
        if (tempClassList != null) {
            mShouldSelectClass = true;
            findViewById(R.id.video_upload_select_class_ll_1).setVisibility(View.VISIBLE);
            mClassList = new ArrayList<TabCode>();

            // Prepended entry with code 0 stands for all classes; the real classes follow from
            // index 1.
            TabCode tempItem_all_class = new TabCode(0, getResources().getString(R.string.all_class));
            mClassList.add(tempItem_all_class);
            for (int i = 0; i < tempClassList.size(); i++) {
                mClassList.add(tempClassList.get(i));
            }
            updateClassLLUI();
        } else {
            mShouldSelectClass = false;
        }
        // Initial key, e.g. 1700000000 for a launch at that second, used until the server returns
        // a sign.
        mUniqueId = System.currentTimeMillis() / 1000;
    }

    /**
     * Sets the click targets and builds the checkbox listener and playback completion handling.
     */
    private void addListener() {
        findViewById(R.id.video_upload_surface_rl).setOnClickListener(this);
        mChooseLL.setOnClickListener(this);

        mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox tempCb = (CheckBox) buttonView;
                // The tag set in updateClassLLUI is the index into mClassList.
                int index = (Integer) tempCb.getTag();
                if (isChecked) {

                    // 被点击的checkbox加入到选中列表中
                    if (!mSelectedClassList.contains(mClassList.get(index)))
                        mSelectedClassList.add(mClassList.get(index));
                    // 如果选择了全部班级，其他checkbox不能被选中
                    if (index == 0) {
                        // Ticking all classes unticks every other box; each setChecked(false)
                        // re-enters this listener with isChecked false, which already removes that
                        // class, so the contains check below is then a no-op.
                        for (int i = 1; i < mClassList.size(); i++) {
                            ViewGroup tempVg = (ViewGroup) mClassAreaLL.getChildAt(i);
                            ((CheckBox) tempVg.getChildAt(0)).setChecked(false);
                            if (mSelectedClassList.contains(mClassList.get(i)))
                                mSelectedClassList.remove(mClassList.get(i));
                        }
                    } else {
                        // 非全部班级的checkbox被点击，全部班级checkbox应该置为false
                        ViewGroup tempVg = (ViewGroup) mClassAreaLL.getChildAt(0);
                        ((CheckBox) tempVg.getChildAt(0)).setChecked(false);
                        if (mSelectedClassList.contains(mClassList.get(0)))
                            mSelectedClassList.remove(mClassList.get(0));
                    }
                } else {
                    // Unticking removes the class; the order of the remaining entries is kept for
                    // the label.
                    if (mSelectedClassList.contains(mClassList.get(index)))
                        mSelectedClassList.remove(mClassList.get(index));
                }
                updateSelectedTv();
            }
        };

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayVideo();
                mPlayIv.setVisibility(View.VISIBLE);
                mThumbIv.setVisibility(View.VISIBLE);
                mIsPlaying = false;
            }
        });
    }

    /**
     * Rebuilds label and id string from the ticked list, e.g. classes A (12) and B (15) give "A,B"
     * and "12,15", and an empty list gives the none-selected text with mSelectedClassId "".
     */
    private void updateSelectedTv() {
        String tempStr = "";
        mSelectedClassId = "";
        // 选中班级的显示在右侧，用逗号隔开，逗号后面无空格
        if (mSelectedClassList.size() == 0) {
            tempStr = getResources().getString(R.string.select_none_class);
        }
        else {
            for (int i = 0; i < mSelectedClassList.size(); i++) {
                tempStr = tempStr + mSelectedClassList.get(i).getName() + ",";
                mSelectedClassId = mSelectedClassId + mSelectedClassList.get(i).getCode() + ",";
            }
            // Removes the trailing comma left by the loop; safe only because this branch has at
            // least one entry.
            tempStr = tempStr.substring(0, tempStr.length() - 1);
            mSelectedClassId = mSelectedClassId.substring(0, mSelectedClassId.length() - 1);
        }
        mSelectedClassTv.setText(tempStr);
    }

    /**
     * One checkbox per mClassList entry, in list order, so child i of mClassAreaLL matches index i
     * used by the listener.
     */
    private void updateClassLLUI() {
        mClassAreaLL.removeAllViews();
        for (int i = 0; i < mClassList.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_checkbox, mClassAreaLL, false);
            CheckBox cb = (CheckBox) view.findViewById(R.id.item_class_checkbox);
            cb.setText(mClassList.get(i).getName());
            cb.setTag(i);
            cb.setOnCheckedChangeListener(mOnCheckChangeListener);
            mClassAreaLL.addView(view);
        }
    }

    private void showClassLL(boolean isShow) {
        if (isShow)
            mClassAreaLL.setVisibility(View.VISIBLE);
        else
            mClassAreaLL.setVisibility(View.GONE);
    }

    /**
     * Registers one pending item per target class, each built separately; without class selection
     * the single item goes under class 0.
     */
    private void addUploadingItem() {
        if (!mShouldSelectClass) {
            UploadingVideoManager.getInstance().addUploadingItem(0, generateClassShareItem());
        } else {
            if (mSelectedClassId.equals("0")) {
                for (int i = 1; i < mClassList.size(); i++) {
                    int tempCode = mClassList.get(i).getCode();
                    UploadingVideoManager.getInstance().addUploadingItem(tempCode, generateClassShareItem());
                }
            } else {
                for (int i = 0; i < mSelectedClassList.size(); i++) {
                    int tempCode = mSelectedClassList.get(i).getCode();
                    UploadingVideoManager.getInstance().addUploadingItem(tempCode, generateClassShareItem());
                }
            }
        }
    }

    /**
     * Pushes the given status to every pending item of this video, using the same class fan-out as
     * addUploadingItem.
     */
    private void updateUploadingItem(int uploadStatus) {
        if (!mShouldSelectClass) {
            UploadingVideoManager.getInstance().updateUploadingItem(0, mUniqueId, updateClassShareItem(uploadStatus));
        } else {
            if (mSelectedClassId.equals("0")) {
                for (int i = 1; i < mClassList.size(); i++) {
                    int tempCode = mClassList.get(i).getCode();
                    UploadingVideoManager.getInstance().updateUploadingItem(tempCode, mUniqueId, updateClassShareItem(uploadStatus));
                }
            } else {
                for (int i = 0; i < mSelectedClassList.size(); i++) {
                    int tempCode = mSelectedClassList.get(i).getCode();
                    UploadingVideoManager.getInstance().updateUploadingItem(tempCode, mUniqueId, updateClassShareItem(uploadStatus));
                }
            }
        }
    }

    private void uploadVideoInfoInBackground() {
    }

    /**
     * Posts the record that links the uploaded path, description, classes and duration; in
     * background mode the pending items are first marked as record upload started.
     */
    private void uploadVideoInfo() {
        if (mMaxRecordTime == 180000) {
            updateUploadingItem(SchoolShareMessage.STATUS_UPLOAD_VIDEO_INFO_INIT);
        }
        // mRecordTime is scaled by 1000 here, e.g. 15 is sent as 15000.
        API.uploadVideoRecord(Utilities.getUtypeInSchool(mContext),
                mUniqueId,
                mMsgType,
                mContentEt.getText().toString().trim(),
                mSelectedClassId,
                mRecordTime * 1000,
                mTempVideoPath,
                Util.nullAsNil(mVideoPreviewPath),
                mVideoShowFlag,
                new CallBack<ResultVideoShowMsg>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        // Showing the dialog is posted to the main thread because this callback
                        // may run on another thread.
                        if (VideoUploadActivity.this.mMaxRecordTime != 180000) {
                            MyHandlerThread.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    VideoUploadActivity.this.showCancelableLoadingProgress();
                                }
                            });
                        }
                    }

                    @Override
                    public void success(ResultVideoShowMsg t) {
                        // An empty data list counts as no success and leaves the screen and
                        // pending items as they are.
                        if (t != null && t.getData() != null && t.getData().size() != 0) {
                            Log.v(TAG, "uploadVideoRecord success");
                            Utilities.showShortToast(VideoUploadActivity.this.mContext, t.getMsg());

                            VideoShowMsg msg = t.getData().get(0);
                            mUniqueId = msg.getSign();
                            if (msg != null) {
                                // Foreground mode just releases the player and returns RESULT_OK;
                                // onDestroy then deletes the local files.
                                if (mMaxRecordTime != 180000) {
                                    VideoUploadActivity.this.release();
                                    VideoUploadActivity.this.setResult(RESULT_OK);
                                    VideoUploadActivity.this.finish();
                                } else {
                                    // Background mode marks success, drops the pending items,
                                    // notifies listeners and deletes the copied video and preview
                                    // itself, since onDestroy keeps files in this mode.
                                    VideoUploadActivity.this.updateUploadingItem(SchoolShareMessage.STATUS_UPLOAD_VIDEO_INFO_SUCCESS);
                                    VideoUploadActivity.this.removeUploadingItem(mUniqueId);
                                    sendBroadcaset("childedu.action.ACTION_UPLOAD_VIDEO_SUCCESS");

                                    if (mVideoPath.contains("61learn/video_local/MP4_clip") ||
                                            mVideoPath.contains("61learn/video_compress")) {
                                        File file = new File(mVideoPath);
                                        if (file != null && file.exists())
                                            file.delete();
                                    }

                                    if (!Util.isNullOrNil(mVideoPreviewPath)) {
                                        File file = new File(mVideoPreviewPath);
                                        if (file != null && file.exists())
                                            file.delete();
                                    }

                                    VideoUploadActivity.this.setResult(RESULT_OK);
                                    VideoUploadActivity.this.finish();
                                }
                            }
                        } else {
                            Log.v(TAG, "uploadVideoRecord success, but data null");
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e(TAG, "uploadVideoRecord failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                        // Foreground mode shows the server message and stays open for another post
                        // tap; background mode marks the pending items failed and broadcasts the
                        // failure.
                        if (mMaxRecordTime != 180000) {
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                        } else {
                            Utilities.showShortToast(mContext, R.string.upload_fail);
                            if (retCode == 4) {
                                updateUploadingItem(SchoolShareMessage.STATUS_UPLOAD_VIDEO_INFO_FAIL);
                            } else {
                                mUniqueId = retCode;
                                updateUploadingItem(SchoolShareMessage.STATUS_UPLOAD_VIDEO_INFO_FAIL);
                            }
                            sendBroadcaset("childedu.action.ACTION_UPLOAD_VIDEO_FAIL");
                        }
                    }

                    @Override
                    public void end() {
                        // Matches prepare, which only showed a dialog outside background mode.
                        if (mMaxRecordTime != 180000)
                            dismissLoadingProgress();
                    }

                });
    }

    /**
     * Sends the action only to this application's package; null or empty names send nothing.
     */
    private void sendBroadcaset(String actionName) {
        if (!Util.isNullOrNil(actionName)) {
            Intent it = new Intent(actionName);
            it.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
            sendBroadcast(it);
        }
    }

    @Override
    public void onClick(View v) {
        // Post button: validates input, then records intent to continue or starts the next upload
        // step.
        if (v.getId() == R.id.header_common_right_btn) {
            // Parsed as (list non-empty) or (no class selection needed), so posting without
            // classes is allowed only when no class list was passed in.
            if (mSelectedClassList != null && mSelectedClassList.size() > 0 || !mShouldSelectClass) {
                // Descriptions containing an underscore are rejected before anything is sent.
                if (mContentEt.getText().toString().trim().contains("_"))
                    Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
                else {
                    // Background mode registers the pending items and announces the start before
                    // any upload step runs.
                    if (mMaxRecordTime == 180000) {
                        addUploadingItem();
                        sendBroadcaset("childedu.action.ACTION_UPLOAD_VIDEO_INITIATE");
                    }

                    // Video still uploading: the success callback will run uploadVideoInfo because
                    // mShouldContinue is now set.
                    if (mIsUploading) {
                        mShouldContinue = true;
                        if (mMaxRecordTime != 180000) {
                            Utilities.showShortToast(mContext, "正在压缩视频");
                            showCancelableLoadingProgress();
                        }
                    } else {
                        if (mUploadVideoSuccess) {
                            if (mMaxRecordTime != 180000) {
                                Utilities.showShortToast(mContext, "正在发布视频");
                            }
                            uploadVideoInfo();
                        } else {
                            // Earlier video upload failed or returned no path, so it is restarted
                            // with mShouldContinue set to go on to the record.
                            if (mMaxRecordTime != 180000)
                                Utilities.showShortToast(mContext, "开始压缩视频");
                            mShouldContinue = true;
                            uploadVideo();
                        }
                    }
                    // Background mode closes at once; the remaining steps report through the
                    // pending items and broadcasts.
                    if (mMaxRecordTime == 180000) {
                        Utilities.showShortToast(mContext, "正在后台上传，上传成功后在班级圈列表会有相应显示");
                        finish();
                    }
                }
            } else {
                Utilities.showShortToast(mContext, R.string.select_class);
            }
        } else if (v.getId() == R.id.video_upload_select_class_ll_1) {
            // Toggles the class list and swaps the arrow icon to match.
            if (mClassAreaLL.getVisibility() == View.VISIBLE) {
                showClassLL(false);
                mSymbolIv.setImageResource(R.drawable.btn_browser);
            } else {
                showClassLL(true);
                mSymbolIv.setImageResource(R.drawable.btn_browser2);
            }
        } else if (v.getId() == R.id.video_upload_surface_rl) {
            // Starts playback only when startPlayVideo succeeds, otherwise the thumbnail and play
            // icon stay visible.
            if (!mIsPlaying && startPlayVideo()) {
                mIsPlaying = true;
                // 隐藏闪动按钮
                mPlayIv.setVisibility(View.GONE);
                mThumbIv.setVisibility(View.GONE);
            } else if (mIsPlaying) {
                stopPlayVideo();
                mIsPlaying = false;
                // 显示闪动按钮
                mPlayIv.setVisibility(View.VISIBLE);
                mThumbIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops and frees the player; mPlayer becomes null, which surfaceCreated checks.
     */
    private void release() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying())
                mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released first, before the files it may be reading are deleted.
        release();

        //录制时长为三分钟的时候，不删除视频
        if (mMaxRecordTime != 180000) {
            // Foreground mode deletes the video and preview whether or not the post finished;
            // background mode keeps them because the pending items still refer to mVideoPath.
            File file = new File(mVideoPath);
            if (file != null && file.exists())
                file.delete();
            if (!Util.isNullOrNil(mVideoPreviewPath)) {
                file = new File(mVideoPreviewPath);
                if (file != null && file.exists())
                    file.delete();
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer == null) {
            Log.e(TAG, "surfaceCreated mPlayer is null");
            return;
        }

        mPlayer.setDisplay(mSurfaceHolder);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Plays mVideoPath from the start each time; returns false for an empty path or any player
     * error, after a toast.
     */
    private boolean startPlayVideo() {
        if (!Util.isNullOrNil(mVideoPath)) {
            try {
                // Reset returns the player to idle so a new data source can be set after a stop or
                // completion.
                mPlayer.reset();
                mPlayer.setDataSource(mVideoPath);
                mPlayer.setLooping(false);//是否循环播放
                // prepare is synchronous, so the click handler waits until the file is opened.
                mPlayer.prepare();
                mPlayer.start();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.showShortToast(mContext, "播放失败");
            }
        }
        return false;
    }

    /**
     * After stop the player must be prepared again, which startPlayVideo handles through reset.
     */
    private void stopPlayVideo() {
        mIsPlaying = false;
        if (mPlayer.isPlaying())
            mPlayer.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success for request code 500, both local files are deleted and RESULT_OK is passed on
        // to the caller before closing.
        if (requestCode == REQUEST_CODE_UPLOAD_SUCCESS
                && resultCode == RESULT_OK) {
            File file = new File(mVideoPath);
            if (file != null && file.exists())
                file.delete();
            file = new File(mVideoPreviewPath);
            if (file != null && file.exists())
                file.delete();
            setResult(RESULT_OK);
            finish();
        }
    }

}
