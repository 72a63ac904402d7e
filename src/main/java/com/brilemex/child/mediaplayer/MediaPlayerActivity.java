package com.brilemex.child.mediaplayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.HomepageNewFragment;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfoSingle;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.List;
import java.util.Timer;

public class MediaPlayerActivity extends NewBaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "childedu.MediaPlayerActivity";
    private static final String CACHE_KEY_MEDIA_DATA = "cache_key_media_data_";

    public static final String CACHE_KEY_MEDIA_DATA_IN_MEDIA_SHOW = "cache_key_media_data_in_media_show_";

    public static final String CACHE_KEY_GIFT_INFO = "cache_key_media_show_gift_info_";

    public static MediaPlayerActivity mInstance;
    public static Context mContext;

    private static final int REQUEST_CODE_SEND_GIFT = 1234;

    private static final String CACHE_KEY_RECOMMEND_MEDIA_INFO = "cache_key_recommend_media_info";
    private static final String CACHE_KEY_RECOMMEND_MEDIA_COMMENT = "cache_key_recommend_media_comment";

    private static final int MAX_COMMENT_COUNT_AT_ONCE = 4;

    // these values indicate how the media data should be processed after
    // loading completed
    private static final int FLAG_NONE = 0;
    private static final int FLAG_NEXT = 1;
    private static final int FLAG_PREVIOUS = 2;
    private static final int FLAG_JUMP = 3;
    private static final int FLAG_PAUSE = 4;
    private View mScannerIv;

    private ViewGroup mContainer;

    private DisplayMetrics dm;
    private RelativeLayout mStoryRL;

    private Button mBackBtn;

    private TextView mTitleTv;

    private ImageButton mPreviousIb, mPlayIb, mNextIb;

    private SeekBar mSeekBar;
    private ImageButton mPlayModeIb;

    private TextView mCurrentTv;
    private TextView mDulationTv;

    private TextView mSongNameTv;

    int mCount = 0;

    int currentIndex;
    /**
     * Starts non-zero so the progress handler can divide before any other duration has been
     * stored.
     */
    int duration = 288888;
    public static int mSleeptime;
    private int mSleepModeTime = 0;
    private RelativeLayout mSleepModeRL;
    private Timer mSleepModeTimer;

    private ImageView mFullScreenIv;
    private TextView mSleepModeTv;

    Thread mProgressThread;

    AudioManager audioManager;

    private ImageButton mDownloadIb;

    private ImageView mLoadingIv;

    // the list view to show related music
    private PullToRefreshListView mListView;
    private HomepageNewFragment.AppDataAdapter mRecommendAdapter;

    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;

    private LoadingReceiver mLoadingReceiver;

    private boolean mShouldPausePlay = false;

    private boolean mIsPlayNewWithoutPath = false;

    private boolean mIsFromMediaShow = false;

    private boolean mIsStretch = false;

    public Intent mBroadcastIntent;

    private LinearLayout mMediaShowLL;
    private TextView mTeacherTv;
    private TextView mDateInfoTv;

    private TextView mMediaTitleTv;
    private CollapsibleTextView mMediaContentTv;

    private List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser> mUpvoteUserList;
    private ImageView mCollectionIv;
    private ImageView mShareIv;

    private String mShareUrl;

    private LinearLayout mPraiseAndCommentLL;

    private LinearLayout mCommentLL;

    private LinearLayout mInputCommentLL;
    private Button mSubmitBtn;

    private int mPlayMode = 2;
    private RelativeLayout mRelatedBookRL1;
    private LinearLayout mRelatedBookRL;
    private ImageView mAdv44Iv;
    private LinearLayout mRelatedStoryRL;
    /**
     * Any message, whatever its code, makes the media application exit using the static mContext.
     */
    static Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MediaApplication.getInstance(mContext).exit();
        }

    };
    private RelativeLayout mAvatarRL;
    private ImageView mAvatarIv;
    private TextView mAvatarTitleTv;
    private TextView mAvatarDescTv;

    private RelativeLayout mRelatedStoryRL1;
    private ImageView mThumbIv;
    private TextView mBookLinkTv;
    private TextView mAuthorTv;

    private ImageView mDownloadIv;
    private TextView mPraiseTv;
    private TextView mCommentTv;
    private TextView mPlayCountTv;

    private TextView mMoreTv;

    private TextView mPraiseInfoTv;

    ResultSchoolMediaInfo.Data mediaData;
    private String mUserId;
    private String mNickname;
    private boolean mIsPlayInit = false;

    private boolean mIsPlayNew;

    private boolean mIsFromLearnResource;

    private GridLayout mGiftGL;
    private TextView mSenderTv;
    private ImageView mAdv43Iv;
    private RelativeLayout mHeaderADRL;
    private TextView mHeaderADSecTv;
    private TextView mHeaderJumpADTv;
    private View.OnClickListener mPraiseClickListener;
    private int mParentTypeId;

    private boolean mIsPlayingAD = false;
    private MusicServiceConnection mMyServiceConnection;
    private MusicListener mMusicListener;
    private TextView mSchoolTv;
    private ImageView mAdv45Iv1;
    private ImageView mAdv45Iv2;
    private ImageView mAdv45Iv3;
    private ImageView mAdv45Iv4;
    private TextView mAdv45Tv1;
    private TextView mAdv45Tv2;
    private TextView mAdv45Tv3;
    private TextView mAdv45Tv4;
    private TextView mAdv44Tv;
    private TextView mTipTv;
    private TextView mCheckMoreTv;
    private boolean mIsFromKindergarten;
    private int mClickOrAutoType;
    private boolean mIsFromPlayHistory;
    private EditText mInputCommentEt;
    private String mReplyName;

    private int mPosition;

    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
    private MusicInfoReceiver mMusicInfoReceiver;
    private SleepModeReceiver mSleepModeReceiver;
    private ImageButton canPlayIbt;
    private Dialog forbidOrCanPlayDialog;
    private ImageButton forBidPlayIbt;
    private TextView dialogTitleTv;
    private ImageView dialogCancelIv;
    private ImageView dialogConfirmIv;
    private LinearLayout dialogRootLl;
    private boolean currentVideoIsForbidPlay = false;
    private int mCommentCount;

    ImageView mAdvIv;
    private String mAdPath = "";
    private boolean mIsFromMineCollection;
    private View.OnClickListener mCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views tagged with a comment item under R.id.tag_item open the reply box; other
            // clicks do nothing.
            if (v != null && v.getTag(R.id.tag_item) != null) {
                ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo item = (ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo) v
                        .getTag(R.id.tag_item);
                if (item != null) {
                    // When no member info is stored, the reply box is not shown.
                    RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder
                            .getInstance().getContext());
                    // replying to one's own comment is not offered
                    if (memberInfo != null
                            && Util.getInt(Util.nullAsNil(memberInfo.uid)) != item.getUser_id()) {
                        mReplyName = Util.nullAsNil(item.getNick_name());
                        mInputCommentLL.setVisibility(View.VISIBLE);
                        // The hint names the user being replied to, e.g. "回复" plus the nickname
                        // plus ":".
                        mInputCommentEt.setHint("回复" + Util.nullAsNil(mReplyName) + ":");
                        // Marks the next submitted comment as a reply to mReplyName.
                        mIsReplyToSomeone = true;
                    }
                }
            }
        }
    };
    private UnlockBroadcastReceiver mBroadcastReceiver;
    private ResultSchoolMediaInfo.Data mTempMediaData;
    private int mTempPosition;

    private LinearLayout mRecommendMediaComemntLL;
    private PullToRefreshListView mRecommendListView;

    private ViewGroup mOtherContainerVg;

    private CheckBox mHeaderADMuteCb;

    private ScrollView mRootScrollView;

    private View.OnClickListener mCommentDeleteListener;

    private View.OnClickListener mShowListener;

    private EditText mRecommendCommentEt;

    private View.OnClickListener mShoppingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportOperate(10010, 9, 0, 0);
            // Video is paused before the web page opens; audio keeps playing.
            if (!mediaData.isAudio()) {
                playOrPause(false, true);
            }
            // The view's tag must hold the page URL as a String.
            String url = (String) v.getTag();
            UIUtil.openWebView(mContext, "", url);
        }
    };

    private ImageView mCommentFaceIv;
    private SelectFaceHelper mFaceHelper;
    private SelectFaceHelper.OnFaceOperateListenerImpl mOnFaceOperateListener;
    private View selectEmojiView;

    private View mFooterviewEmojiView;
    private ImageView mFooterviewCommentFaceIv;
    private SelectFaceHelper mFooterviewFaceHelper;
    private SelectFaceHelper.OnFaceOperateListenerImpl mFooterviewOnFaceOperateListener;

    private View.OnClickListener mRelatedStoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Playback is stopped through the service binder when bound, otherwise by a broadcast.
            if (mMusicListener != null) {
                try {
                    mMusicListener.stop();
                    Log.d(TAG, "mMusicListener.stop() done");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "mMusicListener.stop() fail, %s", e.getMessage());
                }
            } else {
                Intent intent = new Intent("childedu.action.STOP");
                // Limits delivery of the stop broadcast to receivers in this app's own package.
                intent.setPackage(ApplicationHolder.getInstance().getIApp()
                        .getAppPackageName());
                sendBroadcast(intent);
            }

            // The clicked view's tag must hold the related story; its fields overwrite the current
            // media data in place.
            ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo relatedStoryInfo = (ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo) v
                    .getTag();
            // The media id is set first because mediaDataIndexOfMusicList() looks the item up by
            // this id.
            mediaData.setMedia_id(relatedStoryInfo.getMedia_id());
            mediaData.setName(Util.nullAsNil(relatedStoryInfo.getTitle()));
            mediaData.setShort_desc(Util.nullAsNil(relatedStoryInfo.getShort_desc()));
            mediaData.setThumb_img(Util.nullAsNil(relatedStoryInfo.getImage_url()));
            mMediaTitleTv.setText(Util.nullAsNil(mediaData.getName()));
            mMediaContentTv.setText(Util.nullAsNil(mediaData.getShort_desc()), null);

            // Reuse the existing play-list slot when the id is already listed, so jumping never
            // adds a duplicate entry.
            int index = mediaDataIndexOfMusicList();
            if (index != -1) {
                mPosition = index;
            } else {
                // append the related story to the play list
                mPosition = MediaApplication.getInstance(mContext).getMusics().size();
                MediaApplication.getInstance(mContext).getMusics().add(mediaData);
                // A bound service is told directly that the list changed; without the binder the
                // same notice goes out as a broadcast.
                if (mMusicListener != null) {
                    try {
                        mMusicListener.changeList();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent1 = new Intent("childedu.action.LISTCHANGED");
                    // Limits delivery of the list-changed broadcast to this app's package.
                    intent1.setPackage(ApplicationHolder.getInstance().getIApp()
                            .getAppPackageName());
                    sendBroadcast(intent1);
                }
            }

            // Runs on the main thread 50 ms later and swaps mediaData for the play-list entry at
            // mPosition, so the jump uses the list's object.
            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaData = (ResultSchoolMediaInfo.Data) MediaApplication.getInstance(mContext)
                            .getMusics().get(mPosition);
                    getMediaDataInfo(FLAG_JUMP, true);
                }
            }, 50L);
        }
    };

    private boolean mIsReplyToSomeone;

    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action
                    .equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                // A VIP or purchase-state update runs the media operation with true; an unlock
                // runs it with false.
                doMediaOperation(true);
            }
        }
    }

    private class UnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                doMediaOperation(false);
            }
        }
    }

    private class SleepModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("childedu.action.AUDIO_SLEEP_MODE_SETTING")) {
                // A new sleep-mode setting restarts the timer or refreshes its remaining-time
                // text.
                startTimerOrSetAmountText();
            }
        }
    }

    private class MusicServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            Log.i(TAG, "MusicServiceConnection onServiceConnected...");
            // Stays null until the service connects; callers check for null and fall back to
            // broadcasts.
            mMusicListener = MusicListener.Stub.asInterface(iBinder);
            if (mMusicListener == null) {
                Log.v(TAG, "MusicServiceConnection mMusicListener is null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected...");
        }
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_media_player;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys always adjust the music stream with the system volume UI and report the
        // event as handled.
        AudioManager audioMgr = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        boolean defaultHandler = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                // All other keys keep the base activity's handling and return value.
                defaultHandler = super.onKeyDown(keyCode, event);
                break;
        }

        return defaultHandler;
    }

    /**
     * Returns -1 for missing media data, a media id of 0, a null play list or no match. With
     * duplicate ids the first match wins.
     */
    private int mediaDataIndexOfMusicList() {
        if (mediaData == null || mediaData.getMedia_id() == 0) {
            return -1;
        }

        if (MediaApplication.getInstance(mContext).getMusics() == null) {
            return -1;
        }

        for (int i = 0; i < MediaApplication.getInstance(mContext).getMusics()
                .size(); i++) {
            if (mediaData.getMedia_id() == ((ResultSchoolMediaInfo.Data) MediaApplication.getInstance(
                    mContext).getMusics().get(i)).getMedia_id()) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setHeaderAreaGone();

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Sets up the shared media application with the application context before mContext is
        // pointed at this activity.
        MediaApplication.getInstance(getApplicationContext());

        // Static references to this activity; exitHandler and other static users reach it through
        // these fields.
        mInstance = this;
        mContext = this;

        getIntentValues();

        initView();

        registerBroadcastReceiver();

        addListener();

    }

    /**
     * The music-info, loading and sleep-mode receivers are registered here. The unlock and
     * VIP-state receivers are only constructed in this method.
     */
    private void registerBroadcastReceiver() {
        mMusicInfoReceiver = new MusicInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("childedu.action.UPDATE");
        filter.addAction("childedu.action.ACTION_DOWNLOAD_FINISH");
        filter.addAction("childedu.action.ACTION_DOWNLOAD_FILE_NOT_EXIST");
        filter.addAction("childedu.action.ACTION_NETWORK_ERROR");
        filter.addAction("childedu.action.ACTION_LINK_ERROR");
        filter.addAction("childedu.action.AUTO_NEXT");
        filter.addAction("childedu.action.RANDOM_NEXT");
        filter.addAction("childedu.action.VIDEO_PLAY_AMOUNT_DUE");
        filter.addAction("childedu.action.AUDIO_PLAY_AMOUNT_DUE");
        filter.addAction("childedu.action.KEEP_PAUSE");
        filter.addAction("childedu.action.CONTINUE_PLAY");
        filter.addAction("childedu.action.BUFFERING_UPDATE");
        // Also listens for the system dialog-close broadcast alongside the player's own actions.
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("childedu.action.PLAY_NEW");
        filter.addAction("childedu.action.PLAY_SAME_SONG");
        filter.addAction("childedu.action.KEEP_STOP");
        filter.addAction("childedu.action.PLAY_INIT");
        filter.addAction("childedu.action.PREVIOUS_CLICK");
        filter.addAction("childedu.action.NEXT_CLICK");
        filter.addAction("childedu.action.ACTION_SET_AD_STATE");
        registerReceiver(mMusicInfoReceiver, filter);

        // to listen media player loading broadcast
        mLoadingReceiver = new LoadingReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("childedu.action.END_LOAD");
        registerReceiver(mLoadingReceiver, filter1);

        // to listen the setting for sleep mode
        mSleepModeReceiver = new SleepModeReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("childedu.action.AUDIO_SLEEP_MODE_SETTING");
        registerReceiver(mSleepModeReceiver, filter2);

        mBroadcastReceiver = new UnlockBroadcastReceiver();

        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
    }

    private void getIntentValues() {
        mIsFromMediaShow = getIntent().getBooleanExtra("is_from_media_show",
                false);

        mIsPlayNew = getIntent().getBooleanExtra("key_is_play_new", false);

        // -1 when the caller passes no play position.
        mPosition = getIntent().getIntExtra("key_is_play_pos", -1);

        // 0 when the caller passes no parent type id.
        mParentTypeId = getIntent().getIntExtra("school_links_type_ids", 0);

        mIsFromLearnResource = getIntent().getBooleanExtra(
                "is_from_learn_resource", false);

        mIsFromPlayHistory = getIntent().getBooleanExtra(
                "is_from_play_history", false);

        mIsFromMineCollection = getIntent().getBooleanExtra("is_from_mine_collection", false);
    }

    Handler mSeekBarUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only message code 20 is handled; every other code is ignored.
                case 20:
                    // Guards the division below; with a zero duration both the seek bar and the
                    // elapsed-time text keep their old values.
                    if (duration != 0) {
                        try {

                            // Integer percent of the seek bar, e.g. currentIndex 144444 of
                            // duration 288888 gives 50. The multiplication is done first so small
                            // ratios do not round to 0, but currentIndex above 21474836 overflows
                            // int before the division.
                            int seekbarProgress = currentIndex * 100 / duration;
                            mSeekBar.setProgress(seekbarProgress);

                            if (mediaData != null
                                    && (mediaData.isAudio() || currentIndex <= 0)) {
                                mediaData.isAudio();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "ex in seekBarUpdateHandler %s",
                                    e.getMessage());
                            e.printStackTrace();
                        }
                        mCurrentTv.setText(StrTime.gettim(currentIndex));
                    }

                    break;
            }

        }
    };

    boolean isProgressRunning = true;

    boolean mIsActive = false;

    public boolean mIsPlaying = false;

}
