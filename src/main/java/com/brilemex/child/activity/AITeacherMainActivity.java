/*
 * Runs a full-screen talking-assistant screen. It first settles which skin to draw: built-in
 * drawables, skin files already on storage, or files fetched one by one from server URLs. It then
 * starts speech recognition, audio playback, a repeating server poll and an analog clock.
 * Recognised speech, taps on the clock, weather, date and book views, and pager menu items each
 * become a server request; the reply sets the robot animation, shows text or a resource list and
 * plays an audio link. fileNameList, mSkinResUseMode, currentMode and timerIsRun are shared by all
 * these paths, and init runs only after the skin choice is made.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.AIBottomFunctionViewPagerAdapter;
import com.brilemex.child.adapter.AITeacherResListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.AISkinInfoBean;
import com.brilemex.child.entity.ResultAITeacherInfo;
import com.brilemex.child.entity.ResultAITeacherSkinInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.AITeacherDownloadLoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AITeacherMainActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Absolute paths of the 14 skin files, read by fixed index: 0 background, 1 to 4 weather gifs,
     * 5 clock background, 6 to 11 robot animations, 12 back button, 13 screen-off icon. It stays
     * null with the built-in skin, and the code that draws robot gifs checks
     * judgeIsUseLocalSkinRes before indexing it.
     */
    private ArrayList<String> fileNameList;

    /**
     * Message codes for myHandle. DOWNLOAD carries the index of the file just written,
     * DOWNLOAD_CONPLETE and EXCEPTION end the skin download, and DATARETURNDONE carries a view to
     * re-enable.
     */
    public static final int DOWNLOAD = 1;
    public static final int DOWNLOAD_CONPLETE = 2;
    public static final int EXCEPTION = 0;
    public static final int DATARETURNDONE = 3;

    /**
     * Index of the pager dot that is currently highlighted; onPageSelected moves the highlight
     * from this dot to the dot of the new page.
     */
    private int functionCurrentIndex = 0;
    /**
     * Whether the play/pause and volume controls over the robot are shown. Tapping the robot base
     * toggles them, and starting a recording from the robot hides them.
     */
    private boolean mediaCtrUIisShow = false;

    private ImageView todayIv,dateIv,hourIv,minIv,leftTipIv,
            rightTipIv,bookIv,homeIv,backIv,offIv,playOrPauseIv,voiceLessenIv,voicePlusIv,mainRobotBg,shadeIv;

    private RelativeLayout timeRl,resRl,resRootRl,rootRl,offRl,loadingRl,main_robot_rl;
    private LinearLayout function_ll;
    private GifImageView mainRobotBottonGiv,weatherIv,mGifImaIv,talkGiv;
    private TextView commentTv,returnContentTv,downLoadIndexTv;
    private SeekBar downLoadSeekBar;

    private ResultAITeacherInfo mResultAITeacherInfo;

    private EventManager asr;
    private EventListener eventListener;
    private String paramsJson;
    /**
     * True while no recognition session is running. Starting a recording clears it and the
     * asr.exit event sets it again, so taps during recording are ignored and automatic replies
     * play audio only between sessions.
     */
    private boolean isOneRecogEnd = true;
    /**
     * Set when a final result arrives and read on the following asr.exit, to tell a session that
     * produced text from one that did not.
     */
    private boolean isRecogVoice = false;
    private RecyclerView mResLisRecyclerView;
    private MediaPlayer mPlayer;
    AudioManager audioManager;
    /**
     * timer runs the one-shot automatic request and is replaced by a new Timer on each getTimer
     * call; clockTimer repeats every clockRefreshTime to turn the clock hands.
     */
    private Timer timer,clockTimer;
    private TimerTask task,clockTask;
    private ViewPager bottomFunctionVp;
    private AIBottomFunctionViewPagerAdapter vpAdapter;
    private int bottomFunctionCount;
    /**
     * Delay in milliseconds (15 seconds) before the next automatic request, counted from the
     * moment a reply's audio ends or an idle state begins.
     */
    private long taskScheduleIntervalTime = 15000;
    /**
     * Set by getTimer and cleared only when a timer is cancelled, not when the one-shot task
     * fires. It stays true until onPrepared, onPause, the off screen or a tap cancels the timer,
     * and each caller of getTimer first checks that it is false.
     */
    private boolean timerIsRun = false;
    private AITeacherResListAdapter mAdapter;
    /**
     * Used only in idiom-chain mode: the speaking gif is set on the first prepared reply and then
     * left alone. Picking that mode from the menu resets it to true.
     */
    private boolean isFirstTime = true;
    /**
     * Counter sent with each automatic request. It grows by one after every successful reply and
     * is set to 2 when a menu item changes the mode.
     */
    private int autoRequestTime = 1;
    /**
     * Mode id for "no special mode". The mode falls back to it when the active menu item is tapped
     * again or the exit phrase is recognised, and voice queries use it while the screen is off.
     */
    private int INIT_MODE = 9999;
    private int currentMode = INIT_MODE;
    /**
     * Mode ids compared with currentMode and with the type_id strings of menu items; only
     * CHENGYUJIELONG_MODE and MI_YU_MODE change how replies are shown.
     */
    public final int FIND_VIDEO_MODE = 4;
    public final int CHENGYUJIELONG_MODE = 5;
    public final int SAY_STORY_MODE = 6;
    public final int TRANSLATE_MODE = 7;
    public final int MATH_MODE_MODE = 8;

    public final int BAI_KE_MODE = 9;
    public final int MI_YU_MODE = 14;
    //主页面点击模式时的type_id
    public final int GET_CURRENT_TIME_MODE = 1;
    public final int GET_CURRENT_DATE_MODE = 9998;
    public final int GET_CURRENT_WEATHER_MODE = 3;
    public final int GET_CURRENT_BOOK_MODE = 9997;
    public final int GET_CURRENT_TODAY_DATE_MODE = 2;

    /**
     * Two minutes in milliseconds. Each clock tick turns the minute hand 12 degrees and the hour
     * hand 1 degree, which matches two minutes of real time.
     */
    private final int clockRefreshTime = 1000*60*2;
    /**
     * Number of clock ticks since refreshClock started; the hands' rotation is computed from this
     * count, not from the current time.
     */
    private int clockRefreshTimes = 0;
    /**
     * True while the screen-off overlay is shown. It blocks new automatic-request timers and makes
     * voice queries go out as INIT_MODE.
     */
    private boolean isOffState = false;
    private int weatherStatus = 1;
    /**
     * Relative skin directory. getCurrentLocationSkinVer may swap the base for non-kindergarten
     * users and appends the uid, so each account keeps its own files under the storage root chosen
     * by getFileSavePath.
     */
    private String AI_PIC_DIR = "/sampleapp/ai/kindergarten";
    private boolean isDownLoadConplete = false;

    private String uid;
    /**
     * Skin version saved per uid in shared preferences. It is compared with the server's ver and
     * overwritten with that ver before a download starts, but written back to preferences only on
     * DOWNLOAD_CONPLETE.
     */
    private int currentLocationSaveSkinVer;
    private int mSkinResUseMode = -1;//1表示从网络下载皮肤，2表示用本地皮肤,0表示默认
    private int USE_RES_DEFULT = 0;
    private final int USE_RES_FROM_NET = 1;
    private final int USE_RES_FROM_LOCATE = 2;
    private ArrayList<String> picUrls;
    private Thread downLoadThread;
    private AISkinInfoBean aiSkinInfoBean;
    private String sync_key;
    private boolean isFromNotification = false;
    private boolean isFirstTimeCallOnResume = true;
    /**
     * Counts prepared playbacks. On the notification path, the first completion (count 1) chains
     * into voice_link instead of starting the poll timer.
     */
    private int audioPlayTime = 0;
    private String voice_link;
    private AITeacherDownloadLoadingDialog downLoadDialog;
    /**
     * One drawable per day of the month, read at index day-1, so the 31 entries cover days 1 to
     * 31.
     */
    private int[] dateRes = {R.drawable.date_1,R.drawable.date_2,R.drawable.date_3,R.drawable.date_4,R.drawable.date_5,
                            R.drawable.date_6,R.drawable.date_7,R.drawable.date_8,R.drawable.date_9,R.drawable.date_10,
                            R.drawable.date_11,R.drawable.date_12,R.drawable.date_13,R.drawable.date_14,R.drawable.date_15,
                            R.drawable.date_16,R.drawable.date_17,R.drawable.date_18,R.drawable.date_19,R.drawable.date_20,
                            R.drawable.date_21,R.drawable.date_22,R.drawable.date_23,R.drawable.date_24,R.drawable.date_25,
                            R.drawable.date_26,R.drawable.date_27,R.drawable.date_28,R.drawable.date_29,R.drawable.date_30,
                            R.drawable.date_31};

    /**
     * Created on the main thread; it receives messages from the download thread and from the
     * request callbacks. DOWNLOAD drives the sequential download: a message with obj 0 means file
     * 0 is written, so position becomes 1, download(1) starts and the label reads (2/14).
     */
    private Handler myHandle = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXCEPTION:
                    Utilities.showShortToast(AITeacherMainActivity.this, "网络异常");
                    //使用默认的皮肤
                    mSkinResUseMode = USE_RES_DEFULT;
                    loadingRl.setVisibility(RelativeLayout.GONE);
                    rootRl.setVisibility(View.VISIBLE);
                    init();
                    break;
                case DOWNLOAD:
                    isDownLoadConplete = false;
                    // obj is the boxed index of the file just finished; the cast unboxes it before
                    // it is advanced to the next index.
                    int position = (int) msg.obj;
                    position++;
                    download(position);
                    if(downLoadIndexTv != null)
                        downLoadIndexTv.setText("正在下载资源("+(position+1)+"/14)");
                    break;
                case DOWNLOAD_CONPLETE:
                    //下载完成后的主页面UI刷新操作(包括天气，时间等信息)
                    isDownLoadConplete = true;
                    //更新版本号
                    Utilities.saveIntToAccountSharedPreferences(AITeacherMainActivity.this, uid, currentLocationSaveSkinVer);
                    // Applies the background, clock, back and off images from the list before init
                    // runs, so the screen is drawn with the local skin by the time the robot is
                    // positioned.
                    updateUIBySkinInfoReturn();
                    init();
                    break;
                case DATARETURNDONE:
                    View view = (View) msg.obj;
                    if(view != null)
                        view.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are applied ahead of super.onCreate, because Android
        // requires requestWindowFeature before any content view is set. FLAG_KEEP_SCREEN_ON keeps
        // the display lit while this screen is open.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent("childedu.action.PAUSE"));
        setHeaderAreaGone();
        getIntentValue();
        // A launch from a notification skips the skin request and uses built-in drawables, so init
        // can run at once; otherwise init waits for the reply to getSkinInfo.
        if(isFromNotification){
            mSkinResUseMode = USE_RES_DEFULT;
            initView();
            if(rootRl != null && rootRl.getVisibility() == RelativeLayout.GONE)
                rootRl.setVisibility(RelativeLayout.VISIBLE);
            init();
        }else {
            //获取uid和本地保存的皮肤版本
            getCurrentLocationSkinVer();
            // getCurrentLocationSkinVer has to run first so that uid, AI_PIC_DIR and the saved
            // version are ready. The views found by initView (rootRl, loadingRl) are used by the
            // getSkinInfo callbacks.
            initView();
            //请求数据
            getSkinInfo(String.valueOf(Utilities.getUtypeInSchool(AITeacherMainActivity.this)));
        }
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_aiteacher_main;
    }

    /**
     *获取从Notification传递过来的值
     *
     */
    private void getIntentValue() {
        Intent intent = getIntent();
        // Defaults to false when the extra is absent, so a plain launch takes the skin path.
        isFromNotification = intent.getBooleanExtra("is_from_notification",false);
        sync_key = intent.getStringExtra("sync_key");
    }

    /**
     * Runs once the skin choice is made, because setUI and the gif lookups read mSkinResUseMode
     * and fileNameList. On the notification path, a request is sent only when sync_key is
     * non-empty, and no automatic request is made here; polling then starts once that reply's
     * audio chain completes.
     */
    private void init(){
        //初始化UI和监听事件
        setUI();
        addListener();
        //初始化语音识别
        initRecog();
        initMediaPlayer();
        //展示图像之后在请求网络数据
        if(!isFromNotification) {
            autoRequestDataTask(currentMode);
        }else{
            if(!Util.isNullOrNil(sync_key)) {
                //可以根据sync_key来进行网络数据请求
                getFromNotificationData(sync_key);
            }
        }
        //启动定时刷新时钟
        refreshClock();
    }

    /**
     * Takes uid from the saved member info only if it is not yet set, chooses the base directory,
     * appends the uid and reads the saved version for that uid. Each call appends the uid to
     * AI_PIC_DIR again, and onCreate calls it once.
     */
    private void getCurrentLocationSkinVer() {
        if(Util.isNullOrNil(uid)){
            RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder
                    .getInstance().getContext());
            uid = memberInfo.uid;
        }
        if(!Util.isKindergarten(AITeacherMainActivity.this)){
            AI_PIC_DIR = "/sampleapp/ai/childedu";
        }
        AI_PIC_DIR+="/"+uid;
        currentLocationSaveSkinVer = Utilities.getIntFromAccountSharedPreferences(AITeacherMainActivity.this,uid);
        // A fresh bean supplies the file base names used by setLocationFileName,
        // setLocationResFileName and checkLocationAllFileIsExit.
        aiSkinInfoBean = new AISkinInfoBean();
    }

    /**
     * Builds and shows the non-cancelable download dialog only once, and swaps in its seek bar and
     * label for the ones found in the layout, so that progress updates go to the dialog.
     */
    private void initDownLoadDiaLog() {
        if(downLoadDialog == null) {
            AITeacherDownloadLoadingDialog.Builder builder = new AITeacherDownloadLoadingDialog.Builder(AITeacherMainActivity.this);
            downLoadDialog = builder.create();
            downLoadSeekBar = builder.getPressSeekBar();
            downLoadIndexTv = builder.getIndexTextView();
            downLoadDialog.setCancelable(false);
            downLoadDialog.show();
        }
    }

    /**
     * Looks up the views, sets up the horizontal resource list, and sets the clock hands and the
     * day image from the current time. The hands turn from 0 to the computed angle in a one-second
     * RotateAnimation, pivoting at bottom-centre (0.5, 1.0); fillAfter keeps them at that angle.
     */
    private void initView() {
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        loadingRl = (RelativeLayout)findViewById(R.id.loading_rl);
        downLoadSeekBar = (SeekBar)findViewById(R.id.press_seekBar);
        downLoadIndexTv = (TextView) findViewById(R.id.index_tv);
        rootRl = (RelativeLayout)findViewById(R.id.root_rl);
        mGifImaIv = (GifImageView) findViewById(R.id.gif_iv);
        commentTv = (TextView) findViewById(R.id.recog_comment_tv);
        returnContentTv = (TextView) findViewById(R.id.return_content_tv);
        // Lets the idiom or riddle text scroll inside its view.
        returnContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        mResLisRecyclerView = (RecyclerView) findViewById(R.id.res_list_recyclerview);
        LinearLayoutManager lm = new LinearLayoutManager(AITeacherMainActivity.this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mResLisRecyclerView.setLayoutManager(lm);
        mAdapter = new AITeacherResListAdapter(AITeacherMainActivity.this);
        mResLisRecyclerView.setAdapter(mAdapter);
        bottomFunctionVp = (ViewPager) findViewById(R.id.bottom_function_vp);
        leftTipIv = (ImageView) findViewById(R.id.left_tip_iv);
        rightTipIv = (ImageView) findViewById(R.id.right_tip_iv);
        function_ll = (LinearLayout) findViewById(R.id.function_viewpager_with_dot);

        main_robot_rl = (RelativeLayout) findViewById(R.id.main_robot_rl);
        voiceLessenIv = (ImageView)findViewById(R.id.lessen_iv);
        voicePlusIv = (ImageView)findViewById(R.id.plus_iv);
        playOrPauseIv = (ImageView)findViewById(R.id.play_or_pause_iv);
        mainRobotBg = (ImageView)findViewById(R.id.main_robot_bg);
        mainRobotBottonGiv = (GifImageView) findViewById(R.id.main_robot_bottom);
        weatherIv = (GifImageView) findViewById(R.id.weather_iv);
        dateIv = (ImageView) findViewById(R.id.date_iv);
        timeRl = (RelativeLayout) findViewById(R.id.time_rl);
        resRl = (RelativeLayout) findViewById(R.id.res_list_rl);

        resRootRl = (RelativeLayout)findViewById(R.id.res_root_rl);

        homeIv = (ImageView)findViewById(R.id.home_iv);
        backIv = (ImageView)findViewById(R.id.back_iv);
        bookIv = (ImageView)findViewById(R.id.book_iv);

        todayIv = (ImageView) findViewById(R.id.today_iv);
        hourIv = (ImageView) findViewById(R.id.time_min_iv);
        shadeIv = (ImageView) findViewById(R.id.shade_iv);
        offIv = (ImageView)findViewById(R.id.off_iv);
        offRl = (RelativeLayout)findViewById(R.id.off_rl);
        talkGiv = (GifImageView)findViewById(R.id.talk_giv);

        // Angles run from 0 to 359.5 for the hour hand and 0 to 354 for the minute hand, so the
        // under-360 guards pass for any time; at 3:40, for example, the angles are 110 and 240.
        float degrees = calculateRotateDegrees(true);
        if(degrees < 360)
            hourIv.setAnimation(getRotateAnimation(0,calculateRotateDegrees(true),0.5f,1.0f,1000));
        minIv = (ImageView) findViewById(R.id.time_sec_iv);
        if(calculateRotateDegrees(false) < 360)
            minIv.setAnimation(getRotateAnimation(0,calculateRotateDegrees(false),0.5f,1.0f,1000));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // DAY_OF_MONTH is 1-based, so the 5th shows dateRes[4]; the guard keeps the index within
        // the 31 entries.
        int today = calendar.get(Calendar.DAY_OF_MONTH);

        if((today-1) < dateRes.length)
            todayIv.setImageResource(dateRes[today - 1]);
    }

    /**
     * Each listed view sends its taps to onClick. The pager listener keeps the arrows and the dots
     * in step with the current page.
     */
    private void addListener() {
        mGifImaIv.setOnClickListener(this);
        findViewById(R.id.record_iv).setOnClickListener(this);
        findViewById(R.id.res_close_iv).setOnClickListener(this);
        findViewById(R.id.off_iv).setOnClickListener(this);
        weatherIv.setOnClickListener(this);
        dateIv.setOnClickListener(this);
        timeRl.setOnClickListener(this);
        homeIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        bookIv.setOnClickListener(this);
        offRl.setOnClickListener(this);
        talkGiv.setOnClickListener(this);

        todayIv.setOnClickListener(this);

        rightTipIv.setOnClickListener(this);
        leftTipIv.setOnClickListener(this);

        voiceLessenIv.setOnClickListener(this);
        voicePlusIv.setOnClickListener(this);
        playOrPauseIv.setOnClickListener(this);
        mainRobotBottonGiv.setOnClickListener(this);



        bottomFunctionVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The arrows hide at the ends: page 0 hides the left one and page
                // bottomFunctionCount-1 hides the right one. With 3 pages, page 1 shows both.
                if(position != 0){
                    leftTipIv.setVisibility(View.VISIBLE);
                }else{
                    leftTipIv.setVisibility(View.INVISIBLE);
                }
                if(position != bottomFunctionCount-1){
                    rightTipIv.setVisibility(View.VISIBLE);
                }else{
                    rightTipIv.setVisibility(View.INVISIBLE);
                }
                // If either dot is missing, for example before initFunctionDot has run, the
                // highlight and functionCurrentIndex stay unchanged.
                ImageView imgPreDot = (ImageView) function_ll.getChildAt(functionCurrentIndex);
                ImageView imgNextDot = (ImageView) function_ll.getChildAt(position);
                if(imgNextDot != null && imgPreDot != null) {
                    imgPreDot.setImageResource(R.drawable.ai_teacher_bottom_whilte);
                    imgNextDot.setImageResource(R.drawable.ai_teacher_bottom_dot);
                    functionCurrentIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



    }

    /**
     * The positioning code runs inside root_rl.post, so it executes after layout, when mGifImaIv
     * and dateIv report real heights. All values are pixels taken from the display metrics.
     */
    private void setUI() {
        findViewById(R.id.root_rl).post(new Runnable() {
            @Override
            public void run() {
                //UI设置需要在初始化完成之后来设置
                if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(10)) != null){
                    mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
                }else{
                    mGifImaIv.setImageResource(R.drawable.ic_ai_gif_16);
                }

                DisplayMetrics dm = getResources().getDisplayMetrics();
                int heigth = dm.heightPixels;
                int width = dm.widthPixels;
                int screenHeightToDip = heigth;
                int screenWidth = width;

                int mGifImaIvHeightToDip = mGifImaIv.getHeight();

                int mGifImaIvMarginTop ;
                if(mSkinResUseMode == USE_RES_DEFULT ) {
                    // The robot's bottom lands at three quarters of the screen height. On a
                    // 1920-pixel screen with a 600-pixel gif: 1920/4*3 - 600 = 840.
                    mGifImaIvMarginTop = screenHeightToDip / 4 * 3 - mGifImaIvHeightToDip;
                } else {
                     mGifImaIvMarginTop = screenHeightToDip / 4 * 3 - mGifImaIvHeightToDip ;
                }

                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) main_robot_rl.getLayoutParams();
                rlp.topMargin = mGifImaIvMarginTop ;
                main_robot_rl.setLayoutParams(rlp);
                RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) resRootRl.getLayoutParams();
                // The resource panel's top sits 175 dp above the vertical middle of the screen.
                rlp1.topMargin = screenHeightToDip/2-Util.dip2px(AITeacherMainActivity.this,175);
                resRootRl.setLayoutParams(rlp1);

                RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) dateIv.getLayoutParams();
                if(mSkinResUseMode == USE_RES_DEFULT ) {
                    // For a 1920-pixel screen and a 300-pixel date image: 1920/5*2 - 300 + 100 +
                    // 60 = 628.
                    rlp2.topMargin = screenHeightToDip/5*2-dateIv.getHeight() + dateIv.getHeight()/3+60 ;
                } else {
                    rlp2.topMargin = screenHeightToDip/5*2-dateIv.getHeight() + dateIv.getHeight()/3+60 ;
                }
                dateIv.setLayoutParams(rlp2);

                rlp2 = (RelativeLayout.LayoutParams) todayIv.getLayoutParams();
                if(mSkinResUseMode == USE_RES_DEFULT ) {
                    rlp2.topMargin = screenHeightToDip/4+115;
                } else {
                    rlp2.topMargin = screenHeightToDip/4+115;
                }
                todayIv.setLayoutParams(rlp2);

                rlp2 = (RelativeLayout.LayoutParams) bookIv.getLayoutParams();
                if(mSkinResUseMode == USE_RES_DEFULT ) {
                    rlp2.topMargin = screenHeightToDip/4+160;
                } else {
                    rlp2.topMargin = screenHeightToDip/4+160;
                }
                // The book image is sized to a quarter of the screen height and a third of the
                // screen width less 20 pixels.
                rlp2.height = screenHeightToDip/4;
                rlp2.width = screenWidth/3-20;
                bookIv.setLayoutParams(rlp2);

            }
        });

        // These views are made visible 200 ms after this call, which leaves time for the posted
        // positioning to run before they appear.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                mGifImaIv.setVisibility(View.VISIBLE);
                dateIv.setVisibility(View.VISIBLE);
                todayIv.setVisibility(View.VISIBLE);
                bookIv.setVisibility(View.VISIBLE);
                mainRobotBottonGiv.setVisibility(View.VISIBLE);
            }
        },200);


    }

    //录音
    private void initRecog() {
        // Creates the speech EventManager and one listener for the whole activity, and every event
        // first stops audio that is playing. Partial events update the caption; a final result
        // sets gif 6, may switch the mode and sends the text through getData. asr.exit ends the
        // session, and if no final text came it restores the idle gif, re-arms the poll and sends
        // an empty query.
        asr = EventManagerFactory.create(AITeacherMainActivity.this, "asr");
        eventListener = new EventListener() {
            @Override
            public void onEvent(String name, String json, byte[] payload, int offset, int length) {
                if(mPlayer != null && mPlayer.isPlaying()){
                    mPlayer.stop();
                }
                if (name.equals("asr.partial")) {
                    // best_result is shown on every partial event, so the caption follows the
                    // speech as it is recognised.
                    String tempResult = JSON.parseObject(json).getString("best_result");
                    commentTv.setText(tempResult);
                    if (json.contains("final_result")) {
                        //最终结果
                        String result = JSON.parseObject(json).getString("best_result");
                        commentTv.setText(result);
                        if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(6)) != null) {
                            mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(6)));
                            talkGiv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(6)));
                        }else{
                            mGifImaIv.setImageResource(R.drawable.ic_ai_gif_1);
                            talkGiv.setImageResource(R.drawable.ic_ai_gif_1);
                        }

                        isRecogVoice = true;
                        // A result containing the exit phrase also contains the start phrase, so
                        // the first check sets idiom mode and the second overrides it to
                        // INIT_MODE; swapping the two checks would change the outcome. An empty
                        // final result sends nothing here, and the following asr.exit sees
                        // isRecogVoice set and sends nothing either.
                        if(!Util.isNullOrNil(result)) {
                            //如果是成语接龙,切换模式
                            if(result.contains("成语接龙")){
                                currentMode = CHENGYUJIELONG_MODE;
                            }
                            if(result.contains("退出成语接龙")){
                                currentMode = INIT_MODE;
                            }
                            getData(result);
                        }

                        Log.v("mdzz", "百度语音，识别最终结果：" + result);
                    }
                } else if (name.equals("asr.end")){
                    Log.v("mdzz", "百度语音，识别结束");
                }  else if (name.equals("asr.exit")) {
                    //识别结束后回收资源
                    isOneRecogEnd = true;
                    commentTv.setVisibility(View.GONE);
                    // isRecogVoice being true means this session already had its final result
                    // handled, so only the flag is reset.
                    if (isRecogVoice){
                        isRecogVoice = false;
                    }else{
                        if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(10)) != null){
                            mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
                            talkGiv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
                        }else{
                            mGifImaIv.setImageResource(R.drawable.ic_ai_gif_16);
                            talkGiv.setImageResource(R.drawable.ic_ai_gif_16);
                        }

                        if(!timerIsRun && !isOffState) {
                            getTimer().schedule(getTask(),taskScheduleIntervalTime);
                        }
                        //没有识别到结果，向服务器发送空的获取结果
                        getData("");
                    }


                    Log.v("mdzz", "百度语音识别结束，资源回收");
                }
            }
        };

        asr.registerListener(eventListener);
    }

    /**
     * Rebuilt on every start: volume callbacks are turned off and audio is taken from the stream
     * named by infile.
     */
    private void setRecogParams() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);
        params.put("infile", "#com.brilemex.child.util.MyMicrophoneInputStream.getInstance()"); // 自行从麦克风读取
        paramsJson = new JSONObject(params).toString();
    }

    private void startRecog(){
        if (asr != null){
            setRecogParams();
            // A session starts only while asr exists; after release sets it to null, taps start
            // nothing.
            asr.send("asr.start", paramsJson, null, 0, 0);
        }
    }

    private void stopRecog(){
        if (asr != null)
            asr.send("asr.stop", "{}", null, 0, 0);
    }
    public void cancel() {
        if (asr != null)
            asr.send("asr.cancel", "{}", null, 0, 0);
    }

    /**
     * One player is reused for every reply: setmPlayerDataSource resets it and prepares
     * asynchronously, and these listeners complete the cycle. onPrepared cancels the poll and
     * starts playback with the speaking gif (index 7). onCompletion restores the idle gif, resets
     * the player and re-arms the 15-second timer, which keeps the automatic requests going.
     */
    private void initMediaPlayer() {
        if(mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if(timer != null && timerIsRun) {
                    timer.cancel();
                    timerIsRun = false;
                }
                audioPlayTime++;
                mp.start();
                // In idiom mode the speaking gif is set only on the first reply after the mode was
                // picked. Later replies keep the right or wrong gif (8 or 9) that getData set just
                // before playback.
                if(currentMode == CHENGYUJIELONG_MODE){
                    if(isFirstTime){
                        //播放说话的gif
                        isFirstTime = false;
                        if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(7)) != null){
                            mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(7)));
                        }else{
                            mGifImaIv.setImageResource(R.drawable.ic_ai_gif_17);
                        }
                    }
                }else{
                    //切换gif
                    if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(7)) != null){
                        mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(7)));
                    }else{
                        mGifImaIv.setImageResource(R.drawable.ic_ai_gif_17);
                    }

                }
                // talkGiv gets the speaking gif in every mode.
                if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(7)) != null){
                    talkGiv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(7)));
                }else{
                    talkGiv.setImageResource(R.drawable.ic_ai_gif_17);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //切换gif
                if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(10)) != null){
                    mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
                    talkGiv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
                }else{
                    mGifImaIv.setImageResource(R.drawable.ic_ai_gif_16);
                    talkGiv.setImageResource(R.drawable.ic_ai_gif_16);
                }
                // stop followed by reset returns the player to its idle state, so the next
                // setDataSource is accepted.
                mp.stop();
                mp.reset();
                // Notification trace: the first reply's audio prepares (count 1) and completes, so
                // voice_link plays next; its own completion sees count 2 and arms the timer.
                if(isFromNotification && audioPlayTime == 1 && !Util.isNullOrNil(voice_link)) {
                    setmPlayerDataSource(voice_link);
                } else {
                    //启动定时器，设置定时切换资源
                    if (!timerIsRun && !isOffState) {
                        getTimer().schedule(getTask(), taskScheduleIntervalTime);
                    }
                }
            }
        });
    }
    /**
     * reset comes first so that a player in any state accepts the new source. prepareAsync returns
     * at once and onPrepared starts playback later. An IOException is logged and leaves the player
     * reset with no audio.
     */
    private void setmPlayerDataSource(String path){
        if(mPlayer != null) {
            try {
                mPlayer.reset();
                mPlayer.setDataSource(path);
                mPlayer.prepareAsync();
            }catch (IOException e){
                Log.i("mdzz","mPlayer setDataSource error: "+e.getMessage());
            }

        }

    }

    /**
     * Returns a new Timer on each call and marks a poll as pending; the caller schedules the task
     * on it right away.
     */
    private Timer getTimer() {
        if(timer != null)
            timer = null;
        timer = new Timer();
        timerIsRun = true;
        return timer;
    }

    /**
     * A TimerTask can be scheduled only once, so a new one is built for each schedule. It reads
     * currentMode when it fires, not when it is scheduled.
     */
    private TimerTask getTask() {
        if(task != null)
            task = null;
        task = new TimerTask() {
            @Override
            public void run() {
                autoRequestDataTask(currentMode);
            }
        };
        return task;
    }

    /**
     * Ticks every two minutes, starting after a two-minute delay. Tick n sets the hour hand's
     * rotation to n*30*2/60 = n degrees and the minute hand's to 12n degrees, both around the
     * bottom-centre pivot. After 5 ticks (10 minutes) that gives 5 and 60 degrees, added to the
     * angle initView's animation left the hands at. The hands are not re-synced to the system time
     * afterwards.
     */
    private void refreshClock(){
        // The timer and task are created only once, and a TimerTask cannot be scheduled twice, so
        // this method is reached once per activity.
        if(clockTimer == null){
            clockTimer = new Timer();
        }
        if(clockTask == null){
            clockTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer fires on its own thread; the hands are views, so they are turned on
                    // the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clockRefreshTimes++;
                            hourIv.setPivotX(hourIv.getWidth() / 2);
                            hourIv.setPivotY(hourIv.getHeight());
                            hourIv.setRotation(clockRefreshTimes*30*2/60);
                            minIv.setPivotX(minIv.getWidth()/2);
                            minIv.setPivotY(minIv.getHeight());
                            minIv.setRotation(clockRefreshTimes*2*6);
                        }
                    });
                }
            };
        }
        clockTimer.schedule(clockTask,clockRefreshTime,clockRefreshTime);
    }

    /*
    *获取自动请求数据
     */
    private void autoRequestDataTask(final int mode) {
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                API.AITeacherAutoRequestInfo(""+mode, autoRequestTime, new CallBack<ResultAITeacherInfo>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {

                    }

                    @Override
                    public void success(ResultAITeacherInfo resultAITeacherInfo) {
                        autoRequestTime++;
                        if(resultAITeacherInfo != null && resultAITeacherInfo.getData() != null) {
                            if(resultAITeacherInfo.getData().getMenu() != null && resultAITeacherInfo.getData().getMenu().size() > 0) {
                                //请求到数据,更新功能列表
                                mResultAITeacherInfo = resultAITeacherInfo;
                                ArrayList<ResultAITeacherInfo.AIInfo.FunctionInfo> menuList = resultAITeacherInfo.getData().getMenu();
                                if(vpAdapter == null) {
                                    vpAdapter = new AIBottomFunctionViewPagerAdapter(AITeacherMainActivity.this, menuList, getBottomFunctionCount(menuList));
                                    vpAdapter.setListener(new AIBottomFunctionViewPagerAdapter.AITeacherFunctionAdapterListener() {
                                        @Override
                                        public void itemClick(String type_id,int index,int clickPosition) {
                                            // Integer.valueOf throws on a non-numeric type_id.
                                            // Tapping the active item turns the mode off without a
                                            // request; any other item becomes current, its content
                                            // is requested, audio stops and the idle gif is shown.
                                            int tempType_id = Integer.valueOf(type_id);
                                            if(currentMode == tempType_id) {
                                                currentMode = INIT_MODE;
                                            } else {
                                                currentMode = tempType_id;
                                                functionItemClick(String.valueOf(currentMode),null);

                                                if(mPlayer != null && mPlayer.isPlaying())
                                                    mPlayer.stop();
                                                if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(10)) != null){
                                                    mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
                                                }else{
                                                    mGifImaIv.setImageResource(R.drawable.ic_ai_gif_16);
                                                }
                                                // After a mode change the next automatic request
                                                // sends 2, the same value the counter reaches after
                                                // the first successful poll.
                                                autoRequestTime = 2;
                                                if(currentMode == CHENGYUJIELONG_MODE){
                                                    isFirstTime = true;
                                                }
                                            }

                                        }
                                    });
                                    bottomFunctionVp.setAdapter(vpAdapter);
                                    // getBottomFunctionCount set bottomFunctionCount as a side
                                    // effect in the constructor call above, so the number of dots
                                    // matches the number of pages.
                                    initFunctionDot(bottomFunctionCount);
                                }
                                //更新气温图标
                                updateWeaterUI(resultAITeacherInfo);
                            }
                            //播放音频数据,需要当前录音识别已经完成
                            if(isOneRecogEnd) {
                                // An empty ai link ends here. With no playback, onPrepared and
                                // onCompletion do not run, so the next automatic request waits for
                                // another event that arms the timer.
                                String aiPath = resultAITeacherInfo.getData().getAi();
                                if(Util.isNullOrNil(aiPath))
                                    return;
                                setmPlayerDataSource(aiPath);
                            }
                            Log.i("mdzz","autoRequestDataTask success ");
                        } else {
                            Log.i("mdzz","autoRequestDataTask success but data is null！");
                        }

                    }

                    @Override
                    public void failure(final int retCode, final AppException e) {
                        Log.i("mdzz","autoRequestDataTask failure + = "+e.getErrorMessage());
                    }

                    @Override
                    public void end() {

                    }
                });
            }
        });
    }

    /**
     * With the built-in skin, codes 1 to 4 pick matching drawables and other codes leave the icon
     * as it is. Otherwise the code indexes fileNameList, where the weather gifs sit at 1 to 4; it
     * is used only if below the list size and that entry is a gif, and codes outside 1 to 4 then
     * show entry 1. Code 7 passes because entry 7 is a robot gif, so it shows weather 1. Codes of
     * 0 or less with the built-in skin end at the null-list return.
     */
    private void updateWeaterUI(ResultAITeacherInfo resultAITeacherInfo){
        weatherStatus = resultAITeacherInfo.getData().getWeather();
        if(weatherStatus > 0 && mSkinResUseMode == USE_RES_DEFULT) {
            switch (resultAITeacherInfo.getData().getWeather()) {
                case 1:
                    weatherIv.setImageResource(R.drawable.ic_ai_weather_1);
                    break;
                case 2:
                    weatherIv.setImageResource(R.drawable.ic_ai_weather_2);
                    break;
                case 3:
                    weatherIv.setImageResource(R.drawable.ic_ai_weather_3);
                    break;
                case 4:
                    weatherIv.setImageResource(R.drawable.ic_ai_weather_4);
                    break;
                default:
                    break;
            }
        } else {
            try {
                //将文件设置给WeatherIv
                if(fileNameList == null)
                    return;
                if(weatherStatus < fileNameList.size() && fileNameList.get(weatherStatus).contains(".gif")) {
                    GifDrawable weatherGifDrawable = null;
                    switch (weatherStatus) {
                        case 1:
                            weatherGifDrawable = new GifDrawable(fileNameList.get(1));
                            break;
                        case 2:
                            weatherGifDrawable = new GifDrawable(fileNameList.get(2));
                            break;
                        case 3:
                            weatherGifDrawable = new GifDrawable(fileNameList.get(3));
                            break;
                        case 4:
                            weatherGifDrawable = new GifDrawable(fileNameList.get(4));
                            break;
                        default:
                            weatherGifDrawable = new GifDrawable(fileNameList.get(1));
                            break;
                    }
                    weatherIv.setImageDrawable(weatherGifDrawable);
                }

            } catch (IOException e) {
                // A file that fails to decode falls back to the built-in weather 1 icon.
                e.printStackTrace();
                weatherIv.setImageResource(R.drawable.ic_ai_weather_1);
            }
        }
    }
    /**
     * 从Notification中唤醒的网络数据请求页面
     * @param sync_key
     */
    private void getFromNotificationData(String sync_key) {
        API.getFromNotificationData(sync_key, new CallBack<ResultAITeacherInfo>() {
            @Override
            public void prepare(String url, AjaxParams params) {

            }

            @Override
            public void success(ResultAITeacherInfo resultBase) {
                Log.i("mdzz","getFromNotificationData success");
                // The counter is advanced here as well, so the first poll after a notification
                // launch sends 2.
                autoRequestTime++;
                if(resultBase != null && resultBase.getData() != null) {
                    if(resultBase.getData().getMenu() != null && resultBase.getData().getMenu().size() > 0) {
                        //请求到数据,更新功能列表
                        mResultAITeacherInfo = resultBase;
                        ArrayList<ResultAITeacherInfo.AIInfo.FunctionInfo> menuList = resultBase.getData().getMenu();
                        if(vpAdapter == null) {
                            vpAdapter = new AIBottomFunctionViewPagerAdapter(AITeacherMainActivity.this, menuList, getBottomFunctionCount(menuList));
                            vpAdapter.setListener(new AIBottomFunctionViewPagerAdapter.AITeacherFunctionAdapterListener() {
                                @Override
                                public void itemClick(String type_id,int index,int clickPosition) {
                                    int tempType_id = Integer.valueOf(type_id);
                                    if(currentMode == tempType_id) {
                                        currentMode = INIT_MODE;
                                    } else {
                                        currentMode = tempType_id;
                                        //发起问答请求
                                        functionItemClick(String.valueOf(currentMode),null);
                                        if(mPlayer != null && mPlayer.isPlaying())
                                            mPlayer.stop();
                                        if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(10)) != null){
                                            mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
                                        }else{
                                            mGifImaIv.setImageResource(R.drawable.ic_ai_gif_16);
                                        }

                                        autoRequestTime = 2;
                                        if(currentMode == CHENGYUJIELONG_MODE){
                                            isFirstTime = true;
                                        }
                                    }

                                }
                            });
                            bottomFunctionVp.setAdapter(vpAdapter);
                            initFunctionDot(bottomFunctionCount);
                        }

                    }
                    //更新气温图标
                    updateWeaterUI(resultBase);
                    //更新voice_link
                    voice_link = resultBase.getData().getVoice_link();
                    //播放音频数据
                    String aiPath = resultBase.getData().getAi();
                    if(Util.isNullOrNil(aiPath))
                        return;
                    setmPlayerDataSource(aiPath);
                } else {
                    Log.i("mdzz","autoRequestDataTask success but data is null！");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.i("mdzz","getFromNotificationData failure: "+e.getErrorMessage());
            }

            @Override
            public void end() {

            }
        });
    }

    /**
     * 计算有几个功能页
     * @param menuList
     * @return
     */
    private int getBottomFunctionCount(ArrayList<ResultAITeacherInfo.AIInfo.FunctionInfo> menuList){
        // The first page holds 5 items and each further page holds 10. With 5 or fewer items the
        // result is 1 page; 6 items give i = 1, one loop and 2 pages; 15 give i = 10 and 2 pages;
        // 16 give i = 11, two loops and 3 pages. The result is also stored in bottomFunctionCount
        // for the arrows.
        int functionPagerCount = 1;
        if(menuList.size() >= 0 && menuList.size() <= 5){
            functionPagerCount = 1;
        }else if (menuList.size() > 5){
            int i = menuList.size() - 5;
            while (i > 0) {
                i-=10;
                functionPagerCount ++;
            }
        }
        bottomFunctionCount = functionPagerCount;
        return functionPagerCount;
    }

    /**
     * Dots are 16 by 16 pixels with 10-pixel side margins. The first starts highlighted, matching
     * page 0 and functionCurrentIndex 0 on the first build, and with a single page the dot row is
     * hidden.
     */
    private void initFunctionDot(int length){
        function_ll.removeAllViews();
        for(int i=0;i<length;i++){
            ImageView imgDot = new ImageView(AITeacherMainActivity.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16,16);
            lp.setMargins(10,0,10,0);
            imgDot.setLayoutParams(lp);
            if(i == 0){
                imgDot.setImageResource(R.drawable.ai_teacher_bottom_dot);
            }else{
                imgDot.setImageResource(R.drawable.ai_teacher_bottom_whilte);
            }
            function_ll.addView(imgDot);
        }
        if(length >= 2){
            function_ll.setVisibility(View.VISIBLE);
        }else{
            function_ll.setVisibility(View.GONE);
        }
    }
    /**
     * Readies the screen for a user action: the robot switches to gif 6, playing audio is stopped
     * and reset, and the pending poll is cancelled. A paused player does not count as playing, so
     * it is left as it is.
     */
    private void stopPlayerAndCancelTimer(){
        if(mGifImaIv != null) {
            //切换gif
            if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(6)) != null){
                mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(6)));
            }else{
                mGifImaIv.setImageResource(R.drawable.ic_ai_gif_1);
            }

        }
        if(mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.reset();
        }
        if(timer != null && timerIsRun) {
            timer.cancel();
            timerIsRun = false;
        }
    }


    @Override
    public void onClick(View v) {
        // Recording starts only when no session is running. Audio and the poll are stopped first,
        // then the listening gif (index 11) is set and recognition starts, and only then is
        // isOneRecogEnd cleared, so a second tap before asr.exit does nothing.
        if(v.getId() == R.id.gif_iv || v.getId() == R.id.record_iv){
            if(isOneRecogEnd){
                stopPlayerAndCancelTimer();
                //开始录音
                if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(11)) != null){
                    mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(11)));
                    talkGiv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(11)));
                }else{
                    mGifImaIv.setImageResource(R.drawable.ic_ai_gif_4);
                    talkGiv.setImageResource(R.drawable.ic_ai_gif_4);
                }

                startRecog();
                isOneRecogEnd = false;
                if(mediaCtrUIisShow) {
                    mediaCtrUIisShow = false;
                    playOrPauseIv.setVisibility(View.GONE);
                    mainRobotBg.setVisibility(View.GONE);
                    voicePlusIv.setVisibility(View.GONE);
                    voiceLessenIv.setVisibility(View.GONE);
                }
            }
        }else if(v.getId() == R.id.time_rl){
            // The clock, weather, date, book and today taps each stop audio and the poll, then ask
            // for their fixed type_id; currentMode is left as it is.
            stopPlayerAndCancelTimer();
            functionItemClick(String.valueOf(GET_CURRENT_TIME_MODE), v);
        }else if(v.getId() == R.id.weather_iv){
            stopPlayerAndCancelTimer();
            functionItemClick(String.valueOf(GET_CURRENT_WEATHER_MODE), v);
        }else if(v.getId() == R.id.date_iv){
            stopPlayerAndCancelTimer();
            functionItemClick(String.valueOf(GET_CURRENT_DATE_MODE), v);
        }else if(v.getId() == R.id.book_iv){
            stopPlayerAndCancelTimer();
            functionItemClick(String.valueOf(GET_CURRENT_BOOK_MODE), v);
        }else if(v.getId() == R.id.today_iv) {
            stopPlayerAndCancelTimer();
            functionItemClick(String.valueOf(GET_CURRENT_TODAY_DATE_MODE), v);
        }else if(v.getId() == R.id.home_iv ||v.getId() == R.id.back_iv){
            finish();
        }else if(v.getId() == R.id.res_close_iv){
            //关闭资源列表
            if(resRootRl.getVisibility() == View.VISIBLE)
                resRootRl.setVisibility(View.GONE);
        }else if(v.getId() == R.id.off_iv){
            //开启息屏
            offRl.setVisibility(View.VISIBLE);
            // Shows the overlay, picks talkGiv's gif depending on whether audio is playing, and
            // cancels the poll. Audio that is already playing keeps playing, and its completion
            // does not re-arm the timer while isOffState is set.
            isOffState = true;
            if(mPlayer != null && mPlayer.isPlaying()){
                //播放pauserGif
                if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(7)) != null){
                    talkGiv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(7)));
                }else{
                    talkGiv.setImageResource(R.drawable.ic_ai_gif_17);
                }
            }else{
                //播放normalGif
                if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(10)) != null){
                    talkGiv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
                }else{
                    talkGiv.setImageResource(R.drawable.ic_ai_gif_16);
                }

            }

            if(timer != null && timerIsRun) {
                timer.cancel();
                timerIsRun = false;
            }
        }else if(v.getId() == R.id.off_rl){
            // Leaving the overlay re-arms the poll at once if none is pending.
            offRl.setVisibility(View.GONE);
            isOffState = false;
            //重新启动定时器
            if(!timerIsRun) {
                getTimer().schedule(getTask(),taskScheduleIntervalTime);
            }
        }else if(v.getId() == R.id.talk_giv){
            //开始录音模式，播放talkGiv
            if(isOneRecogEnd){
                // Does the same as the robot tap but leaves the media controls as they are.
                stopPlayerAndCancelTimer();
                //开始录音
                if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(11)) != null){
                    mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(11)));
                    talkGiv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(11)));
                }else{
                    mGifImaIv.setImageResource(R.drawable.ic_ai_gif_4);
                    talkGiv.setImageResource(R.drawable.ic_ai_gif_4);
                }

                startRecog();
                isOneRecogEnd = false;
            }
        }
        //底部功能翻页
        else if(v.getId() == R.id.left_tip_iv){
            //左边画廊item
            if(bottomFunctionVp.getCurrentItem() != 0)
                bottomFunctionVp.setCurrentItem(bottomFunctionVp.getCurrentItem() - 1);
        }else if(v.getId() == R.id.right_tip_iv){
            //右边画廊item
            if(bottomFunctionVp.getCurrentItem() != bottomFunctionCount - 1)
                bottomFunctionVp.setCurrentItem(bottomFunctionVp.getCurrentItem() + 1);
        }else if(v.getId() == R.id.lessen_iv){
            //减小音量
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Volume moves by one step on the music stream, kept between 0 and the stream maximum;
            // FLAG_PLAY_SOUND plays the system feedback tone.
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(current > 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current -1, AudioManager.FLAG_PLAY_SOUND);
            }

        }else if(v.getId() == R.id.plus_iv){
            //增大音量
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(current < maxVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current + 1, AudioManager.FLAG_PLAY_SOUND);
            }
        }else if(v.getId() == R.id.play_or_pause_iv){
            // pause keeps the playback position, so start resumes from it. If start fails because
            // the player is in a state that cannot play, the exception is caught and logged, and
            // the gif and icon stay unchanged.
            if(mPlayer != null){
                if(mPlayer.isPlaying()){
                    mPlayer.pause();
                    //改成默认图像
                    if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(10)) != null){
                        mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
                    }else{
                        mGifImaIv.setImageResource(R.drawable.ic_ai_gif_16);
                    }
                    playOrPauseIv.setImageResource(R.drawable.ic_ai_media_pause);
                }else {
                    try {
                        mPlayer.start();
                        //改成播放中的图像
                        if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(7)) != null){
                            mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(7)));
                        }else{
                            mGifImaIv.setImageResource(R.drawable.ic_ai_gif_17);
                        }
                        playOrPauseIv.setImageResource(R.drawable.ic_ai_media_play);
                    }catch (Exception e){
                        Log.i("mdzz","start error");
                    }

                }
            }
        }else if(v.getId() == R.id.main_robot_bottom){
            if(!mediaCtrUIisShow){
                playOrPauseIv.setVisibility(View.VISIBLE);
                mainRobotBg.setVisibility(View.VISIBLE);
                voicePlusIv.setVisibility(View.VISIBLE);
                voiceLessenIv.setVisibility(View.VISIBLE);
                mediaCtrUIisShow = true;
            }else{
                playOrPauseIv.setVisibility(View.GONE);
                mainRobotBg.setVisibility(View.GONE);
                voicePlusIv.setVisibility(View.GONE);
                voiceLessenIv.setVisibility(View.GONE);
                mediaCtrUIisShow = false;
            }
        }
    }

    /**
     * 点击功能项，请求该功能的数据
     * @param type_id
     */
    private void functionItemClick(final String type_id, final View view){
        // The tapped view stays disabled until the response, successful or failed, posts
        // DATARETURNDONE, which re-enables it on the main thread. Pager taps pass null and are
        // never disabled.
        if(view != null)
            view.setEnabled(false);

        // Requests the content of type_id on a worker thread. In idiom and riddle modes, the idiom
        // or msg text is shown at 30 or 18 sp. A non-empty data list replaces that text with the
        // resource list, and an ai link is played; in other modes an empty list hides the panel.
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                API.getAITeacherFunctionInfo(type_id, new CallBack<ResultAITeacherInfo>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {

                    }

                    @Override
                    public void success(ResultAITeacherInfo resultAITeacherInfo) {
                        // The re-enable message is posted before the reply is examined, so the
                        // view becomes usable again even when the reply holds no data.
                        if(myHandle != null) {
                            Message m = Message.obtain();
                            m.what = DATARETURNDONE;
                            m.obj = view;
                            myHandle.sendMessage(m);
                        }
                        if(resultAITeacherInfo != null && resultAITeacherInfo.getData() != null){
                            Log.i("mdzz","itemClick success");

                            //显示成语接龙和谜语的内容
                            if(currentMode == CHENGYUJIELONG_MODE || currentMode == MI_YU_MODE) {
                                if(!Util.isNullOrNil(resultAITeacherInfo.getData().getIdiom())
                                        || !Util.isNullOrNil(resultAITeacherInfo.getData().getMsg())) {
                                    if(currentMode == MI_YU_MODE){
                                        returnContentTv.setText(resultAITeacherInfo.getData().getMsg());
                                        returnContentTv.setTextSize(18);
                                    } else if(currentMode == CHENGYUJIELONG_MODE){
                                        returnContentTv.setText(resultAITeacherInfo.getData().getIdiom());
                                        returnContentTv.setTextSize(30);
                                    }
                                    resRl.setVisibility(View.VISIBLE);
                                    resRootRl.setVisibility(View.VISIBLE);
                                    returnContentTv.setVisibility(View.VISIBLE);
                                    mResLisRecyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                returnContentTv.setVisibility(View.GONE);
                            }

                            //播放音频
                            if (!Util.isNullOrNil(resultAITeacherInfo.getData().getAi())) {
                                setmPlayerDataSource(resultAITeacherInfo.getData().getAi());
                            }
                            //向列表提供数据,显示资源列表
                            if(mAdapter != null && resultAITeacherInfo.getData().getData() != null
                                    && resultAITeacherInfo.getData().getData().size() > 0) {
                                resRl.setVisibility(View.VISIBLE);
                                resRootRl.setVisibility(View.VISIBLE);
                                mAdapter.addData(resultAITeacherInfo.getData().getData());
                                mResLisRecyclerView.setVisibility(View.VISIBLE);
                                returnContentTv.setVisibility(View.GONE);
                            } else {
                                //返回的数据为空
                                if(currentMode != CHENGYUJIELONG_MODE && currentMode != MI_YU_MODE ) {
                                    resRl.setVisibility(View.GONE);
                                    resRootRl.setVisibility(View.GONE);
                                    mResLisRecyclerView.setVisibility(View.GONE);
                                    returnContentTv.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            Log.i("mdzz","itemClick success but data is null");
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        if(myHandle != null) {
                            Message m = Message.obtain();
                            m.what = DATARETURNDONE;
                            m.obj = view;
                            myHandle.sendMessage(m);
                        }
                        Log.i("mdzz","itemClick failure:"+e.getMessage());
                    }

                    @Override
                    public void end() {

                    }
                });
            }
        });


    }

    private void getData(final String msg){
        // Sends the recognised text, or an empty string when nothing was recognised, with the
        // current mode (INIT_MODE while the screen is off). The reply restores the idle gif;
        // outside the off state it then shows idiom or riddle text, a right (status 1, gif 8) or
        // wrong (status 2, gif 9) reaction, and any resource list. Finally an ai link is played.
        final int modeId;
        // modeId is fixed when the call is made, so turning the screen off during the request does
        // not change what was sent.
        if(isOffState){
            modeId = INIT_MODE;
        }else{
            modeId = currentMode;
        }

        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                API.getAITeacherAudioLink("" + modeId, msg, new CallBack<ResultAITeacherInfo>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {

                    }

                    @Override
                    public void success(ResultAITeacherInfo resultBase) {
                        //切换gif
                        if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(10)) != null){
                            mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
                        }else {
                            mGifImaIv.setImageResource(R.drawable.ic_ai_gif_16);
                        }

                        if(isOffState) {
                            if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(10)) != null){
                                talkGiv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
                            }else {
                                talkGiv.setImageResource(R.drawable.ic_ai_gif_16);
                            }
                        }

                        if(resultBase != null && resultBase.getData() != null) {
                            //如果isOffState为true,不切换gif
                            if(!isOffState) {
                                //显示成语接龙和谜语的内容
                                if(currentMode == CHENGYUJIELONG_MODE || currentMode == MI_YU_MODE ) {
                                    if(!Util.isNullOrNil(resultBase.getData().getIdiom())
                                            || !Util.isNullOrNil(resultBase.getData().getMsg())) {
                                        if(currentMode == MI_YU_MODE){
                                            returnContentTv.setText(resultBase.getData().getMsg());
                                            returnContentTv.setTextSize(18);
                                        } else if(currentMode == CHENGYUJIELONG_MODE){
                                            returnContentTv.setText(resultBase.getData().getIdiom());
                                            returnContentTv.setTextSize(30);
                                        }
                                        resRl.setVisibility(View.VISIBLE);
                                        resRootRl.setVisibility(View.VISIBLE);
                                        returnContentTv.setVisibility(View.VISIBLE);
                                        mResLisRecyclerView.setVisibility(View.GONE);
                                    }

                                    //判断是否答对
                                    if (resultBase.getData().getStatus() == 1) {
                                        //答对
                                        if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(8)) != null){
                                            mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(8)));
                                        }else {
                                            mGifImaIv.setImageResource(R.drawable.ic_ai_gif_2);
                                        }
                                    }else if(resultBase.getData().getStatus() == 2){
                                        //答错
                                        if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(9)) != null){
                                            mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(9)));
                                        }else {
                                            mGifImaIv.setImageResource(R.drawable.ic_ai_gif_3);
                                        }
                                    }


                                }
                                //显示列表
                                if(resultBase.getData().getData().size() > 0) {
                                    mAdapter.addData(resultBase.getData().getData());
                                    resRl.setVisibility(View.VISIBLE);
                                    resRootRl.setVisibility(View.VISIBLE);
                                    mResLisRecyclerView.setVisibility(View.VISIBLE);
                                    returnContentTv.setVisibility(View.GONE);
                                } else {
                                    //返回的数据为空
                                    if(currentMode != CHENGYUJIELONG_MODE && currentMode != MI_YU_MODE ) {
                                        resRl.setVisibility(View.GONE);
                                        resRootRl.setVisibility(View.GONE);
                                        returnContentTv.setVisibility(View.GONE);
                                    }
                                }
                            }
                            //播放音频
                            String aiPath = resultBase.getData().getAi();
                            if(Util.isNullOrNil(aiPath))
                                return;
                            setmPlayerDataSource(aiPath);
                            //播放录音的时候不需要启动task计时
                        } else {
                            //返回的数据为空
                            resRl.setVisibility(View.GONE);
                            resRootRl.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.i("mdzz","failure:"+e.getMessage());
                    }

                    @Override
                    public void end() {

                    }
                });
            }
        });
    }

    private GifDrawable getGifDrawable(){
        // Returns the robot view's current drawable as a GifDrawable, or null before the view has
        // been found.
        return (GifDrawable) (mGifImaIv == null ? null : mGifImaIv.getDrawable());
    }

    private float calculateRotateDegrees(boolean isCalculateHour){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // HOUR is the 12-hour field (0 to 11). The hour angle is 30 degrees per hour plus half a
        // degree per minute, and the minute angle is 6 degrees per minute: at 3:40 these are 90 +
        // 20 = 110 and 240. Minute 0 skips the half-degree term and gives the whole-hour angle.
        int h = calendar.get(Calendar.HOUR);
        int m = calendar.get(Calendar.MINUTE);
        float degrees = 0;
        if(isCalculateHour) {
            if (m > 0 && m < 60)
                degrees = h * 360 / 12 + m / 2f; // h*360/12是单独的时针度数 m/2是分针带来的偏移度数
            else
                degrees = h * 360 / 12;
        }else {
            degrees = m * 360 / 60;
        }
        return degrees;
    }

    private Animation getRotateAnimation(float startDegrees,float endDegrees,float x,float y,long duration){
        // RELATIVE_TO_SELF pivots are fractions of the view's size, and fillAfter keeps the end
        // angle after the animation finishes.
        RotateAnimation animator = new RotateAnimation(startDegrees,endDegrees, RotateAnimation.RELATIVE_TO_SELF, x,
                RotateAnimation.RELATIVE_TO_SELF, y);
        animator.setFillAfter(true);
        animator.setDuration(duration);
        return animator;
    }

    private boolean judgeIsUseLocalSkinRes() {
        // False with the built-in skin. Otherwise it is true once fileNameList has entries, even
        // in the middle of a download, which is why callers also check that the decoded gif is
        // non-null. With mode -1 (before the skin reply) and no list it is false.
        boolean isUseLocalRes = false;
        if(mSkinResUseMode == USE_RES_DEFULT) {
            isUseLocalRes = false;
        } else if(fileNameList != null && fileNameList.size() > 0){
            isUseLocalRes = true;
        }
        return isUseLocalRes;
    }

    private GifDrawable getMainRobotLocalGif(String filePath){
        // Decodes the file again on every call. A missing or unreadable file gives null instead of
        // an exception, so callers fall back to built-in drawables.
        GifDrawable gifDrawable = null;
        if(filePath != null) {
            try {
                gifDrawable = new GifDrawable(filePath);
            }catch (Exception e){
                Log.e("mdzz","getMainRobotLocalGif error :" + e.getMessage());
                gifDrawable = null;
            }
        }
        return gifDrawable;
    }

    private void getSkinInfo(final String u_type){
        // Decides the skin from the reply's status and version. For example, with saved version 3:
        // a reply with status 1 and ver 4 downloads everything; ver 3 uses the files on storage if
        // every one exists and downloads again otherwise; ver 2, any status other than 1, or a
        // failed request uses the built-in skin.
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                API.getAITeacherSkin(u_type, new CallBack<ResultAITeacherSkinInfo>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {

                    }

                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void success(ResultAITeacherSkinInfo resultBase) {
                        Log.i("mdzz","getSkinInfo success");
                        ResultAITeacherSkinInfo.SkinInfo skinInfo = resultBase.getData();
                        int ver = resultBase.getData().getVer();
                        if(resultBase.getData().getStatus() == 1){
                            //从服务器请求数据
                            if(ver > currentLocationSaveSkinVer) {
                                mSkinResUseMode = USE_RES_FROM_NET;
                                if(loadingRl != null && loadingRl.getVisibility() == RelativeLayout.GONE)
                                    loadingRl.setVisibility(RelativeLayout.VISIBLE);
                                // The new version is saved only when every file is down, so a
                                // failed download keeps the old one.
                                currentLocationSaveSkinVer = ver;
                                //更新网络数据,重新下载资源,按顺序下载资源
                                picUrls = skinInfo.getUrls();
                                // Old files are removed before the names are rebuilt and the first
                                // download starts. download(0) then works through every URL by way
                                // of myHandle.
                                deleteTempFile();
                                setLocationFileName();
                                download(0);
                            } else if (ver == currentLocationSaveSkinVer) {
                                //从本地获取数据
                                //判断各个文件是否存在,如果存在使用本地资源，否则，重新下载资源
                                if(checkLocationAllFileIsExit()) {
                                    // Files are already on storage, so no download runs, and the
                                    // list is built with fixed extensions before the skin is
                                    // applied and init starts.
                                    mSkinResUseMode = USE_RES_FROM_LOCATE;
                                    //统一设置fileNameList;
                                    setLocationResFileName();
                                    updateUIBySkinInfoReturn();
                                    init();
                                } else {
                                    //重新下载资源,按顺序下载资源
                                    mSkinResUseMode = USE_RES_FROM_NET;
                                    if(loadingRl != null && loadingRl.getVisibility() == RelativeLayout.GONE)
                                        loadingRl.setVisibility(RelativeLayout.VISIBLE);
                                    picUrls = skinInfo.getUrls();
                                    deleteTempFile();
                                    setLocationFileName();
                                    download(0);
                                }

                            } else {
                                //使用默认的皮肤
                                mSkinResUseMode = USE_RES_DEFULT;
                                rootRl.setVisibility(View.VISIBLE);
                                init();
                            }
                        } else {
                            //使用默认的皮肤
                            mSkinResUseMode = USE_RES_DEFULT;
                            rootRl.setVisibility(View.VISIBLE);
                            init();
                        }

                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.i("mdzz","getSkinInfo failure : "+e.getErrorMessage());
                        //使用默认的皮肤
                        mSkinResUseMode = USE_RES_DEFULT;
                        rootRl.setVisibility(View.VISIBLE);
                        init();
                    }

                    @Override
                    public void end() {

                    }
                });
            }
        });

    }
    private void setLocationFileName() {
        // Builds the 14 target paths without extensions, in the index order used throughout;
        // download adds .gif or .png to each entry once it knows the URL type. Entries are
        // appended to the list, so the indices line up only when it starts out empty.
        if(fileNameList == null) {
            fileNameList = new ArrayList<String>();
        }
        //按顺序添加
        String filePath = getFileSavePath() + "/";
        fileNameList.add(filePath + aiSkinInfoBean.background); //背景
        fileNameList.add(filePath + aiSkinInfoBean.weather1); //天气1
        fileNameList.add(filePath + aiSkinInfoBean.weather2); //天气2
        fileNameList.add(filePath + aiSkinInfoBean.weather3); //天气3
        fileNameList.add(filePath + aiSkinInfoBean.weather4); //天气4
        fileNameList.add(filePath + aiSkinInfoBean.bgtime); //时间背景
        fileNameList.add(filePath + aiSkinInfoBean.robot1); //动画1
        fileNameList.add(filePath + aiSkinInfoBean.robot2); //动画2
        fileNameList.add(filePath + aiSkinInfoBean.robot3); //动画3
        fileNameList.add(filePath + aiSkinInfoBean.robot4); //动画4
        fileNameList.add(filePath + aiSkinInfoBean.robot5); //动画5
        fileNameList.add(filePath + aiSkinInfoBean.robot6); //动画6
        fileNameList.add(filePath + aiSkinInfoBean.return1); //返回按钮
        fileNameList.add(filePath + aiSkinInfoBean.night); //息屏图标
    }

    private void setLocationResFileName(){
        // Rebuilds the paths of files already on storage with fixed extensions: png for the
        // background, clock background, back button and off icon, gif for the rest. Clearing the
        // list first keeps the 14 indices stable.
        if(fileNameList == null) {
            fileNameList = new ArrayList<String>();
        }
        fileNameList.clear();
        String filePath = getFileSavePath() + "/";
        fileNameList.add(filePath + aiSkinInfoBean.background +".png"); //背景
        fileNameList.add(filePath + aiSkinInfoBean.weather1 +".gif"); //天气1
        fileNameList.add(filePath + aiSkinInfoBean.weather2 +".gif"); //天气2
        fileNameList.add(filePath + aiSkinInfoBean.weather3 +".gif"); //天气3
        fileNameList.add(filePath + aiSkinInfoBean.weather4 +".gif"); //天气4
        fileNameList.add(filePath + aiSkinInfoBean.bgtime +".png"); //时间背景
        fileNameList.add(filePath + aiSkinInfoBean.robot1 +".gif"); //动画1
        fileNameList.add(filePath + aiSkinInfoBean.robot2 +".gif"); //动画2
        fileNameList.add(filePath + aiSkinInfoBean.robot3 +".gif"); //动画3
        fileNameList.add(filePath + aiSkinInfoBean.robot4 +".gif"); //动画4
        fileNameList.add(filePath + aiSkinInfoBean.robot5 +".gif"); //动画5
        fileNameList.add(filePath + aiSkinInfoBean.robot6 +".gif"); //动画6
        fileNameList.add(filePath + aiSkinInfoBean.return1 +".png"); //返回按钮
        fileNameList.add(filePath + aiSkinInfoBean.night +".png"); //息屏图标
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void updateUIBySkinInfoReturn() {
        try {
            //隐藏加载界面，显示皮肤资源
            if(loadingRl != null && loadingRl.getVisibility() == RelativeLayout.VISIBLE)
                loadingRl.setVisibility(RelativeLayout.GONE);
            rootRl.setVisibility(View.VISIBLE);
            rootRl.setBackground(Drawable.createFromPath(fileNameList.get(0)));
            timeRl.setBackground(Drawable.createFromPath(fileNameList.get(5)));
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(fileNameList.get(13)),offIv);
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(fileNameList.get(12)),backIv);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 下载
     * @param position
     */
    private void download(final int position){
        // Fetches the URL at position on a new thread into the path with the same index, then
        // reports through myHandle, which starts the next index. When position is past the last
        // URL, or picUrls is null, it reports completion instead. With 14 URLs, download(0)
        // through download(13) fetch files and download(14) only signals completion.
        if(downLoadThread != null)
            downLoadThread = null;
        downLoadThread = new Thread() {
            @Override
            public void run() {
                if(picUrls != null && picUrls.size() > position) {
                    try {
                        URL url = new URL(picUrls.get(position));
                        URLConnection conn = url.openConnection();
                        InputStream is = conn.getInputStream();
                        // getContentLength returns -1 when the server sends no length; the
                        // progress bar's maximum then does not match the bytes read.
                        int fileLength = conn.getContentLength();
                        if(downLoadSeekBar != null)
                            downLoadSeekBar.setMax(fileLength);
                        FileOutputStream fos;
                        // The extension depends on whether the URL contains .gif, and the list
                        // entry is updated to match, so later readers open the file that was
                        // written.
                        if(picUrls.get(position).contains(".gif")) {
                            fos = new FileOutputStream(fileNameList.get(position) + ".gif");
                            String name = fileNameList.get(position);
                            fileNameList.set(position,name + ".gif");
                        } else {
                            fos = new FileOutputStream(fileNameList.get(position) + ".png");
                            String name = fileNameList.get(position);
                            fileNameList.set(position,name + ".png");
                        }

                        byte[] array = new byte[4096];
                        //已下载的长度,用于更新进度条
                        int finishLength = 0;
                        int length;
                        while((length = is.read(array)) != -1){
                            fos.write(array,0,length);
                            finishLength+=length;
                            if(downLoadSeekBar != null)
                                downLoadSeekBar.setProgress(finishLength);
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                        //一个完成
                        Message msg = Message.obtain();
                        msg.obj = position;
                        msg.what = DOWNLOAD;
                        if(myHandle != null) {
                            myHandle.sendMessage(msg);
                        }
                    }catch (Exception e){
                        // Any failure, network or file, stops the chain. EXCEPTION switches to the
                        // built-in skin, and the saved version stays as it was.
                        e.printStackTrace();
                        Log.i("mdzz","download exception: "+e.getMessage());
                        Message msg = Message.obtain();
                        msg.what = EXCEPTION;
                        if(myHandle != null) {
                            myHandle.sendMessage(msg);
                        }
                    }

                } else {
                    Message msg = Message.obtain();
                    msg.what = DOWNLOAD_CONPLETE;
                    if(myHandle != null) {
                        myHandle.sendMessage(msg);
                    }
                }
            }
        };

        downLoadThread.start();
    }

    private String getFileSavePath(){
        String filePath = null;
        File mFileDir ;
        // Uses app-private files when external storage is not mounted and the external storage
        // root otherwise, adds AI_PIC_DIR, creates the directory if it is absent, and returns its
        // absolute path.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String mPath = getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath, AI_PIC_DIR);
            if(!mFileDir.exists()){
                mFileDir.mkdirs();
            }
            filePath = mFileDir.getAbsolutePath();
        }else{
            String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileDir = new File(mSdcardPath,AI_PIC_DIR);
            if(!mFileDir.exists()){
                mFileDir.mkdirs();
            }
            filePath = mFileDir.getAbsolutePath();
        }
        Utilities.createNomediaFile(mFileDir.getAbsolutePath());
        return filePath;
    }

    private boolean judgeLocaFileIsExit(String filePath){
        boolean isExit = true;
        File mFileDir;
        // Resolves filePath against the same storage root that getFileSavePath chooses, so the
        // existence checks look where the downloads were written.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String mPath = getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath,filePath);
            if(!mFileDir.exists()){
                isExit = false;
            }

        }else{
            String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileDir = new File(mSdcardPath,filePath);
            if(!mFileDir.exists()){
                isExit = false;
            }
        }
        return isExit;
    }
    /**
     * 每个都需要判断,有一个不存在就返回false
     * @return true :表示文件全部存在，false表示不存在
     */
    private boolean checkLocationAllFileIsExit(){
        // Returns false at the first missing file. A null bean or an empty itemList counts as all
        // present.
        boolean isExit = true;
        if(aiSkinInfoBean != null) {
            for (int i = 0; i < aiSkinInfoBean.itemList.size(); i++) {
                String fileName = AI_PIC_DIR + aiSkinInfoBean.itemList.get(i);
                if(!judgeLocaFileIsExit(fileName))
                    return false;
            }
        }
        return isExit;
    }

    private void deleteTempFile(){
        File mFileDir;
        // Deletes each entry of the skin directory and then the directory itself; getFileSavePath
        // creates it again when the next names are built.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String mPath = getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath,AI_PIC_DIR);

        }else{
            String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileDir = new File(mSdcardPath,AI_PIC_DIR);
        }
        if(mFileDir.exists()) {
            if(mFileDir.isDirectory()){
                String[] fileList = mFileDir.list();
                for(int i=0;i<fileList.length;i++){
                    File file = new File(mFileDir.getPath()+"/"+fileList[i]);
                    file.delete();
                }
            }
            mFileDir.delete();
        }

    }

    @Override
    public void onBackPressed() {
        // Back only hides the overlay; it leaves isOffState and the timer as they are, whereas
        // tapping the overlay resets both.
        if(offRl != null && offRl.getVisibility() == View.VISIBLE){
            offRl.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending poll, stops audio, sets the idle gif and stops its animation.
        // Because the player is stopped rather than paused, the reply is not resumed; onResume
        // re-arms the poll instead.
        if(timer != null && task != null && timerIsRun){
            timer.cancel();
            timerIsRun = false;
        }
        if(mPlayer != null && mPlayer.isPlaying()){
            mPlayer.stop();
        }
        if(mGifImaIv != null) {
            if(judgeIsUseLocalSkinRes() && getMainRobotLocalGif(fileNameList.get(10)) != null){
                mGifImaIv.setImageDrawable(getMainRobotLocalGif(fileNameList.get(10)));
            }else{
                mGifImaIv.setImageResource(R.drawable.ic_ai_gif_16);
            }
        }
        if(getGifDrawable() != null)
            getGifDrawable().stop();
        Log.i("mdzz","onPause called");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("mdzz","onRestart called");
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("mdzz","onResume called isFirstTimeCallOnResume: "+isFirstTimeCallOnResume);
        // The first resume, right after onCreate, does nothing here because init starts requests
        // itself. Later resumes re-arm the poll if none is pending and restart the robot gif that
        // onPause stopped.
        if(!timerIsRun && !isFirstTimeCallOnResume)
                getTimer().schedule(getTask(),taskScheduleIntervalTime);
        if(getGifDrawable() != null && !isFirstTimeCallOnResume)
            getGifDrawable().start();
        if(isFirstTimeCallOnResume)
            isFirstTimeCallOnResume = false;
    }
    @Override
    protected void onDestroy() {
        // Releases the recogniser listener and the player and stops the clock. If a skin download
        // is still running, it interrupts the thread and drops myHandle, whose senders check for
        // null, so later messages are not sent. It then deletes the partial files; the saved
        // version is untouched, since it is written only on completion.
        release();
        if(mPlayer != null){
            mPlayer.release();
            mPlayer = null;
        }

        if(clockTimer != null){
            clockTimer.cancel();
            clockTimer = null;
        }

        if(clockTask != null){
            clockTask.cancel();
            clockTask = null;
        }


        if(mSkinResUseMode == USE_RES_FROM_NET && !isDownLoadConplete){
            //当前正在下载资源,关闭线程,清空handler,清空下载的缓存文件
            if(downLoadThread != null && !downLoadThread.isInterrupted()) {
                downLoadThread.interrupt();
                downLoadThread = null;
            }
            if(myHandle != null)
                myHandle = null;
            deleteTempFile();
        }
        super.onDestroy();
        Log.i("mdzz","onDestroy called");
    }

    private void release() {
        // Unregisters the listener and clears asr, so startRecog, stopRecog and cancel do nothing
        // afterwards.
        if (asr != null) {
            asr.unregisterListener(eventListener);
            asr = null;
        }
    }

}
