/*
 * Lets a teacher compose and publish a class post made of text with emoji, up to three photos and
 * at most one plain voice recording and one story recording, plus target classes and an optional
 * reminder time. initView reads the message type and an optional class list from the intent and
 * shows or hides sections to match. Photos and recordings are produced by child activities;
 * onActivityResult appends their files to lists and inflates item views whose tags carry each
 * path, duration and type, which shared listeners read to preview, play or delete. One MediaPlayer
 * and one Timer serve every recording, and mRecordIv and mRecordTimeTv point at whichever item was
 * last played or added. The confirm button checks for content and a class choice, then sends
 * everything through API.editClassMsg and finishes on success.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultMsgInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.brilemex.child.widget.CustomDatePicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教师发布班级圈 照片、作业
 */
public class ClassNoticePublishActivity extends NewBaseActivity implements View.OnClickListener {
    /**
     * Tag for this class's log lines; the failure callback in onClick logs under a different tag.
     */
    private static final String TAG = "childedu.ClassNoticePublishActivity";

    /**
     * Text body of the post; its trimmed text is sent, and an underscore anywhere in it blocks
     * publishing.
     */
    private EditText mContentEt;
    /**
     * Add-photo tile inside the image grid; hidden for message types 1 and 5, and hidden whenever
     * the photo count reaches mMaxCount.
     */
    private Button mAddImageBtn;
    /**
     * Grid holding the add tile and one tile per picked photo, kept in the same order as mImages.
     */
    private GridLayout mImageGridLL;
    private Spinner mClassesSp;
    private TextView mSelectedClassTv;
    private ImageView mSymbolIv;
    private LinearLayout mClassAreaLL;
    private LinearLayout mChooseLL;
    private Context mContext;

    /**
     * Frame animation of the recording item that is playing; stopped by resetAnimationAndIv,
     * onCompletion, a toggle-off and onDestroy.
     */
    private AnimationDrawable mAnimationDrawable;
    /**
     * Duration label of the most recently added or played recording item; the playback timer
     * writes the elapsed time into it.
     */
    private TextView mRecordTimeTv;
    /**
     * Icon of the recording item that is playing, swapped between idle icons and animation
     * drawables.
     */
    private ImageView mRecordIv;

    /**
     * Request code shared by both recorder activities; onActivityResult tells them apart by the
     * record_type extra.
     */
    private static final int REQUEST_CODE_RECORD = 567;
    private CheckBox mSubmitCheckBox;

    /**
     * Message type from the intent, defaulting to 1; the code treats 1, 5 and 10 specially in
     * layout, image handling and class validation.
     */
    private int mMsgType;
    /**
     * Emoji panel, toggled from onClick; its helper is only built on the first toggle.
     */
    private View selectEmojiView;

    private SelectFaceHelper mFaceHelper;
    private SelectFaceHelper.OnFaceOperateListenerImpl mOnFaceOperateListener;
    /**
     * Resized photo files waiting for upload, in grid order; each lives under upload_images and is
     * deleted from disk when removed or after a successful publish.
     */
    private LinkedList<File> mImages = new LinkedList<File>();
    /**
     * Photo limit; once mImages reaches it the add tile is hidden.
     */
    private int mMaxCount = 3;
    //可编辑的班级列表
    private List<TabCode> mClassList;
    /**
     * Classes the user has ticked, in tick order; joined into mSelectedClassId by updateSelectedTv
     * and checked before publishing.
     */
    private List<TabCode> mSelectedClassList;
    /**
     * Comma-joined codes of the selected classes, sent to the server; type 10 starts it as "0" so
     * the post needs no class choice.
     */
    private String mSelectedClassId = "";
    //是否要求提交作业
    private boolean mIsSubmitHomework = false;
    /**
     * True only when the intent supplied a class list, which makes publishing require at least one
     * ticked class unless the type is 10.
     */
    private boolean mShouldSelectClass;

    /**
     * Single player shared by every recording item; created in initView and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    private LinearLayout mVoiceSimpleLL;
    private LinearLayout mVoiceMusicLL;
    /**
     * Once-a-second timer that advances the elapsed label while a recording plays; only one is
     * live at a time because every start or stop cancels the previous one.
     */
    private Timer mRecordTimer;
    /**
     * Seconds played so far in the current playback, reset to 0 by startPlayer.
     */
    private int mPlayRecordTime =0 ;

    //录音时间集合与录音文件集合
    private List<Integer> mSimpleRecordTimeList = new ArrayList<Integer>();
    /**
     * Story recording durations in milliseconds, parallel to mStoryRecordFileList; the simple list
     * above follows the same scheme.
     */
    private List<Integer> mStoryRecordTimeList = new ArrayList<Integer>();
    private LinkedList<File> mSimpleRecordFileList = new LinkedList<File>();
    private LinkedList<File> mStoryRecordFileList = new LinkedList<File>();
    //背景音乐类型
    private int mBgMusicType  = 0 ;
    private int mRecordType = 0;//播放录音的类型 1简单录音  2故事
    /**
     * Duration in seconds of the recording being added or played; both onActivityResult and
     * mBroadcastListener overwrite it, and startPlayer refuses to play when it is 0.
     */
    private int mRecordTotalTime;
    /**
     * Next index for the output file name upload_pic<index>.jpg; it only grows, so a new pick
     * never overwrites a photo already in the list.
     */
    private int mMaxIndex = 0;

    private RelativeLayout aiRemindTimeRl;
    /**
     * Chosen reminder time as Unix seconds in a string; stays null until the picker returns a
     * time, and is passed to the API either way.
     */
    private String aiSelectTime;
    /**
     * Makes the first tap on the reminder row open the picker at the current time and later taps
     * at the time last shown.
     */
    private boolean isFirstClickAITime = true;
    private TextView aiSelectTimeTv;
    private CustomDatePicker customDatePicker1;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_class_share_msg_upload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while composing and playing recordings; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setHeaderTitle(getIntent().getStringExtra("title"));
        // Registers this activity as the confirm button's listener; onClick treats that button as
        // the publish action.
        setHeaderRightButton(R.string.post_confirm, 0, this);
        initView();
        // Must run after initView, since the picker callback writes into aiSelectTimeTv, which
        // initView looks up.
        initDatePicker();
    }

    private void initView() {
        mContext = this;
        mContentEt = (EditText) findViewById(R.id.class_share_msg_desc_et);
        mAddImageBtn = (Button) findViewById(R.id.album_upload_add_btn);
        mImageGridLL = (GridLayout) findViewById(R.id.class_share_msgs_gl);
        mClassesSp = (Spinner) findViewById(R.id.class_share_msg_classes_sp);
        mSymbolIv = (ImageView) findViewById(R.id.class_share_msg_publish_iv);
        mSelectedClassTv = (TextView) findViewById(R.id.class_share_msg_selected_class_tv);
        mClassAreaLL = (LinearLayout) findViewById(R.id.class_share_msg_select_class_ll_3);
        mChooseLL = (LinearLayout) findViewById(R.id.class_share_msg_select_class_ll_1);
        aiRemindTimeRl = (RelativeLayout) findViewById(R.id.ai_remind_rl);
        aiSelectTimeTv = (TextView) findViewById(R.id.ai_time_select_tv);
        //录音添加的容器
        mVoiceSimpleLL = (LinearLayout) findViewById(R.id.class_share_msg_upload_record_time_ll);
        mVoiceMusicLL = (LinearLayout) findViewById(R.id.class_share_msg_upload_voice2_ll);

        mSubmitCheckBox = (CheckBox) findViewById(R.id.class_share_msg_select_recording_cb);
        selectEmojiView = findViewById(R.id.class_share_msg_upload_select_emoji);

        // With no msg_type extra the activity behaves as type 1.
        mMsgType = getIntent().getIntExtra("msg_type", 1);
        // A present list means the sender must pick classes; a missing one skips class selection
        // entirely.
        List<TabCode> tmpClassList = (ArrayList<TabCode>) getIntent().getSerializableExtra("key_class_list");

        //作业
        if(mMsgType == 5){
            mContentEt.setHint(R.string.arrange_homework);
        }

        // Sizes the add tile to 95 dp in pixels, rounded by adding 0.5 before truncation, so it
        // matches the photo tiles built in handleAddOneImage. At density 3.0 that is 285.5, giving
        // 285 px.
        GridLayout.LayoutParams ivLP = (GridLayout.LayoutParams) mAddImageBtn.getLayoutParams();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        int padding95 = (int) (95 * density + 0.5);
        ivLP.width = padding95;
        ivLP.height = padding95;
        mAddImageBtn.setLayoutParams(ivLP);
        mSelectedClassList = new ArrayList<TabCode>();
        //园级
        if (mMsgType == 10) {
            mSelectedClassId = "0";
        }
        //作业
        if(mMsgType == 5){
            findViewById(R.id.class_share_msg_recording_and_upload_ll).setVisibility(View.VISIBLE);
            mAddImageBtn.setVisibility(View.GONE);
        }else{
            //隐藏发布作业的一系列操作
            findViewById(R.id.class_share_msg_recording_and_upload_ll).setVisibility(View.GONE);
        }

        // Type 1 shows the recording section again but keeps only the plain recording control: the
        // homework checkbox row, story recorder, story list, add tile and image grid are all
        // hidden.
        if (mMsgType == 1) {
            findViewById(R.id.class_share_msg_recording_and_upload_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.class_share_msg_select_recording_rl).setVisibility(View.GONE);
            findViewById(R.id.class_share_msg_voice_create_ll).setVisibility(View.GONE);
            findViewById(R.id.class_share_msg_upload_voice2_ll).setVisibility(View.GONE);
            mAddImageBtn.setVisibility(View.GONE);
            mImageGridLL.setVisibility(View.GONE);

        } else {
            mImageGridLL.setVisibility(View.VISIBLE);
        }
        //播放
        mMediaPlayer = new MediaPlayer();
        addListener();

        if (tmpClassList != null) { // 需要选择发送班级
            mShouldSelectClass = true;
            findViewById(R.id.class_share_msg_select_class_ll_1).setVisibility(View.VISIBLE);
            findViewById(R.id.ai_remind_rl).setVisibility(View.VISIBLE);
            // 增加一个全部班级选项
            mClassList = new ArrayList<TabCode>();
            TabCode allClassTab = new TabCode(0, getResources().getString(R.string.all_class));
            mClassList.add(allClassTab);
            for (int j = 0; j < tmpClassList.size(); j++) {
                mClassList.add(tmpClassList.get(j));
            }
            updateClassLLUI();
        } else {
            mShouldSelectClass = false;
        }
    }

    /**
     * Rebuilds one checkbox per entry of mClassList, tagging each with its index so the shared
     * listener can map a checkbox back to its class. Child views are added in list order, so child
     * i of mClassAreaLL always belongs to mClassList entry i.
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

    /**
     * 初始化日期选择器
     */
    private void initDatePicker() {
        // Limits the picker to the span from now to 10 × 365 days ahead, both as minute-precision
        // strings in the same pattern the callback parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.CHINA);
        String now = sdf.format(new Date());//当前时间
        // The long literals keep the product in long arithmetic; 10 × 365 × 86400000 ms is about
        // 3.15e11, which would overflow an int.
        String end = sdf.format(new Date(System.currentTimeMillis()+10L*365*86400000L));//10年后的时间
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                aiSelectTimeTv.setVisibility(View.VISIBLE);
                aiSelectTimeTv.setText(time);
                customDatePicker1.setSelectedTime(time);

                // A parse failure is ignored, leaving aiSelectTime at its previous value, or null
                // if none was chosen.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                            Locale.CHINA);
                    aiSelectTime = String.valueOf(sdf.parse(time).getTime()/1000);
                } catch (Exception e) {
                }

            }
        }, now, end);
        customDatePicker1.showSpecificTime(true); // 显示时和分
        customDatePicker1.setIsLoop(true); // 允许循环滚动
    }

    /**
     * Expands or collapses the class checkbox area; the callers update the arrow icon mSymbolIv
     * themselves.
     */
    private void showClassLL(boolean isShow) {
        if (isShow) {
            mClassAreaLL.setVisibility(View.VISIBLE);
        } else {
            mClassAreaLL.setVisibility(View.GONE);
        }
    }

    private void addListener() {
        mAddImageBtn.setOnClickListener(this);
        findViewById(R.id.class_share_msg_upload_add_image_tv).setOnClickListener(this);
        mChooseLL.setOnClickListener(this);
        findViewById(R.id.class_share_msg_upload_click_record_tv).setOnClickListener(this);
        findViewById(R.id.class_share_msg_voice_create_ll).setOnClickListener(this);
        findViewById(R.id.class_share_msg_select_recording_rl).setOnClickListener(this);
        findViewById(R.id.class_chare_msg_upload_face_iv).setOnClickListener(this);
        aiRemindTimeRl.setOnClickListener(this);

        // Keeps mSelectedClassList in step with the checkboxes and makes the all-classes entry
        // exclusive. Ticking index 0 unticks every other box and collapses the area; ticking any
        // other box unticks index 0. The setChecked(false) calls re-enter this listener with
        // isChecked false, which also removes those entries, so the explicit removes here are a
        // second guard.
        mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox cb = (CheckBox) buttonView;
                // The tag is the index set in updateClassLLUI, so it also indexes mClassList.
                int tag = (Integer) cb.getTag();
                if (isChecked) {
                    if (!mSelectedClassList.contains(mClassList.get(tag))) {
                        mSelectedClassList.add(mClassList.get(tag));
                    }
                    if (tag == 0) {// 当选择全部班级项，其他项应设为未选择
                        for (int i = 1; i < mClassList.size(); i++) {
                            // Assumes the checkbox is the first child of each inflated
                            // item_class_checkbox view.
                            ViewGroup vg = (ViewGroup) mClassAreaLL.getChildAt(i);
                            CheckBox cb2 = (CheckBox) vg.getChildAt(0);
                            cb2.setChecked(false);
                            if (mSelectedClassList.contains(mClassList.get(i))) {
                                mSelectedClassList.remove(mClassList.get(i));
                            }
                        }
                        // 所有班级已选，折叠班级选择区域
                        showClassLL(false);
                        mSymbolIv.setImageResource(R.drawable.btn_browser);
                    } else {
                        // 选中非全部项时，全部设为未选择
                        ViewGroup vg = (ViewGroup) mClassAreaLL.getChildAt(0);
                        CheckBox cb2 = (CheckBox) vg.getChildAt(0);
                        cb2.setChecked(false);
                        if (mSelectedClassList.contains(mClassList.get(0))) {
                            mSelectedClassList.remove(mClassList.get(0));
                        }
                    }
                } else {
                    if (mSelectedClassList.contains(mClassList.get(tag))) {
                        mSelectedClassList.remove(mClassList.get(tag));
                    }
                }
                // Runs after every change, including the nested unchecks, so the label and the id
                // string end up matching the final selection.
                updateSelectedTv();
            }
        };
        // Mirrors the homework checkbox into the flag sent with the post; tapping its row in
        // onClick toggles the box, which lands here.
        mSubmitCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mIsSubmitHomework = isChecked;
                    }
                });

        // Deletes a photo tile. The delete icon carries the file path as its plain tag and the
        // tile view under tag_item; the matching entry is removed from the grid, the list and the
        // disk.
        mImageDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag();
                View imageView = (View) v.getTag(R.id.tag_item);
                if (!Util.isNullOrNil(path) && mImages != null && mImageGridLL != null && imageView != null) {
                    for (int i = 0; i < mImages.size(); i++) {
                        File file = mImages.get(i);
                        String imgPath = file.getAbsolutePath();
                        if (imgPath.equals(path)) {
                            mImageGridLL.removeView(imageView);
                            mImages.remove(i);
                            file.delete();
                            // Types 5 and 1 never show the add tile, so it is restored only for
                            // the other types.
                            if (mMsgType != 5 && mMsgType != 1)
                                mAddImageBtn.setVisibility(View.VISIBLE);
                            break;
                        } 
                    }

                    // Hides the grid once the last photo is removed; otherwise redraws it to close
                    // the gap.
                    if (mImages.size() == 0) {
                        mImageGridLL.setVisibility(View.GONE);
                    } else {

                        mImageGridLL.setVisibility(View.VISIBLE);
                        mImageGridLL.invalidate();
                    }
                }
            }
        };
        // Opens a full-screen pager over all picked photos, starting at the one tapped. Each photo
        // becomes a JSON object with an attachment path and an empty summary, and is_local_file
        // marks the paths as local files.
        mImageViewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag();
                if (!Util.isNullOrNil(path) && mImages != null) {
                    try {
                        int position = -1;
                        for (int i = 0; i < mImages.size(); i++) {
                            File file = mImages.get(i);
                            String imgPath = file.getAbsolutePath();
                            if (imgPath.equals(path)) {
                                position = i;
                                break;
                            }
                        }
                        // If the tapped path is not in mImages, no pager is started.
                        if (position != -1 && mImages.size() > 0) {
                            JSONArray imageArr = new JSONArray();
                            for (int i = 0; i < mImages.size(); i++) {
                                JSONObject obj = new JSONObject();
                                obj.put("attachment",mImages.get(i).getAbsolutePath());
                                obj.put("summary","");
                                imageArr.put(obj);
                            }
                            Intent intent = new Intent(mContext, PicViewPagerActivity.class);
                            intent.putExtra("pic_urls", imageArr.toString());
                            intent.putExtra("position", position);
                            intent.putExtra("is_local_file", true);
                            mContext.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Deletes a recording item using tags set in onActivityResult: the item view, file path,
        // record type (1 or 2) and duration in milliseconds. When the player is busy, the user
        // confirms first, and the player, timer and icon are stopped and reset after removal;
        // otherwise the item goes at once.
        mSoundDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View voiceItemV = (View) v.getTag(R.id.tag_view);
                final String path = (String) v.getTag(R.id.tag_item);
                final int recordType = (Integer) v.getTag(R.id.tag_item_1);
                final Integer  timeInteger = (Integer) v.getTag(R.id.tag_position);
                if (mVoiceSimpleLL != null && mMediaPlayer != null && voiceItemV != null && !Util.isNullOrNil(path)) {
                    if (mMediaPlayer.isPlaying()) {
                        CustomDialog.Builder builder =  new CustomDialog.Builder(mContext);
                        builder.setMessage(mContext.getString(R.string.delete_record_tips));
                        builder.setTitle("");
                        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                 if(recordType == 1){
                                     for(int i =0 ;i <mSimpleRecordFileList.size(); i++){
                                         if(mSimpleRecordFileList.get(i).getAbsolutePath().equals(path)){
                                             mVoiceSimpleLL.removeView(voiceItemV);
                                             mSimpleRecordFileList.get(i).delete();
                                             mSimpleRecordFileList.remove(i);
                                             // Removes by Integer object, not index, so the first
                                             // duration equal to this one is dropped from the time
                                             // list.
                                             mSimpleRecordTimeList.remove(timeInteger);
                                             break;
                                         }
                                     }
                                 }
                                 if(recordType == 2) {
                                     for(int i = 0; i <mStoryRecordFileList.size(); i++ ) {
                                         if(mStoryRecordFileList.get(i).getAbsolutePath().equals(path)) {
                                             mVoiceMusicLL.removeView(voiceItemV);
                                             mStoryRecordFileList.get(i).delete();
                                             mStoryRecordFileList.remove(i);
                                             mStoryRecordTimeList.remove(timeInteger);
                                             // Deleting the story recording also drops its
                                             // background music choice.
                                             mBgMusicType = 0;
                                             break;
                                         }

                                     }
                                 }
                                mMediaPlayer.stop();
                                if (mRecordTimer != null) {
                                    mRecordTimer.cancel();
                                    mRecordTimer = null;
                                }
                                // Uses the type of the recording that was playing, which may
                                // differ from the one deleted, so the playing item's icon gets the
                                // right idle image.
                                resetAnimationAndIv(mRecordType);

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

                    } else {//未在播放，直接删除项
                        if(recordType == 1){
                            for(int i =0 ;i <mSimpleRecordFileList.size(); i++){
                                if(mSimpleRecordFileList.get(i).getAbsolutePath().equals(path)){
                                    mVoiceSimpleLL.removeView(voiceItemV);
                                    mSimpleRecordFileList.get(i).delete();
                                    mSimpleRecordFileList.remove(i);
                                    mSimpleRecordTimeList.remove(timeInteger);
                                    break;
                                }
                            }
                        }
                        if(recordType == 2) {
                            for(int i = 0; i <mStoryRecordFileList.size(); i++ ) {
                                if(mStoryRecordFileList.get(i).getAbsolutePath().equals(path)) {
                                    mVoiceMusicLL.removeView(voiceItemV);
                                    mStoryRecordFileList.get(i).delete();
                                    mStoryRecordFileList.remove(i);
                                    mStoryRecordTimeList.remove(timeInteger);
                                    mBgMusicType = 0;
                                    break;
                                }

                            }
                        }
                    }

                }
            }
        };
        // Toggles playback of a recording item. It first resets the previous item's icon and label
        // while mRecordIv and mRecordTimeTv still point at it, then reads the new item's path,
        // type, duration, label and icon from its tags.
        mBroadcastListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops other audio the app may be playing before this recording starts.
                Utilities.stopPlayMusic(mContext);
                resetAnimationAndIv(mRecordType);
                String path = (String) v.getTag();
                int recordType = (Integer) v.getTag(R.id.tag_type);
                mRecordTotalTime = (Integer) v.getTag(R.id.tag_position);
                mRecordTimeTv = (TextView) v.getTag(R.id.tag_item);
                mRecordIv = (ImageView) v.getTag(R.id.tag_item_1);
                //如果是同一种类型,并且正在播放
                if (mRecordType == recordType && mMediaPlayer.isPlaying()) {
                    try {
                        mMediaPlayer.stop();
                        if (mAnimationDrawable != null) {
                            mAnimationDrawable.stop();//停止动画
                        }
                        if (mRecordTimer != null) {
                            mRecordTimer.cancel();
                            mRecordTimer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//直接播放
                    //如果不是在播放
                    startPlayer(path);
                    mRecordType = recordType;
                    if (!mMediaPlayer.isPlaying()) {
                        return;
                    }
                    if (recordType == 1) {
                        //如果是简单录音
                        mRecordIv.setImageResource(R.drawable.broadcast_animation);
                    } else {
                        mRecordIv.setImageResource(R.drawable.record_animation);
                    }
                    // The broadcast and record drawables are expected to be AnimationDrawable
                    // frame lists, as this cast requires.
                    mAnimationDrawable = (AnimationDrawable) mRecordIv.getDrawable();
                    mAnimationDrawable.start();
                }
            }
        };
        // At the natural end of playback the animation stops and the idle icon for the current
        // type comes back; the elapsed label is left as the timer last set it.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
                if (mRecordIv != null) {
                    if (mRecordType == 1) {
                        mRecordIv.setImageResource(R.drawable.ic_record_icon);
                    } else {
                        mRecordIv.setImageResource(R.drawable.ic_record_playing_5);
                    }
                }
            }
        });

    }

    /**
     * Puts the current item back to its idle look: stops the animation, picks the idle icon for
     * the given type (1 is the plain recording, anything else the story) and restores the total
     * duration text. A zero duration leaves the label unchanged.
     */
    private void resetAnimationAndIv(int recordType) {
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        if (mRecordIv != null) {
            if (recordType == 1) {
                mRecordIv.setImageResource(R.drawable.ic_record_icon);
            } else {
                mRecordIv.setImageResource(R.drawable.ic_record_playing_5);
            }
        }

        if(mRecordTimeTv != null && mRecordTotalTime != 0){
            mRecordTimeTv.setText(StrTime.gettim(mRecordTotalTime * 1000));
        }
    }

    /**
     * Shared listeners created in addListener and attached to views built later in
     * onActivityResult and handleAddOneImage.
     */
    private View.OnClickListener mBroadcastListener;
    private View.OnClickListener mImageDeleteListener;
    private View.OnClickListener mImageViewListener;
    private View.OnClickListener mSoundDeleteListener;
    private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener;

    // 开始播放语音
    private void startPlayer(String path) {
        // Needs a path, a non-zero duration and the label, player and icon of the target item;
        // otherwise nothing plays.
        if (Util.isNullOrNil(path) || mRecordTotalTime == 0 || mRecordTimeTv == null || mMediaPlayer == null || mRecordIv == null) {
            return;
        }
        try {
            // reset returns the player to its idle state so a new data source can be set even
            // after an earlier playback.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setLooping(false);
            // Prepares synchronously, so start can follow at once; any exception abandons playback
            // before the timer starts.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mPlayRecordTime = 0;
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }
        // Starts a fresh timer that ticks immediately and then every 1000 ms. Each tick posts an
        // increment to the main thread while the count is at most total − 1, then cancels itself.
        // For a 3 s recording the label shows 1, 2 and then 3 seconds before the timer stops.
        final Timer timer = new Timer();
        mRecordTimer = timer;
        timer.schedule(new TimerTask() {

            public void run() {
                if (mPlayRecordTime <= mRecordTotalTime - 1) {
                    MyHandlerThread.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mPlayRecordTime++;
                            mRecordTimeTv.setText(StrTime.gettim(mPlayRecordTime * 1000));
                        }
                    });


                } else {
                    timer.cancel();
                }
            }
        }, 0, 1000);

    }

    /**
     * Frees the player and stops the timer and animation so nothing runs after the activity is
     * gone, then drops the keep-screen-on flag.
     */
    protected void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }

        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Rebuilds the class label and mSelectedClassId from mSelectedClassList by joining with commas
     * and trimming the last comma. Classes "A" and "B" with codes 3 and 7 give "A,B" and "3,7"; an
     * empty list gives the select-a-class prompt and an empty id string.
     */
    private void updateSelectedTv() {
        String selectedClassName = "";
        mSelectedClassId = "";
        if (mSelectedClassList.size() == 0) {
            // 提示选择班级
            selectedClassName = getResources().getString(R.string.select_none_class);
        } else {
            for (int i = 0; i < mSelectedClassList.size(); i++) {
                selectedClassName += mSelectedClassList.get(i).getName() + ",";
                mSelectedClassId += mSelectedClassList.get(i).getCode() + ",";
            }
            selectedClassName = selectedClassName.substring(0, selectedClassName.length() - 1);
            mSelectedClassId = mSelectedClassId.substring(0, mSelectedClassId.length() - 1);
        }
        mSelectedClassTv.setText(selectedClassName);
    }

    /**
     * Opens the picker with the current and maximum photo counts; request code 3 matches the photo
     * branch of onActivityResult.
     */
    private void jump2AlbumActivity() {
        int count = mImages == null ? 0 : mImages.size();
        Intent i = new Intent(mContext, AlertButtonActivity.class);
        i.putExtra("module_code", 3);
        i.putExtra("count", count);
        i.putExtra("max_count", mMaxCount);
        startActivityForResult(i, 3);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.class_share_msg_select_class_ll_1: {
                // Toggles the class area, with btn_browser marking collapsed and btn_browser2
                // expanded.
                if (mClassAreaLL.getVisibility() == View.VISIBLE) {
                    showClassLL(false);
                    mSymbolIv.setImageResource(R.drawable.btn_browser);
                } else if (mClassAreaLL.getVisibility() == View.GONE) {
                    showClassLL(true);
                    mSymbolIv.setImageResource(R.drawable.btn_browser2);
                }
                break;
            }
            case R.id.header_common_right_btn: {

                // Publishing needs at least one of: a photo, non-blank text, or a recording of
                // either type.
                if (mImages != null && mImages.size() > 0
                        || !Util.isNullOrNil(mContentEt.getText().toString().trim())
                        || mSimpleRecordFileList.size() + mStoryRecordFileList.size() > 0) {
                    // The class check passes with a ticked class, when no class list was supplied,
                    // or for type 10.
                    if ((mSelectedClassList != null && mSelectedClassList.size() > 0) || !mShouldSelectClass || mMsgType == 10) {

                        if (mContentEt.getText().toString().trim().contains("_")) {
                            Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
                            return;
                        }
                        // Sends the role in school, type, an empty string, reminder seconds, text,
                        // photos, class ids, homework flag, both recording lists, music choice and
                        // both duration lists (in milliseconds).
                        API.editClassMsg(Utilities.getUtypeInSchool(this), mMsgType, "", aiSelectTime, mContentEt.getText().toString().trim(),
                                mImages, mSelectedClassId, mIsSubmitHomework, mSimpleRecordFileList, mStoryRecordFileList,
                                mBgMusicType, mSimpleRecordTimeList, mStoryRecordTimeList, new CallBack<ResultMsgInfo>() {
                                    @Override
                                    public void prepare(String url, AjaxParams params) {
                                        showCancelableLoadingProgress();
                                    }

                                    @Override
                                    public void success(ResultMsgInfo t) {
                                        Log.i(TAG, "editClassMsg success");
                                        // Only photo files are deleted here; the recording files
                                        // are left as they are.
                                        deleteTempFiles();
                                        Utilities.showShortToast(mContext, t.getMsg());
                                        setResult(RESULT_OK);
                                        // Posts finish to the main thread so the activity closes
                                        // there whatever thread the callback runs on.
                                        MyHandlerThread.postToMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        Log.e("childedu.IndexFragment", "editClassMsg failure");
                                        Utilities.showShortToast(mContext, e.getErrorMessage());
                                    }

                                    @Override
                                    public void end() {
                                        // end closes the loading dialog that prepare opened, after
                                        // either success or failure.
                                        dismissLoadingProgress();
                                    }
                                });
                    } else {
                        Utilities.showShortToast(mContext, R.string.select_class);
                    }

                } else {
                    Utilities.showShortToast(mContext, R.string.please_choose_one_choice_1);
                }
                break;
            }
            case R.id.album_upload_add_btn:
            case R.id.class_share_msg_upload_add_image_tv: {
                jump2AlbumActivity();
                break;
            }
            case R.id.class_share_msg_upload_click_record_tv: {
                // Only one plain recording is allowed; the story recorder below has the same
                // single-item limit.
                if(mSimpleRecordFileList.size() >= 1){
                    Utilities.showShortToast(mContext, R.string.one_record_tip);
                    return ;
                }

                Intent intent = new Intent(mContext, SimpleRecordActivity.class);
                startActivityForResult(intent, REQUEST_CODE_RECORD);
                break;
            }
            case R.id.class_chare_msg_upload_face_iv: {
                // The emoji listener and helper are built on first use and reused, so the panel
                // keeps its state between toggles.
                if (mOnFaceOperateListener == null) {
                    mOnFaceOperateListener = new SelectFaceHelper.OnFaceOperateListenerImpl(
                            mContentEt);
                }

                if (mFaceHelper == null) {
                    mFaceHelper = new SelectFaceHelper(this, selectEmojiView,
                            MsgFaceUtils.MODE_BRIEF_FACE);
                    mFaceHelper.setFaceOpreateListener(mOnFaceOperateListener);
                }

                if (selectEmojiView.getVisibility() == View.VISIBLE) {
                    selectEmojiView.setVisibility(View.GONE);
                } else {
                    // Hides the soft keyboard when the emoji panel opens, so the two never cover
                    // the screen together.
                    selectEmojiView.setVisibility(View.VISIBLE);
                    hideInputManager();
                }
                break;
            }
            case R.id.class_share_msg_select_recording_rl:
                mSubmitCheckBox.setChecked(!mSubmitCheckBox.isChecked());
                break;

            case R.id.class_share_msg_voice_create_ll:
                if(mStoryRecordFileList.size() >= 1){
                    Utilities.showShortToast(mContext, R.string.one_story_record_tip);
                    return ;
                }

                Intent intent = new Intent(mContext, HomeworkRecordingActivity.class);
                startActivityForResult(intent, REQUEST_CODE_RECORD);
                break;

            case R.id.ai_remind_rl:

                // The first tap opens the picker at the current minute; later taps reopen it at
                // the text last shown, which stays empty until a time is picked.
                if (isFirstClickAITime) {
                    isFirstClickAITime = false;

                    long time = System.currentTimeMillis();
                    Date date = new Date(time);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                            Locale.CHINA);
                    String now = sdf.format(date);
                    customDatePicker1.show(now); // 初始时间设置为当前时间
                } else {
                    customDatePicker1.show(aiSelectTimeTv.getText().toString());
                }

                break;

            default:
                break;
        }
    }

    /**
     * Hides the keyboard attached to the text field's window.
     */
    public void hideInputManager() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
    }

    /**
     * Removes the resized photo copies from disk after a successful upload; null entries and
     * missing files are skipped.
     */
    private void deleteTempFiles() {
        if (mImages != null) {
            for (int i = 0; i < mImages.size(); i++) {
                File file = mImages.get(i);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Handles only RESULT_OK results: request 3 brings photos and REQUEST_CODE_RECORD brings a
     * recording.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3: {
                    //图片处理
                    Uri originalUri = data.getData();
                    Log.i(TAG, "onActivityResult pick photo originalUri = " + originalUri);
                    int mode = data.getIntExtra("avatar", 0);
                    // 拍照或者从相册选的单张
                    if (mode == 4) {
                        Bundle bundle = data.getExtras();
                        String picPath = bundle.getString("img_path");
                        int orientation = bundle.getInt("orientation");
                        handleAddOneImage(picPath, orientation, mMaxIndex);
                        // Advances the index after each photo so its output file name stays
                        // unique.
                        mMaxIndex++;
                    } else if (mode == 5) {
                        ArrayList<String> picPaths = data.getStringArrayListExtra("img_path");
                        ArrayList<Integer> picOrientations = data.getIntegerArrayListExtra("item_list");
                        if (picPaths != null && picOrientations != null && picPaths.size() == picOrientations.size()) {
                            for (int i = 0; i < picPaths.size(); i++) {
                                // Each photo in a batch gets mMaxIndex + i; for mMaxIndex 2 and
                                // three photos the names use 2, 3 and 4, and mMaxIndex then
                                // becomes 5.
                                handleAddOneImage(picPaths.get(i), picOrientations.get(i), mMaxIndex + i);
                            }
                            mMaxIndex += picPaths.size();
                        }
                    }
                }
                break;
                case REQUEST_CODE_RECORD:{ //录音返回
                    // The recorder returns the duration in seconds under "position"; it is kept in
                    // seconds for playback and stored in milliseconds in the time lists.
                    mRecordTotalTime = data.getIntExtra("position",0);
                    Integer timeInteger =  new Integer(mRecordTotalTime * 1000);
                    String path  = data.getStringExtra("key_path");
                    // Only a story recording carries bg_music; a simple one keeps the story's
                    // choice.
                    mBgMusicType = data.getIntExtra("bg_music", mBgMusicType);
                    // 1 marks the plain recording and any other value the story recording with
                    // background music.
                    int recordType = data.getIntExtra("record_type", 0);
                    View simpleRecordView ;
                    if(recordType == 1){
                        mSimpleRecordTimeList.add(timeInteger);
                        mSimpleRecordFileList.add(new File(path));
                        simpleRecordView  = LayoutInflater.from(mContext).inflate(R.layout.item_record, mVoiceSimpleLL, false);
                        TextView recordTipTv = (TextView) simpleRecordView.findViewById(R.id.item_record_time_tip_tv);
                        DisplayMetrics metric = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metric);
                        float density = metric.density;
                        int width;
                        // The plain recording's bar grows 2 dp per second up to 90 s and stays at
                        // 180 dp beyond; 30 s gives 60 dp, or 120 px at density 2.0 after the +0.5
                        // rounding.
                        if(mRecordTotalTime <= 90){
                           width = 2 * mRecordTotalTime;//每秒钟两个dp
                        }else{
                            width = 180;
                        }
                        width = (int) (width * density + 0.5);
                        LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(width,  recordTipTv.getLayoutParams().height);
                        recordTipTv.setLayoutParams( imgvwDimens);
                    }else{
                        mStoryRecordTimeList.add(timeInteger);
                        mStoryRecordFileList.add(new File(path));
                        simpleRecordView  = LayoutInflater.from(mContext).inflate(R.layout.item_record_with_bg_music, mVoiceMusicLL, false);
                    }

                    // Points the shared label at the new item, so a later reset or playback uses
                    // it until another item is played.
                    mRecordTimeTv = (TextView) simpleRecordView.findViewById(R.id.item_record_time_tv);
                    ImageView deleteIv = (ImageView) simpleRecordView.findViewById(R.id.item_record_delete_iv);
                    ImageView voiceIconIv =  (ImageView) simpleRecordView.findViewById(R.id.item_record_icon_iv);

                    LinearLayout mRecordSoundLl = (LinearLayout) simpleRecordView.findViewById(R.id.item_record_sound_ll);
                    mRecordTimeTv.setText(StrTime.gettim(mRecordTotalTime * 1000));
                    // The delete icon carries the path, item view, type and millisecond duration
                    // that mSoundDeleteListener reads back.
                    deleteIv.setTag(R.id.tag_item, path);
                    deleteIv.setTag(R.id.tag_view, simpleRecordView);
                    deleteIv.setTag(R.id.tag_item_1, recordType); //录音的类型
                    deleteIv.setTag(R.id.tag_position,timeInteger);//录音的时间
                    deleteIv.setOnClickListener(mSoundDeleteListener);


                    // The play area carries the path, the duration in seconds, its label, its icon
                    // and its type, as mBroadcastListener expects.
                    mRecordSoundLl.setTag(path);
                    mRecordSoundLl.setTag(R.id.tag_position,mRecordTotalTime);
                    mRecordSoundLl.setTag(R.id.tag_item, mRecordTimeTv);
                    mRecordSoundLl.setTag(R.id.tag_item_1, voiceIconIv);
                    mRecordSoundLl.setTag(R.id.tag_type, recordType);
                    mRecordSoundLl.setOnClickListener(mBroadcastListener);
                    if(recordType == 1){//1简单录音  2故事
                        mVoiceSimpleLL.addView(simpleRecordView);
                    }else{
                        mVoiceMusicLL.addView(simpleRecordView);
                    }
                }
                break;
            }
        }
    }

    /**
     * Resizes one picked photo into upload_images and adds a tile for it. The app's internal files
     * directory is used when external storage is not mounted. The bitmap is built on a worker
     * thread at 680 × 720 with the given orientation, then the tile is created on the main thread.
     */
    private void handleAddOneImage(final String picPath, final int orientation, int picIndex) {
        String mFilePath;
        File mFileDir;
        String outputPicPath;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mFilePath = getFilesDir().getAbsolutePath();
            mFileDir = new File(mFilePath, "/61learn/upload_images");
            if (!mFileDir.exists())
                mFileDir.mkdirs();
            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
        } else {
            mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileDir = new File(mFilePath, "/61learn/upload_images");
            if (!mFileDir.exists())
                mFileDir.mkdirs();
            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
        }
        final String path = outputPicPath;
        // Creates a no-media marker in the folder, keeping these upload copies out of media scans.
        Utilities.createNomediaFile(mFileDir.getAbsolutePath());
        MyHandlerThread.postToWorker(new Runnable() {

            @Override
            public void run() {

                final Bitmap bm = Utilities.createBitmapFile(picPath, path, 680, 720,
                        orientation);
                Log.e(TAG, "outputPicPath ：" + path);
                // A null bitmap and a bitmap with zero row bytes each show their own toast, and no
                // tile is added.
                if (bm == null) {
                    Utilities.showShortToast(mContext, R.string.class_album_not_selected_image);
                } else if (bm.getRowBytes() == 0) {
                    Utilities.showShortToast(mContext, R.string.class_album_upload_image_fail);
                } else {
                    MyHandlerThread.postToMainThread(new Runnable() {

                        @Override
                        public void run() {
                            View v = getLayoutInflater().inflate(R.layout.item_upload_album_image,
                                    mImageGridLL, false);
                            ImageView iv = (ImageView) v.findViewById(R.id.album_image_iv);
                            ImageView deleteIv = (ImageView) v
                                    .findViewById(R.id.item_upload_album_image_delete_iv);
                            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.item_upload_album_image_rl);
                            deleteIv.setVisibility(View.VISIBLE);
                            DisplayMetrics metric = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metric);
                            int padding95 = 0;
                            float density = metric.density;
                            padding95 = (int) (95 * density + 0.5);
                            RelativeLayout.LayoutParams imgvwDimens = new RelativeLayout.LayoutParams(padding95, padding95);
                            iv.setLayoutParams(imgvwDimens);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(padding95, padding95);
                            rl.setLayoutParams(params);
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            iv.setImageBitmap(bm);
                            deleteIv.setTag(path);
                            deleteIv.setTag(R.id.tag_item, v);
                            deleteIv.setOnClickListener(mImageDeleteListener);
                            v.setTag(path);
                            v.setOnClickListener(mImageViewListener);
                            // Inserts the tile at the current photo count before appending to
                            // mImages, so tile order and list order stay the same.
                            mImageGridLL.addView(v, mImages.size());
                            mImageGridLL.setVisibility(View.VISIBLE);
                            mImages.add(new File(path));

                            // Reaching mMaxCount hides the add tile; the delete listener shows it
                            // again.
                            if (mImages.size() >= mMaxCount) {
                                mAddImageBtn.setVisibility(View.GONE);
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * Maps the volume keys to the music stream, which the recording player uses, and shows the
     * system volume UI; those keys are consumed, and all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
