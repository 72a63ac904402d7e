/*
 * Runs a screen for writing one question-and-answer entry: a question, up to four keywords, and an
 * answer that is either typed text or a recorded voice clip, sent to chosen classes through
 * API.upLoadAIRobotTalkData as a new entry or as an edit of the one passed in the intent. onCreate
 * reads the intent extras and then requests the class list. Only when that request succeeds are
 * the views bound (initView), the edit values filled in (initEditMsg) and the listeners attached
 * (addListener), so most view fields are null until then. inputType decides whether answerEt's
 * text or mRecordPath is uploaded, keyWorldList backs the four keyword labels, and
 * mSelectedClassId holds the comma-joined class codes. onDestroy releases the player and recorder
 * and deletes the recording file.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAIRobotTalkList;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.TabCode;
import com.zennotra.kindergarten.audio.helper.HVoiceRecordHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import pl.droidsonroids.gif.GifImageView;

/**
 * One onClick handles the finish button, the two input-mode icons, the play icon, the keyword
 * button, the four keyword labels and the class selector, telling them apart by view id.
 */
public class AISayActivity extends NewBaseActivity implements View.OnClickListener {


    /**
     * Holds the question, which upload requires to be non-empty.
     */
    private EditText problemEt;
    /**
     * Holds the typed answer; it is cleared and disabled whenever voice mode is chosen.
     */
    private EditText answerEt;

    private ImageView voiceInputIv;
    private GifImageView recordIv;
    private GifImageView playIv;

    /**
     * Pressing this runs getKeyWorld, which either adds keywords from keyWorldEt or applies an
     * edit to the label last tapped.
     */
    private Button keyWorldBt;
    private TextView keyWorldTv1;
    private TextView keyWorldTv2;
    private TextView keyWorldTv3;
    private TextView keyWorldTv4;
    private EditText keyWorldEt;
    /**
     * Ordered keywords whose index i is shown in label i+1; getKeyWorld keeps it at four entries
     * or fewer when adding.
     */
    private ArrayList<String> keyWorldList;


    private TextView recordTipTv;

 /**
  * Tapping this opens the class selection screen; classSelectAreaLl holds one inflated checkbox
  * row per mClassList entry, in the same order.
  */
 private LinearLayout classSelectLl;
    private LinearLayout classSelectAreaLl;
    private TextView mSelectedClassTv;
    /**
     * Entry being edited, taken from the "ai_edit_info" extra; null for a new entry.
     */
    private ResultAIRobotTalkList.Info.ListInfo info;
    private boolean isEditMsg;

    /**
     * Passed to HVoiceRecordHelper.createVoiceRecorder, with the 24000 Hz rate passed to
     * initRecorder.
     */
    private final int RECORD_VOICE_TYPE = 1;
    private final int VOICE_SAMPLE_RATE = 24000;
    /**
     * Appended to either the external storage root or the app's files directory in startRecord.
     */
    private final static String RECORD_DIR = "/61learn/ai/robot_talk";
    private String recordFileName;
    private HVoiceRecordHelper.IHVoiceRecorder mHVoiceRecorder;
    /**
     * mTabCodes holds the classes returned by the server; mClassList is the same list with an "all
     * class" entry of code 0 at index 0; mSelectedClassList holds the mClassList entries currently
     * ticked.
     */
    private ArrayList<TabCode> mTabCodes;
    private List<TabCode> mClassList;
    private List<TabCode> mSelectedClassList;

    /**
     * Input modes; TEXT_INPUT_TYPE shares the value 1 with RECORD_VOICE_TYPE but the two are never
     * compared with each other.
     */
    private final int TEXT_INPUT_TYPE = 1;
    private final int VOICE_INTPUT_TYPE = 2;
    private int inputType = TEXT_INPUT_TYPE;
    /**
     * isChangeKeyWorld is set when a keyword label is tapped and makes the next keyword-button
     * press edit keyWorldChangeIndex (0 to 3) instead of adding.
     */
    private boolean isChangeKeyWorld;
    private final int maxKeyWorldLength = 4;
    private int keyWorldChangeIndex = -1;
    private MediaPlayer mediaPlayer;
    /**
     * Local recording path after startRecord, or the entry's link in edit mode; empty or null
     * means there is nothing to play or upload in voice mode.
     */
    private String mRecordPath;
    private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener;
    /**
     * Comma-separated class codes such as "0" or "12,15"; empty blocks upload.
     */
    private String mSelectedClassId = "";
    /**
     * Request code that onActivityResult matches for the class selection screen.
     */
    private final int class_select_code = 1229;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before getData, because the success callback reads isEditMsg and info.
        getIntentValue();

        setHeaderTitle("对话");
        setHeaderRightButtonVisibility(View.GONE);

        // The views are bound inside this request's success callback, not here.
        getData();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_aisay;
    }

    /**
     * Runs once the class list has arrived; it also creates keyWorldList and both class lists, so
     * these are only usable after it.
     */
    private void initView(){
        problemEt = (EditText) findViewById(R.id.problem_et);
        answerEt = (EditText) findViewById(R.id.answer_et);
        textInputIv = (ImageView) findViewById(R.id.text_input_iv);
        voiceInputIv = (ImageView) findViewById(R.id.audio_input_iv);
        recordIv = (GifImageView) findViewById(R.id.record_iv);
        playIv = (GifImageView) findViewById(R.id.play_iv);
        keyWorldTv1 = (TextView) findViewById(R.id.keyworld_tv1);
        keyWorldTv2 = (TextView) findViewById(R.id.keyworld_tv2);
        keyWorldTv3 = (TextView) findViewById(R.id.keyworld_tv3);
        keyWorldTv4 = (TextView) findViewById(R.id.keyworld_tv4);
        keyWorldBt = (Button) findViewById(R.id.keyworld_bt);
        keyWorldEt = (EditText) findViewById(R.id.keyworld_et);
        recordTipTv = (TextView) findViewById(R.id.record_tip_tv);
        keyWorldList = new ArrayList<>();
        classSelectLl = (LinearLayout) findViewById(R.id.class_share_msg_select_class_ll_1);
        classSelectAreaLl = (LinearLayout) findViewById(R.id.class_share_msg_select_class_ll_3);
        mSymbolIv = (ImageView) findViewById(R.id.class_share_msg_publish_iv);
        mSelectedClassTv = (TextView) findViewById(R.id.class_share_msg_selected_class_tv);
        mSelectedClassList = new ArrayList<>();
        mClassList = new ArrayList<>();

        // 添加 "全班"
        TabCode tabCode = new TabCode(0, getResources().getString(R.string.all_class));
        mClassList.add(tabCode);
        // mTabCodes is set just before this runs; for server classes with codes 12 and 15,
        // mClassList becomes [all(0), 12, 15].
        for (int j = 0; j < mTabCodes.size(); j++) {
            mClassList.add(mTabCodes.get(j));
        }
    }

    private void getIntentValue() {
        // Defaults to a new entry: false and a null info when the extras are absent.
        isEditMsg = getIntent().getBooleanExtra("is_msg_edit", false);
        info = (ResultAIRobotTalkList.Info.ListInfo) getIntent().getSerializableExtra("ai_edit_info");
    }

    // 获取班级列表
    private void getData() {

        // The request is started from the main thread; prepare shows the progress dialog and end
        // dismisses it.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                API.schoolClassOp(1, Utilities.getUtypeInSchool(AISayActivity.this), 0, 0, new CallBack<ResultClass>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingProgress();
                    }

                    @Override
                    public void success(ResultClass t) {
                        Log.i("mdzz", "getData fsuccess");
                        List<ResultClass.SchoolClass> d = t.getData();
                        ArrayList<TabCode> lists = new ArrayList<>();
                        // With no data the method returns before initView, so the screen keeps no
                        // bound views or listeners.
                        if (d == null)
                            return;
                        for (int i = 0; i < d.size(); i++) {
                            ResultClass.SchoolClass ddd = d.get(i);
                            TabCode tc = new TabCode(ddd.getClass_id(), ddd.getClass_name());
                            lists.add(tc);
                        }

                        mTabCodes = lists;
                        initView();
                        // Edit values are filled in before the listeners are attached, so setting
                        // the checkboxes and text here does not fire any handlers.
                        if (isEditMsg){
                            initEditMsg();
                        }
                        addListener();
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.i("mdzz", "getData failure %s", e.getErrorMessage());
                        // On failure only a toast is shown; the views stay unbound.
                        Utilities.showShortToast(AISayActivity.this, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }
        });

    }

    /**
     * Copies info into the views and state; it does nothing for a new entry.
     */
    private void initEditMsg(){
        if (info != null) {
            String problem = info.getTitle();
            if (!Util.isNullOrNil(problem)){
                problemEt.setText(problem);
                problemEt.setSelection(problem.length());
            }

            String textInputContent = info.getContents();
            if (!Util.isNullOrNil(textInputContent)){
                answerEt.setText(textInputContent);
                inputType = TEXT_INPUT_TYPE;
                textInputIv.setImageResource(R.drawable.ai_talk_text_inpunt_select);
                voiceInputIv.setImageResource(R.drawable.ai_talk_input_unselect);
            }

            // Runs after the text block, so an entry with both text and a link ends up in voice
            // mode with the link as mRecordPath.
            String link = info.getLink();
            if (!Util.isNullOrNil(link)){
                inputType = VOICE_INTPUT_TYPE;
                textInputIv.setImageResource(R.drawable.ai_talk_input_unselect);
                voiceInputIv.setImageResource(R.drawable.ai_talk_text_inpunt_select);
                mRecordPath = link;
                recordTipTv.setVisibility(View.VISIBLE);
            }

            // Keywords are stored joined by "|", the reverse of getUploadKeyWorld; "ab|cd|ef"
            // fills labels 1 to 3, and entries past the fourth go into the list without a label.
            String[] keyWorlds = info.getKeyword().split("\\|");
            for (int i = 0; i < keyWorlds.length; i++) {
                keyWorldList.add(keyWorlds[i]);
                if (i == 0) {
                    keyWorldTv1.setText(keyWorldList.get(i));
                    keyWorldTv1.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    keyWorldTv2.setText(keyWorldList.get(i));
                    keyWorldTv2.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    keyWorldTv3.setText(keyWorldList.get(i));
                    keyWorldTv3.setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    keyWorldTv4.setText(keyWorldList.get(i));
                    keyWorldTv4.setVisibility(View.VISIBLE);
                }
            }

            //class
            mSelectedClassTv.setText(info.getClass_name());
            // Codes are matched against mClassList by numeric code; "0,12" ticks the "all class"
            // entry and class 12, and a non-numeric code makes Integer.valueOf throw
            // NumberFormatException.
            mSelectedClassId = info.getClass_id();
            String[]classIds = info.getClass_id().split(",");
            for (int i = 0; i < classIds.length; i ++){
                for (int j = 0; j < mClassList.size(); j++) {
                    if (Integer.valueOf(classIds[i]) == mClassList.get(j).getCode()) {
                        mSelectedClassList.add(mClassList.get(j));
                    }
                }
            }

        }

    }

    /**
     * Attaches all handlers and then builds the class checkboxes, which need
     * mOnCheckChangeListener to exist first.
     */
    private void addListener(){
        findViewById(R.id.finish_bt).setOnClickListener(this);
        textInputIv.setOnClickListener(this);
        voiceInputIv.setOnClickListener(this);
        playIv.setOnClickListener(this);
        keyWorldBt.setOnClickListener(this);
        keyWorldTv1.setOnClickListener(this);
        keyWorldTv2.setOnClickListener(this);
        keyWorldTv3.setOnClickListener(this);
        keyWorldTv4.setOnClickListener(this);

        classSelectLl.setOnClickListener(this);

        // Holding the record button switches to voice mode, clears and disables the typed answer,
        // and starts recording; returning true stops the release from also counting as a click.
        recordIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                recordIv.setImageResource(R.drawable.ic_ai_record_talk);
                inputType = VOICE_INTPUT_TYPE;
                textInputIv.setImageResource(R.drawable.ai_talk_input_unselect);
                voiceInputIv.setImageResource(R.drawable.ai_talk_text_inpunt_select);
                voiceInputIv.setImageResource(R.drawable.ai_talk_text_inpunt_select);
                answerEt.setText("");
                answerEt.setEnabled(false);
                startRecord();
                recordTipTv.setText("正在录音");
                recordTipTv.setVisibility(View.VISIBLE);
                return true;
            }
        });

        // A tap that is released before the long-press threshold reaches this handler and only
        // shows a toast.
        recordIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.showShortToast(AISayActivity.this, "按住时间太短");
            }
        });

        // DOWN and UP return false so the view's own click and long-click detection still runs; UP
        // stops recording only if startRecord succeeded and set isRecord.
        recordIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isRecord) {
                            recordIv.setImageResource(R.drawable.ai_press_record);
                            stopRecord();
                            isRecord = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                } //end switch
                return false;
            }
        });

        // Keeps the "all class" box (index 0) and the single-class boxes mutually exclusive:
        // ticking index 0 unticks every other box, and ticking any other box unticks index 0.
        mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox checkBox = (CheckBox) buttonView;
                // The tag is the row's index in mClassList, set in updateClassLLUI.
                int position = (int) checkBox.getTag();
                if (isChecked) {
                    if (!mSelectedClassList.contains(mClassList.get(position))) {
                        mSelectedClassList.add(mClassList.get(position));
                    }
                    // 选择了全部
                    if (position == 0) {
                        for (int i = 1; i < mClassList.size(); i++) {
                            // Row i of classSelectAreaLl matches mClassList entry i, and its first
                            // child is the checkbox; unticking it calls this listener again with
                            // isChecked false.
                            ViewGroup parent = (ViewGroup) classSelectAreaLl.getChildAt(i);
                            ((CheckBox) parent.getChildAt(0)).setChecked(false);

                            if (mSelectedClassList.contains(mClassList.get(i))) {
                                mSelectedClassList.remove(mClassList.get(i));
                            }
                        }
                    } else { // 选择其他班级
                        ViewGroup parent = (ViewGroup) classSelectAreaLl.getChildAt(0);
                        ((CheckBox) parent.getChildAt(0)).setChecked(false);

                        if (mSelectedClassList.contains(mClassList.get(0))) {
                            mSelectedClassList.remove(mClassList.get(0));
                        }
                    }
                } else {
                    if (mSelectedClassList.contains(mClassList.get(position))) {
                        mSelectedClassList.remove(mClassList.get(position));
                    }
                }
                // Rebuilds both the label and mSelectedClassId from mSelectedClassList after each
                // change.
                updateSelectedTv();
            }
        };
        updateClassLLUI();
    }

    private ImageView textInputIv;
    /**
     * Tests mRecordPath rather than path; onClick passes mRecordPath, so the two are the same.
     */
    private void play(String path) {
        if (Util.isNullOrNil(mRecordPath)){
            Utilities.showShortToast(this,"请先录音");
            return;
        }
        playIv.setImageResource(R.drawable.ic_ai_play_gif);
        // One player is created lazily and reused; reset lets the same player take a new source on
        // each press.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playIv.setImageResource(R.drawable.ai_talk_play_record);
                }
            });
        }
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            // Preparation is asynchronous; onPrepared starts playback and onCompletion restores
            // the play icon.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.i("mdzz", "mediaPlayer exception：" + e.getMessage());
        }
    }

    /**
     * True only between a successful startRecord and the ACTION_UP that stops it.
     */
    private boolean isRecord = false;
    private ImageView mSymbolIv;

    private void startRecord() {
        File mFileDir;
        // Uses external storage when it is mounted and the app's files directory otherwise; both
        // use the same fixed file name, so each recording overwrites the last.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String mPath = getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath, RECORD_DIR);
            if (!mFileDir.exists())
                mFileDir.mkdirs();

            recordFileName = "/record_.mp3";
            mRecordPath = mFileDir.getAbsolutePath() + recordFileName;
        } else {
            String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileDir = new File(mSdcardPath, RECORD_DIR);
            if (!mFileDir.exists())
                mFileDir.mkdirs();
            recordFileName = "/record_.mp3";
            mRecordPath = mFileDir.getAbsolutePath() + recordFileName;
        }
        Utilities.createNomediaFile(mFileDir.getAbsolutePath());
        try {
            // isRecord is set only after all three calls succeed, so a failure here leaves
            // ACTION_UP from calling stopRecord.
            mHVoiceRecorder = HVoiceRecordHelper.createVoiceRecorder(RECORD_VOICE_TYPE);
            mHVoiceRecorder.initRecorder(mRecordPath, VOICE_SAMPLE_RATE);
            mHVoiceRecorder.startRecord();
            isRecord = true;
        } catch (RuntimeException e) {
            isRecord = false;
            e.printStackTrace();
            Utilities.showShortToast(AISayActivity.this, R.string.record_fail_tip);
            // A RuntimeException from the recorder shows a toast and closes the screen after 1000
            // ms.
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

    // 停止录音
    private void stopRecord() {
        // The recorder is dropped after stopping, so onDestroy will not stop it again, and the
        // next long press creates a new one.
        if (null != mHVoiceRecorder) {
            mHVoiceRecorder.stopRecord();
            mHVoiceRecorder = null;
            recordTipTv.setText("已录音");
        }
    }

    /**
     * Checks, in order, the question, the keywords, the answer for the current mode and the class
     * codes; the first one that is empty shows a toast and stops the upload.
     */
    private void upLoadData(){
        final String title = problemEt.getText().toString();
        if (Util.isNullOrNil(title)){
            Utilities.showShortToast(this,"请输入问题内容");
            return;
        }

        // Keywords only count once confirmed into keyWorldList; text still sitting in keyWorldEt
        // is not included.
        final String keyWorld = getUploadKeyWorld();
        if (Util.isNullOrNil(keyWorld)){
            Utilities.showShortToast(this,"请输入相应的关键词，并点击后面的确定按钮");
            return;
        }

        if (inputType == TEXT_INPUT_TYPE){
            if (Util.isNullOrNil(answerEt.getText().toString())){
                Utilities.showShortToast(this,"请输入文字内容");
                return;
            }
        } else {
            if (inputType == VOICE_INTPUT_TYPE){
                if (Util.isNullOrNil(mRecordPath)){
                    Utilities.showShortToast(this,"请先录音");
                    return;
                }
            }
        }

        if (Util.isNullOrNil(mSelectedClassId)){
            Utilities.showShortToast(this,"请选择班级");
            return;
        }

        // The request is started from a worker thread; id stays -1 for a new entry and takes
        // info's id when editing.
        MyHandlerThread.postToWorker(new Runnable (){
            @Override
            public void run(){

                int id = -1;
                String content = "";
                boolean isTextType = true;
                if (info != null && isEditMsg){
                    id = info.getId();
                }
                // Text mode sends answerEt's text with isTextType true; voice mode sends
                // mRecordPath with isTextType false.
                if (inputType == TEXT_INPUT_TYPE){
                    content = answerEt.getText().toString();
                    isTextType = true;
                } else {
                    if (inputType == VOICE_INTPUT_TYPE){
                        isTextType = false;
                        content = mRecordPath;
                    }
                }
                API.upLoadAIRobotTalkData(title, keyWorld, content, isTextType, isEditMsg, id, mSelectedClassId, new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase resultBase) {
                        Log.i("mdzz", "upLoadData success");
                        Utilities.showShortToast(AISayActivity.this, "发布成功");
                        // Reports RESULT_OK to the starting activity before closing.
                        setResult(RESULT_OK);
                        finish();
                    }

                    // On failure the error message is shown to the user; the screen stays open
                    // with its input intact.
                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.i("mdzz", "upLoadData failure:" + e.getErrorMessage() + "e.getCode(): " + e.getCode());
                        Utilities.showShortToast(AISayActivity.this, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.finish_bt){
            upLoadData();
        } else if (view.getId() == R.id.text_input_iv){
            // Text mode re-enables the answer field; voice mode clears and disables it, and
            // playback and upload then use mRecordPath.
            inputType = TEXT_INPUT_TYPE;
            textInputIv.setImageResource(R.drawable.ai_talk_text_inpunt_select);
            voiceInputIv.setImageResource(R.drawable.ai_talk_input_unselect);
            answerEt.setBackgroundResource(R.drawable.ai_talk_edittext_bg);
            answerEt.setEnabled(true);

        } else if (view.getId() == R.id.audio_input_iv){
            inputType = VOICE_INTPUT_TYPE;
            textInputIv.setImageResource(R.drawable.ai_talk_input_unselect);
            voiceInputIv.setImageResource(R.drawable.ai_talk_text_inpunt_select);
            answerEt.setBackgroundResource(R.drawable.ai_say_unselect_bg);
            answerEt.setText("");
            answerEt.setEnabled(false);

        } else if (view.getId() == R.id.play_iv){
            play(mRecordPath);

        } else if (view.getId() == R.id.keyworld_bt){
            getKeyWorld();
        } else if (view.getId() == R.id.keyworld_tv1){
            // Tapping a label loads its text into keyWorldEt, switches to edit mode for that index
            // and caps input at maxKeyWorldLength; getKeyWorld puts the cap back to 30 after the
            // edit.
            isChangeKeyWorld = true;
            keyWorldChangeIndex = 0;
            keyWorldEt.setText(keyWorldTv1.getText());
            keyWorldEt.setSelection(keyWorldTv1.getText().length());
            keyWorldEt.setFilters(new InputFilter[]{new  InputFilter.LengthFilter(maxKeyWorldLength)});

        } else if (view.getId() == R.id.keyworld_tv2){
            keyWorldEt.setText(keyWorldTv2.getText());
            isChangeKeyWorld = true;
            keyWorldChangeIndex = 1;
            keyWorldEt.setSelection(keyWorldTv2.getText().length());
            keyWorldEt.setFilters(new InputFilter[]{new  InputFilter.LengthFilter(maxKeyWorldLength)});

        } else if (view.getId() == R.id.keyworld_tv3){
            keyWorldEt.setText(keyWorldTv3.getText());
            isChangeKeyWorld = true;
            keyWorldChangeIndex = 2;
            keyWorldEt.setSelection(keyWorldTv3.getText().length());
            keyWorldEt.setFilters(new InputFilter[]{new  InputFilter.LengthFilter(maxKeyWorldLength)});

        } else if (view.getId() == R.id.keyworld_tv4){
            keyWorldEt.setText(keyWorldTv4.getText());
            isChangeKeyWorld = true;
            keyWorldChangeIndex = 3;
            keyWorldEt.setSelection(keyWorldTv4.getText().length());
            keyWorldEt.setFilters(new InputFilter[]{new  InputFilter.LengthFilter(maxKeyWorldLength)});

        } else if (view.getId() == R.id.class_share_msg_select_class_ll_1){
            // The selection screen gets the class list and edit info and returns the chosen codes
            // through onActivityResult with class_select_code.
            Intent intent = new Intent(this, AIRemindSelectClassActivity.class);
            intent.putExtra("is_edit",isEditMsg);
            intent.putExtra("key_class_list", mTabCodes);
            intent.putExtra("ai_edit_info",info);
            intent.putExtra("is_from_aisay" , true);
            startActivityForResult(intent, class_select_code);
        }
    }

    private void showClassLL(boolean isShow) {
        if (isShow) {
            classSelectAreaLl.setVisibility(View.VISIBLE);
        } else {
            classSelectAreaLl.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every checkbox row from mClassList; in edit mode the saved selection is ticked
     * before the listener is attached, so this does not fire onCheckedChanged.
     */
    private void updateClassLLUI() {
        classSelectAreaLl.removeAllViews();
        for (int i = 0; i < mClassList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.item_class_checkbox, classSelectAreaLl, false);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_class_checkbox);
            if (isEditMsg && mSelectedClassList.size() > 0) {
                // 勾选已选择的班级
                if (mSelectedClassList.contains(mClassList.get(i))) {
                    checkBox.setChecked(true);
                }
            }

            checkBox.setText(mClassList.get(i).getName());
            checkBox.setTag(i);
            checkBox.setOnCheckedChangeListener(mOnCheckChangeListener);
            classSelectAreaLl.addView(view);
        }
    }

    /**
     * Joins the selected names and codes with commas and trims the trailing comma; [A(12), B(15)]
     * gives "A,B" and "12,15", and an empty selection shows the "no class" string and clears
     * mSelectedClassId.
     */
    private void updateSelectedTv() {
        String selectedClassStr = "";
        mSelectedClassId = "";
        if (mSelectedClassList.size() == 0) {
            selectedClassStr = getResources().getString(R.string.select_none_class);
        } else {
                for (int i = 0; i < mSelectedClassList.size(); i++) {
                    selectedClassStr += mSelectedClassList.get(i).getName() + ",";
                    mSelectedClassId += mSelectedClassList.get(i).getCode() + ",";
                }
                selectedClassStr = selectedClassStr.substring(0, selectedClassStr.length() - 1);
                mSelectedClassId = mSelectedClassId.substring(0, mSelectedClassId.length() - 1);
        }

        mSelectedClassTv.setText(selectedClassStr);
    }

    /**
     * Joins keyWorldList with "|": ["ab","cd"] gives "ab|cd", and an empty list gives "", which
     * upLoadData rejects.
     */
    private String getUploadKeyWorld(){
        String keyWorld = "";
        if (keyWorldList != null && keyWorldList.size() > 0){
            for (int i = 0; i < keyWorldList.size(); i++){
                if (i == 0){
                    keyWorld = keyWorldList.get(i);
                } else {
                    keyWorld = keyWorld + "|" + keyWorldList.get(i);
                }
            }
        }
        return keyWorld;
    }

    /**
     * Writes each list entry into its label and shows it, then clears the input; labels past the
     * list size are not hidden here.
     */
    private void keyWorldConfirm(){
        for (int i = 0; i < keyWorldList.size(); i++) {
            if (i == 0){
                keyWorldTv1.setText(keyWorldList.get(i));
                keyWorldTv1.setVisibility(View.VISIBLE);
            } else if (i == 1){
                keyWorldTv2.setText(keyWorldList.get(i));
                keyWorldTv2.setVisibility(View.VISIBLE);
            } else if (i == 2){
                keyWorldTv3.setText(keyWorldList.get(i));
                keyWorldTv3.setVisibility(View.VISIBLE);
            } else if(i == 3){
                keyWorldTv4.setText(keyWorldList.get(i));
                keyWorldTv4.setVisibility(View.VISIBLE);
            }
        }
        keyWorldEt.setText("");
    }

    /**
     * Applies an edit to keyWorldChangeIndex, and only when that index is inside the list. Empty
     * text deletes the entry, hides labels from the new size up and redraws the rest shifted down;
     * for example [ab,cd,ef] with label 2 cleared becomes [ab,ef] with labels 3 and 4 hidden.
     */
    private void keyWorldConfirm1(String k){
        isChangeKeyWorld = false;
        if (keyWorldChangeIndex < keyWorldList.size()) {
            if (Util.isNullOrNil(k)){
                keyWorldList.remove(keyWorldChangeIndex);
                switch (keyWorldList.size()){
                    case 0:
                        keyWorldTv1.setVisibility(View.GONE);
                        keyWorldTv2.setVisibility(View.GONE);
                        keyWorldTv3.setVisibility(View.GONE);
                        keyWorldTv4.setVisibility(View.GONE);
                        break;
                    case 1:
                        keyWorldTv2.setVisibility(View.GONE);
                        keyWorldTv3.setVisibility(View.GONE);
                        keyWorldTv4.setVisibility(View.GONE);
                        break;
                    case 2:
                        keyWorldTv3.setVisibility(View.GONE);
                        keyWorldTv4.setVisibility(View.GONE);
                        break;
                    case 3:
                        keyWorldTv4.setVisibility(View.GONE);
                }

                for (int i = 0; i < keyWorldList.size(); i++) {
                    if (i == 0){
                        keyWorldTv1.setText(keyWorldList.get(i));
                        keyWorldTv1.setVisibility(View.VISIBLE);
                    } else if (i == 1){
                        keyWorldTv2.setText(keyWorldList.get(i));
                        keyWorldTv2.setVisibility(View.VISIBLE);
                    } else if (i == 2){
                        keyWorldTv3.setText(keyWorldList.get(i));
                        keyWorldTv3.setVisibility(View.VISIBLE);
                    } else if(i == 3){
                        keyWorldTv4.setText(keyWorldList.get(i));
                        keyWorldTv4.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // Non-empty text replaces only that entry and its label, leaving the order
                // unchanged.
                keyWorldList.set(keyWorldChangeIndex, k);
                switch (keyWorldChangeIndex) {
                    case 0:
                        keyWorldTv1.setText(k);
                        break;
                    case 1:
                        keyWorldTv2.setText(k);
                        break;
                    case 2:
                        keyWorldTv3.setText(k);
                        break;
                    case 3:
                        keyWorldTv4.setText(k);
                }
            }
        }


    }

    /**
     * In add mode the input is split on ASCII or full-width commas. Any piece longer than 4
     * characters, or more than 4 non-empty pieces, rejects the whole input. Pieces are then added
     * until the list holds 4, so with 2 already stored, "ab，cd,ef" adds ab and cd and drops ef.
     */
    private void getKeyWorld(){
        if (!isChangeKeyWorld) {
            if (keyWorldList.size() >= 4){
                Utilities.showShortToast(this,"已有4个关键词，请点击关键词修改");
                return;
            }
            String keyworld = keyWorldEt.getText().toString();
            if (!Util.isNullOrNil(keyworld)) {
                keyworld = keyworld.replaceAll("，", ",");
                ArrayList<String> tempList = new ArrayList<>();
                String [] keyworlds = keyworld.split(",");
                for (int i = 0; i < keyworlds.length; i++) {
                    String s = keyworlds[i];
                    if (!Util.isNullOrNil(s))
                        tempList.add(s);
                    if (s.length() > 4) {
                        Utilities.showShortToast(this, "每个关键词不能超过4个字");
                        return;
                    }
                }

                if (tempList.size() > 4) {
                    Utilities.showShortToast(this, "最多只能输入4个关键词");
                    return;
                }

                for (int i = 0; i < keyworlds.length; i++) {
                    if (keyWorldList.size() < 4 && !Util.isNullOrNil(keyworlds[i])) {
                        keyWorldList.add( keyworlds[i]);
                    }
                }
                keyWorldConfirm();
            } else {
                Utilities.showShortToast(this, "请输入关键词");
            }
        } else {
            // In edit mode only the first non-empty comma piece is kept; input made only of
            // commas, such as ",", stays with a comma and becomes "", which deletes the keyword.
            String keyworld = keyWorldEt.getText().toString().replaceAll("，",",");
            if (keyworld.contains(",")){
                String [] s = keyworld.split(",");
                for (int i = 0; i < s.length; i++) {
                    if (!Util.isNullOrNil(s[i])) {
                        keyworld = s[i];
                        break;
                    }
                }
            }

            if (keyworld.contains(",")){
                keyworld = "";
            }

            keyWorldConfirm1(keyworld);
            keyWorldEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        }
    }

    /**
     * Any result with data for class_select_code is applied whatever resultCode is; "12,15" is
     * mapped to the names from mClassList, and codes not in the list add nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == class_select_code && data != null) {
            mSelectedClassId = data.getStringExtra("class_select");
            // When the returned codes are empty, mSelectedClassId is cleared and the label is left
            // as it was, so upload then asks for a class.
            if (!Util.isNullOrNil(mSelectedClassId)){
                String selectedClassStr = "";

                String[] strings = mSelectedClassId.split(",");
                for (int i = 0; i < strings.length; i++) {
                    int id = Integer.valueOf(strings[i]);
                    for (int j = 0; j < mClassList.size(); j++) {
                        int num = mClassList.get(j).getCode();
                        if (num == id) {
                            if (Util.isNullOrNil(selectedClassStr)) {
                                selectedClassStr = mClassList.get(j).getName();
                            } else {
                                selectedClassStr += "," + mClassList.get(j).getName();
                            }
                        }
                    }
                }
                mSelectedClassTv.setText(selectedClassStr);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and stops any recording still running, so neither outlives the
        // screen.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (null != mHVoiceRecorder) {
            if (mHVoiceRecorder.isRecording())
                mHVoiceRecorder.stopRecord();
            mHVoiceRecorder = null;
        }

        // Deletes the recording file; in edit mode mRecordPath may be the entry's link, which is
        // not an existing local file and so is left alone.
        if (!Util.isNullOrNil(mRecordPath)){
            File file = new File(mRecordPath);
            if (file.exists()){
                file.delete();
            }
        }
    }
}
