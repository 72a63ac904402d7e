package com.brilemex.child.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.HomepageNewFragment;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.SendGiftActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.activity.setting.SleepModeSettingActivity;
import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.download.DownloadManager;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultGiftInfo;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser;
import com.brilemex.child.entity.ResultMediaInfoSingleInMediaShow;
import com.brilemex.child.entity.ResultRecommendMediaComment;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfoSingle;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.entity.ResultVideoDislikeInfo;
import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.plugin.lockpattern.UnlockGesturePwdActivity;
import com.brilemex.child.scanner.ui.ScannerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.JudgeUtil;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennotra.kindergarten.audio.DownLoadService;
import com.zennotra.kindergarten.audio.Utils;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import net.tsz.afinal.http.AjaxParams;
import org.apache.android.media.MD5;
import org.apache.android.media.MediaDownloadManager;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback so the shared player's video output is attached and detached
 * as the SurfaceView's surface comes and goes, and View.OnClickListener so a single onClick can
 * dispatch every control registered in addListener by its view id.
 */
public class MediaPlayerActivity extends NewBaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "childedu.MediaPlayerActivity";
    /**
     * Prefix of the per-media detail cache key; the media id is appended, so media 42 is stored
     * under "cache_key_media_data_42". getMediaDataInfo writes the same text as a literal rather
     * than through this constant.
     */
    private static final String CACHE_KEY_MEDIA_DATA = "cache_key_media_data_";

    /**
     * Prefix of the media-show detail cache key, suffixed with the media id.
     * getMediaInfoFromMediaShow reads and writes it, and the praise, comment and collection
     * handlers remove it so that the next load fetches fresh counts.
     */
    public static final String CACHE_KEY_MEDIA_DATA_IN_MEDIA_SHOW = "cache_key_media_data_in_media_show_";

    /**
     * Prefix of the gift-list cache key, suffixed with the media id; getGiftData reads and writes
     * it under the same literal text.
     */
    public static final String CACHE_KEY_GIFT_INFO = "cache_key_media_show_gift_info_";

    /**
     * mInstance is set in onCreate and cleared in onDestroy. mContext is set to the activity in
     * onCreate and is the context that exitHandler, the receivers and most callbacks use.
     */
    public static MediaPlayerActivity mInstance;
    public static Context mContext;

    /**
     * Request code for the gift page; onActivityResult reloads the gift list with the cache
     * bypassed when that page returns RESULT_OK.
     */
    private static final int REQUEST_CODE_SEND_GIFT = 1234;

    /**
     * Both recommendation keys get the media id appended. The comment key is also removed after a
     * comment is deleted, so the deleted comment is not shown again from cache.
     */
    private static final String CACHE_KEY_RECOMMEND_MEDIA_INFO = "cache_key_recommend_media_info";
    private static final String CACHE_KEY_RECOMMEND_MEDIA_COMMENT = "cache_key_recommend_media_comment";

    private static final int MAX_COMMENT_COUNT_AT_ONCE = 4;

    // these values indicate how the media data should be processed after
    // loading completed
    private static final int FLAG_NONE = 0;
    /**
     * handler(int) turns these flags into service commands once details have loaded: NEXT and
     * PREVIOUS map to next() and previous(), JUMP maps to jump(mPosition) and PAUSE maps to
     * pause(). FLAG_NONE sends nothing, so a plain reload only refreshes the page.
     */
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

    /**
     * Player position in milliseconds. The progress thread writes it, and mSeekBarUpdateHandler
     * reads it to draw the seek bar and the elapsed-time text.
     */
    int currentIndex;
    /**
     * Track length in milliseconds and the denominator of the seek-bar percentage. The service's
     * UPDATE broadcast replaces it with its totalms extra (this default is used again when that
     * extra is 0), and loaded details replace it with the media's milliseconds.
     */
    int duration = 288888;
    /**
     * Minutes that MyThread sleeps between exit messages; it is static because the static MyThread
     * reads it.
     */
    public static int mSleeptime;
    /**
     * Seconds counted by the sleep-mode timer since it last started; startTimerOrSetAmountText
     * resets it to 0 and the posted runnable increments it once per tick.
     */
    private int mSleepModeTime = 0;
    private RelativeLayout mSleepModeRL;
    private Timer mSleepModeTimer;

    private ImageView mFullScreenIv;
    private TextView mSleepModeTv;

    /**
     * Polling thread started in onResume. A new one is created only when none is alive, so
     * repeated resumes do not stack threads.
     */
    Thread mProgressThread;

    AudioManager audioManager;

    private ImageButton mDownloadIb;

    private ImageView mLoadingIv;

    // the list view to show related music
    private PullToRefreshListView mListView;
    /**
     * Adapter of the recommended-media rows shown under the header view; it is filled by
     * updateRecommendMediaUIByData.
     */
    private HomepageNewFragment.AppDataAdapter mRecommendAdapter;

    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;

    private LoadingReceiver mLoadingReceiver;

    /**
     * Set when the home key paused a playing video. onResume uses it to resume that video once and
     * then clears it, and onDestroy clears it as well.
     */
    private boolean mShouldPausePlay = false;

    /**
     * Set when a PLAY_NEW broadcast arrives for audio whose path is still empty.
     * getMediaDataInfo's success callback then toggles playback once the path is known and clears
     * the flag.
     */
    private boolean mIsPlayNewWithoutPath = false;

    /**
     * Chooses the media-show flow, which uses a different detail request and comment UI and adds
     * gifts. It comes from the launching intent and may be replaced in onNewIntent.
     */
    private boolean mIsFromMediaShow = false;

    /**
     * Whether the media-show comment list is expanded past its first four entries; the tip text
     * view toggles it.
     */
    private boolean mIsStretch = false;

    /**
     * Shared intent for commands sent by broadcast while the binder is not connected. Each use
     * overwrites its action, and extras put on it stay on it. addListener replaces it with a fresh
     * SEEK intent on every seek, so later uses start from that object.
     */
    public Intent mBroadcastIntent;

    private LinearLayout mMediaShowLL;
    private TextView mTeacherTv;
    private TextView mDateInfoTv;

    private TextView mMediaTitleTv;
    private CollapsibleTextView mMediaContentTv;

    /**
     * Upvote list last rendered, kept so that the praise-info dialog can list every name.
     */
    private List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser> mUpvoteUserList;
    private ImageView mCollectionIv;
    private ImageView mShareIv;

    /**
     * Share link from media-show details; it is passed to the full-screen page.
     */
    private String mShareUrl;

    private LinearLayout mPraiseAndCommentLL;

    private LinearLayout mCommentLL;

    private LinearLayout mInputCommentLL;
    private Button mSubmitBtn;

    /**
     * Loaded from preferences in onStart, cycled by the play-mode button and broadcast to the
     * service. It also decides whether previous and next step through the list or pick a random
     * index.
     */
    private int mPlayMode = Constant.PLAY_MODE_PLAY_ONCE;
    private RelativeLayout mRelatedBookRL1;
    private LinearLayout mRelatedBookRL;
    private ImageView mAdv44Iv;
    private LinearLayout mRelatedStoryRL;
    /**
     * Static handler that exits the media application on any message; MyThread sends it one
     * message after each sleep.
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

    /**
     * The entry currently shown. After loads it is the same object that is stored back into
     * MediaApplication.getMusics() at mPosition.
     */
    ResultSchoolMediaInfo.Data mediaData;
    /**
     * Current member id as a string. It is compared with upvote and comment user ids and with the
     * media-show sender, and it is parsed as an int when new upvotes or comments are added
     * locally.
     */
    private String mUserId;
    private String mNickname;
    /**
     * Set by the PLAY_INIT and PLAY_SAME_SONG broadcasts and cleared by stop, due, auto-next and
     * random-next broadcasts. playOrPause starts the disc rotation for audio only while it is set.
     */
    private boolean mIsPlayInit = false;

    /**
     * From the launching intent. When true, each service start carries key_is_play_new and the
     * position, so that the service plays the selected entry.
     */
    private boolean mIsPlayNew;

    private boolean mIsFromLearnResource;

    private GridLayout mGiftGL;
    private TextView mSenderTv;
    private ImageView mAdv43Iv;
    private RelativeLayout mHeaderADRL;
    private TextView mHeaderADSecTv;
    private TextView mHeaderJumpADTv;
    private View.OnClickListener mPraiseClickListener;
    /**
     * Resource-type id from the launching intent. A non-zero value overrides the entry's resource
     * type, and the value also picks the statistics op type.
     */
    private int mParentTypeId;

    /**
     * True while a pre-roll ad is considered to be playing. The progress thread shows the ad
     * header from it, and the play button ignores clicks on videos while it is set.
     */
    private boolean mIsPlayingAD = false;
    private MusicServiceConnection mMyServiceConnection;
    /**
     * Binder to the player service; it stays null until onServiceConnected. Every command path
     * checks it and falls back to broadcasts while it is null.
     */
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
    /**
     * Which navigation staged mTempPosition: 1 previous click, 2 next click, 3 auto next and 4
     * random next. doMediaOperation replays the matching load after an unlock or purchase.
     */
    private int mClickOrAutoType;
    private boolean mIsFromPlayHistory;
    private EditText mInputCommentEt;
    /**
     * Nickname of the comment's author; it is shown in the reply hint and prefixed to the
     * submitted text.
     */
    private String mReplyName;

    /**
     * Index of the current entry in MediaApplication.getMusics(). Several methods write mediaData
     * back into the list at this index, so it has to stay within the list's range.
     */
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
    /**
     * Reflects the server's dislike flag for this media. playOrPause refuses to play while it is
     * true, and the forbid button toggles it through addVideoDislikeData.
     */
    private boolean currentVideoIsForbidPlay = false;
    /**
     * Comment count from the media-show details; a local increment follows each successful
     * comment.
     */
    private int mCommentCount;

    ImageView mAdvIv;
    /**
     * Pre-roll ad path. It stays empty unless getImageAdvData found a video ad for a non-VIP
     * regular video, and an empty value keeps mIsPlayingAD false in the navigation and
     * ACTION_SET_AD_STATE handlers.
     */
    private String mAdPath = "";
    private boolean mIsFromMineCollection;
    /**
     * Attached to each rendered media-show comment row, which carries its CommentInfo under
     * tag_item. A click on someone else's comment opens the input box with a reply hint and sets
     * mIsReplyToSomeone, which the submit branch reads to prefix the text.
     */
    private View.OnClickListener mCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null && v.getTag(R.id.tag_item) != null) {
                ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo item = (ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo) v
                        .getTag(R.id.tag_item);
                if (item != null) {
                    RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder
                            .getInstance().getContext());
                    // replying to one's own comment is not offered
                    if (memberInfo != null
                            && Util.getInt(Util.nullAsNil(memberInfo.uid)) != item.getUser_id()) {
                        mReplyName = Util.nullAsNil(item.getNick_name());
                        mInputCommentLL.setVisibility(View.VISIBLE);
                        // The hint uses the same reply-prefix, name and colon layout that the
                        // submit branch prepends, and updateCommentUIByData detects that layout to
                        // colour the replied name.
                        mInputCommentEt.setHint("回复" + Util.nullAsNil(mReplyName) + ":");
                        mIsReplyToSomeone = true;
                    }
                }
            }
        }
    };
    /**
     * Receiver for the unlock broadcast. It is created in registerBroadcastReceiver but registered
     * only between onStart and onStop.
     */
    private UnlockBroadcastReceiver mBroadcastReceiver;
    /**
     * Staged candidate for previous, next, auto-next or random-next navigation. It is committed to
     * mediaData and mPosition right away when the entry is not locked, or later by
     * updateUnlockData.
     */
    private ResultSchoolMediaInfo.Data mTempMediaData;
    private int mTempPosition;

    /**
     * Footer container of recommended comments. The footer is inflated only outside the media-show
     * flow, so this and the other footer fields stay null there.
     */
    private LinearLayout mRecommendMediaComemntLL;
    private PullToRefreshListView mRecommendListView;

    private ViewGroup mOtherContainerVg;

    private CheckBox mHeaderADMuteCb;

    private ScrollView mRootScrollView;

    private View.OnClickListener mCommentDeleteListener;

    private View.OnClickListener mShowListener;

    private EditText mRecommendCommentEt;

    /**
     * Used on related-book rows whose tag holds the book link. It reports the tap, pauses a video
     * with isJumpToOther set so the pause is sent even while the player is not playing, and opens
     * the link in a web view.
     */
    private View.OnClickListener mShoppingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportOperate(10010, 9, 0, 0);
            if (!mediaData.isAudio()) {
                playOrPause(false, true);
            }
            String url = (String) v.getTag();
            UIUtil.openWebView(mContext, "", url);
        }
    };

    private ImageView mCommentFaceIv;
    private SelectFaceHelper mFaceHelper;
    private SelectFaceHelper.OnFaceOperateListenerImpl mOnFaceOperateListener;
    private View selectEmojiView;

    /**
     * Footer emoji panel and face helper; they exist only when the footer was inflated and the
     * helper is created on first use.
     */
    private View mFooterviewEmojiView;
    private ImageView mFooterviewCommentFaceIv;
    private SelectFaceHelper mFooterviewFaceHelper;
    private SelectFaceHelper.OnFaceOperateListenerImpl mFooterviewOnFaceOperateListener;

    private View.OnClickListener mRelatedStoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops the current playback first, through the binder when it is connected and by
            // broadcast otherwise, so the old entry does not keep playing while details for the
            // related story load.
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
                intent.setPackage(ApplicationHolder.getInstance().getIApp()
                        .getAppPackageName());
                sendBroadcast(intent);
            }

            // The clicked view's tag must hold the related story; its fields go into new media
            // data, so the play-list entry shown until now stays as it is.
            ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo relatedStoryInfo = (ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo) v
                    .getTag();
            mediaData = new ResultSchoolMediaInfo.Data();
            mediaData.setMedia_id(relatedStoryInfo.getMedia_id());
            mediaData.setName(Util.nullAsNil(relatedStoryInfo.getTitle()));
            mediaData.setShort_desc(Util.nullAsNil(relatedStoryInfo.getShort_desc()));
            mediaData.setThumb_img(Util.nullAsNil(relatedStoryInfo.getImage_url()));
            mMediaTitleTv.setText(Util.nullAsNil(mediaData.getName()));
            mMediaContentTv.setText(Util.nullAsNil(mediaData.getShort_desc()), null);

            // Reuses the list entry with the same media id when one exists; otherwise the story is
            // appended. For a five-entry list without it, mPosition becomes 5, the list grows to
            // six and the service is told that the list changed.
            int index = mediaDataIndexOfMusicList();
            if (index != -1) {
                mPosition = index;
            } else {
                // append the related story to the play list
                mPosition = MediaApplication.getInstance(mContext).getMusics().size();
                MediaApplication.getInstance(mContext).getMusics().add(mediaData);
                if (mMusicListener != null) {
                    try {
                        mMusicListener.changeList();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent1 = new Intent("childedu.action.LISTCHANGED");
                    intent1.setPackage(ApplicationHolder.getInstance().getIApp()
                            .getAppPackageName());
                    sendBroadcast(intent1);
                }
            }

            // Runs 50 ms later on the main thread. The entry is read again from the list at
            // mPosition, so an existing entry with its loaded fields wins over the bare object
            // built above, and it is loaded with FLAG_JUMP and a forced refresh so the service
            // jumps once the path is known.
            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaData = MediaApplication.getInstance(mContext)
                            .getMusics().get(mPosition);
                    getMediaDataInfo(FLAG_JUMP, true);
                }
            }, 50L);
        }
    };

    /**
     * Set by a click on another user's media-show comment and cleared when the comment button is
     * pressed; the submit branch reads it to decide whether to add the reply prefix.
     */
    private boolean mIsReplyToSomeone;

    /**
     * Registered only between onStart and onStop. A purchase or VIP change replays the staged
     * navigation with forceRefresh true, so the new purchase fields come from the server instead
     * of the cache.
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action
                    .equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                doMediaOperation(true);
            }
        }
    }

    /**
     * Replays the staged navigation after the lock page reports an unlock, with cached details
     * allowed.
     */
    private class UnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                doMediaOperation(false);
            }
        }
    }

    /**
     * Restarts the sleep timer, or refreshes the remaining-play count, after the sleep-mode
     * settings change.
     */
    private class SleepModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("childedu.action.AUDIO_SLEEP_MODE_SETTING")) {
                startTimerOrSetAmountText();
            }
        }
    }

    /**
     * Bound with BIND_AUTO_CREATE in initView and unbound in onDestroy. Until onServiceConnected
     * runs, mMusicListener is null and every command falls back to a broadcast.
     */
    private class MusicServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            Log.i(TAG, "MusicServiceConnection onServiceConnected...");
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

    /**
     * The volume keys adjust the music stream with the system volume UI shown and report the event
     * as handled; every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
                defaultHandler = super.onKeyDown(keyCode, event);
                break;
        }

        return defaultHandler;
    }

    /**
     * Linear search of the shared list by media id; it returns the first matching index, or -1
     * when mediaData is null, its id is 0 or the list is null.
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
            if (mediaData.getMedia_id() == MediaApplication.getInstance(
                    mContext).getMusics().get(i).getMedia_id()) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: mInstance and mContext are set before initView, which uses mContext
        // throughout; getIntentValues runs before initView, which reads mIsFromMediaShow and
        // mPosition; and addListener runs last because it attaches to views that initView looks
        // up.
        super.onCreate(savedInstanceState);

        // Keeps the screen on during playback; onDestroy clears the flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setHeaderAreaGone();

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        MediaApplication.getInstance(getApplicationContext());

        mInstance = this;
        mContext = this;

        getIntentValues();

        initView();

        registerBroadcastReceiver();

        addListener();

    }

    private void registerBroadcastReceiver() {
        // Three receivers are registered here and unregistered in onDestroy. The unlock and VIP
        // receivers created at the end are only registered in onStart and unregistered in onStop.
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
        // mPosition defaults to -1, which initView replaces with the application's current index.
        // school_links_type_ids defaults to 0, which leaves the entry's resource type unchanged.
        mIsFromMediaShow = getIntent().getBooleanExtra("is_from_media_show",
                false);

        mIsPlayNew = getIntent().getBooleanExtra("key_is_play_new", false);

        mPosition = getIntent().getIntExtra("key_is_play_pos", -1);

        mParentTypeId = getIntent().getIntExtra("school_links_type_ids", 0);

        mIsFromLearnResource = getIntent().getBooleanExtra(
                "is_from_learn_resource", false);

        mIsFromPlayHistory = getIntent().getBooleanExtra(
                "is_from_play_history", false);

        mIsFromMineCollection = getIntent().getBooleanExtra("is_from_mine_collection", false);
    }

    /**
     * Handles message 20 only. Progress is currentIndex * 100 / duration, so 30000 ms of a 120000
     * ms track gives 25. The whole update is skipped while duration is 0, which avoids dividing by
     * zero.
     */
    Handler mSeekBarUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20:
                    if (duration != 0) {
                        try {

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

    /**
     * Loop condition of ProgeressThread; onResume sets it true and onStop sets it false so the
     * running thread ends after its current pass.
     */
    boolean isProgressRunning = true;

    boolean mIsActive = false;

    /**
     * The page's view of playback. The play button sends playOrPause(!mIsPlaying), so this flag
     * decides whether a tap plays or pauses.
     */
    public boolean mIsPlaying = false;

    
   
      /**
       * Builds the whole page: it resolves the user, inflates the header into the recommendation
       * list, adds the footer outside the media-show flow, creates the comment listeners, sets up
       * the surface, binds the player service and resolves the starting entry. The first network
       * load starts from getDisLikeData at the end.
       */
      private void initView() {
    	mIsFromKindergarten = Util.isKindergarten(mContext);
    	
        RegInfo memberInfo = Utilities
        		.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        // The member info read from shared preferences must be non-null here, because its uid is
        // read without a check.
        mUserId = memberInfo.uid;
        // The nickname falls back in order: the account JSON's nickname field, then the member's
        // nickname, then the username. A parse failure only leaves it null, so the fallbacks still
        // apply.
        try {
            JSONObject userObject = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext));
            mNickname = userObject.getString("nickname");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Util.isNullOrNil(mNickname)) {
            mNickname = memberInfo.nickname;
        }

        if (Util.isNullOrNil(mNickname)) {
            mNickname = memberInfo.username;
        }
    	        
        // mListView and mRecommendListView further down are looked up with the same id, so both
        // names refer to one list.
        mListView = (PullToRefreshListView) findViewById(R.id.media_player_recommend_listview);
        
        // Inflated with no parent because it becomes the list's header view once the list has been
        // found.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_media_player_headerview, null);
        forBidPlayIbt = (ImageButton) headerView.findViewById(R.id.btn_forbid_play);
        canPlayIbt = (ImageButton) headerView.findViewById(R.id.btn_can_play);
        //通用头部
        mBackBtn = (Button) headerView.findViewById(R.id.header_common_back_btn);
        mScannerIv = (ImageView) headerView.findViewById(R.id.header_common_right_btn_iv);
        mTitleTv = (TextView) headerView.findViewById(R.id.header_common_title_tv);
        mAdvIv = (ImageView) headerView.findViewById(R.id.chose_albumlist);
        
        mContainer = (ViewGroup) headerView.findViewById(R.id.container);
        mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        mOtherContainerVg = (ViewGroup)headerView.findViewById(R.id.other_container_rl);
        mOtherContainerVg.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        
        
        mThumbIv = (ImageView) headerView.findViewById(R.id.header_thumb_img);
        mFullScreenIv = (ImageView) headerView.findViewById(R.id.header_fullscreen);
        mCollectionIv = (ImageView) headerView.findViewById(R.id.media_player_collection_iv);
        mLoadingIv = (ImageView) headerView.findViewById(R.id.media_loading);
        mHeaderADRL = (RelativeLayout) headerView.findViewById(R.id.media_player_header_ad_rl);
        mHeaderADSecTv = (TextView) headerView.findViewById(R.id.media_player_header_ad_sec_tv);
        mHeaderADMuteCb = (CheckBox) headerView.findViewById(R.id.media_player_header_mute_cb);
        mHeaderJumpADTv = (TextView) headerView.findViewById(R.id.media_player_header_jump_ad_tv);
        mSeekBar = (SeekBar) headerView.findViewById(R.id.my_seekbar);
        mCurrentTv=(TextView) headerView.findViewById(R.id.tv_current_time);
        mDulationTv=(TextView) headerView.findViewById(R.id.music_player_dulation_tv);
        mSongNameTv=(TextView) headerView.findViewById(R.id.tv_songname);
        mMediaTitleTv=(TextView)headerView.findViewById(R.id.media_player_story_title_tv);
        mMediaContentTv=(CollapsibleTextView)headerView.findViewById(R.id.media_player_content_tv);
        mMediaContentTv.setMaxLineCount(5);
        
        mMoreTv = (TextView) headerView.findViewById(R.id.media_player_more_tv);
        mCheckMoreTv = (TextView) headerView.findViewById(R.id.media_player_check_more_tv);
        
        mRelatedStoryRL = (LinearLayout) headerView.findViewById(R.id.media_player_related_story_rl);
        mRelatedBookRL = (LinearLayout) headerView.findViewById(R.id.media_player_related_book_rl);
        mRelatedBookRL1 = (RelativeLayout) headerView.findViewById(R.id.media_player_related_book_rl_1);
        mRelatedStoryRL1 = (RelativeLayout) headerView.findViewById(R.id.media_player_related_story_rl_1);
        mStoryRL = (RelativeLayout) headerView.findViewById(R.id.media_player_story_rl);
        
        // The three ad containers start hidden; nothing else in this class shows them again.
        headerView.findViewById(R.id.media_player_adv43_ll).setVisibility(View.GONE);
        headerView.findViewById(R.id.media_player_adv44_ll).setVisibility(View.GONE);
        headerView.findViewById(R.id.media_player_adv45_ll).setVisibility(View.GONE);
         
        mPlayIb = (ImageButton) headerView.findViewById(R.id.btn_play);
        mPreviousIb = (ImageButton) headerView.findViewById(R.id.btn_previous);
        mNextIb = (ImageButton) headerView.findViewById(R.id.btn_next);
        mPlayModeIb = (ImageButton) headerView.findViewById(R.id.play_mode_ib);
        
        mDownloadIb = (ImageButton) headerView.findViewById(R.id.media_downloading);

        mDownloadIv = (ImageView) headerView.findViewById(R.id.media_player_download_iv);
        mShareIv = (ImageView) headerView.findViewById(R.id.media_player_share_iv);
        mSleepModeTv = (TextView) headerView.findViewById(R.id.media_play_sleep_mode_tv);
        mSleepModeRL = (RelativeLayout) headerView.findViewById(R.id.media_play_sleep_mode_rl);
        
        //feeds
        mAvatarRL = (RelativeLayout) headerView.findViewById(R.id.media_show_detail_avatar_rl);
        mAvatarIv = (ImageView) headerView.findViewById(R.id.media_show_detail_avatar_iv);
        mAvatarTitleTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_title_tv);
        mAvatarDescTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_desc_tv);
        mMediaShowLL = (LinearLayout) headerView.findViewById(R.id.media_show_detail_media_show_ll);
        mDateInfoTv = (TextView) headerView.findViewById(R.id.media_show_detail_dateinfo_tv);
        mPraiseTv = (TextView) headerView.findViewById(R.id.media_show_detail_praise_tv);
        mPraiseInfoTv = (TextView) headerView.findViewById(R.id.media_show_detail_praise_info_tv);

        mPraiseAndCommentLL = (LinearLayout) headerView.findViewById(R.id.media_show_detail_praise_and_comment_ll);
        mCommentLL = (LinearLayout) headerView.findViewById(R.id.media_show_detail_comment_info_ll);
        mInputCommentLL = (LinearLayout) headerView.findViewById(R.id.media_show_detail_input_comment_ll);
        mInputCommentEt = (EditText) headerView.findViewById(R.id.media_show_detail_input_comment_et);
        mSubmitBtn = (Button) headerView.findViewById(R.id.media_show_detail_input_comment_btn);
        mCommentTv = (TextView) headerView.findViewById(R.id.media_show_detail_comment_tv);
        mTipTv = (TextView) headerView.findViewById(R.id.media_show_detail_tip_tv);
        mTipTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mAuthorTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_author_tv);
        mSchoolTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_school_name_tv);
        mTeacherTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_teacher_name_tv);
        mSenderTv = (TextView) headerView.findViewById(R.id.media_show_detail_avatar_sender_tv);
        mBookLinkTv = (TextView) headerView.findViewById(R.id.media_play_book_link_tv);
        mBookLinkTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRootScrollView = (ScrollView) headerView.findViewById(R.id.media_player_root_sv);
        selectEmojiView = headerView.findViewById(R.id.media_show_select_emoji);
        mCommentFaceIv = (ImageView) headerView.findViewById(R.id.media_show_detail_face_iv);
        mGiftGL = (GridLayout) headerView.findViewById(R.id.media_show_detail_gl);
        mPlayCountTv = (TextView) headerView.findViewById(R.id.media_player_play_count_tv);
        
        mRecommendListView = (PullToRefreshListView) findViewById(R.id.media_player_recommend_listview);

        // Pull-to-refresh is disabled, so the widget only hosts the header, the recommended rows
        // and the footer.
        mRecommendListView.setMode(PullToRefreshBase.Mode.DISABLED);
        
        mRecommendListView.getRefreshableView().addHeaderView(headerView);
        mRecommendAdapter = new HomepageNewFragment.AppDataAdapter(mContext,true, false);
        mRecommendListView.setAdapter(mRecommendAdapter);
    	// The footer comment box exists only outside the media-show flow. addListener registers
    	// the footer button under the same condition, because findViewById would not find it
    	// otherwise.
    	if(!mIsFromMediaShow){
    		View footerView = LayoutInflater.from(mContext).inflate(R.layout.activity_media_player_footerview, null);
    		mRecommendMediaComemntLL = (LinearLayout) footerView.findViewById(R.id.media_playe_footerview_comment_ll);
    		mRecommendCommentEt = (EditText) footerView.findViewById(R.id.media_player_footerview_comment_et);
    		mFooterviewEmojiView = footerView.findViewById(R.id.media_player_footerview_select_emoji);
    		mFooterviewCommentFaceIv = (ImageView) footerView.findViewById(R.id.media_player_footerview_face_iv);
    		mRecommendListView.getRefreshableView().addFooterView(footerView);
    		
    		mRecommendCommentEt.setOnClickListener(this);
    	}

        
        
        // Expects two tags from updateRecommendMediaCommentUIByData: the comment id under
        // tag_comment_id and a Boolean under tag_item that says whether this user already praised
        // it. A repeat praise is refused locally; success records it in the local table and forces
        // a comment reload so the new count and filled icon appear.
        mPraiseClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if (view.getTag(R.id.tag_comment_id) == null || view.getTag(R.id.tag_item) == null) {
                    return;
                }
                
                boolean isPraiseSelf = (Boolean) view.getTag(R.id.tag_item);
                if (isPraiseSelf) {
                    Utilities.showShortToast(mContext, "您已点过赞");
                    return;
                }
                
                final int commentId = (Integer) view.getTag(R.id.tag_comment_id);
                API.praiseHandleInRecommendMedia(Utilities.getUtypeInSchool(mContext),
                		mediaData.getMedia_id(), 
                		commentId, 
                		new CallBack<ResultBase>() {
                    
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showCancelableLoadingProgress();
                    }
                    @Override
                    public void success(ResultBase t) {
                        Utilities.showShortToast(mContext, R.string.operation_succeed);
                        Log.v("childedu.MediaPlayerActivity", "praiseHandleInRecommendMedia success");
                        insertCommentPraiseRecord(commentId);
                        getRecommendMediaCommentData(true);
                    }
                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e("childedu.MediaPlayerActivity", "praiseHandleInRecommendMedia failure, code = " + e.getCode()
                                + "; errormsg = " + e.getErrorMessage());
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }
                    
                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }
        };
        
        // tag_item holds the row view itself, so success can remove just that row from the footer.
        // The comment cache key is dropped so the deleted comment is not rendered again from
        // cache.
        mCommentDeleteListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.tag_item) == null || v.getTag(R.id.tag_comment_id) == null) {
                    return;
                }
                
                final int commentId = (Integer) v.getTag(R.id.tag_comment_id);
                final View view = (View) v.getTag(R.id.tag_item);
                
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
                builder.setTitle("");
                builder.setPositiveButton(R.string.delete, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            API.deleteMediaComment(Utilities.getUtypeInSchool(mContext), 
                                    mediaData.getMedia_id(), 
                                    commentId, 
                                    new CallBack<ResultBase>() {
                                        
                                        @Override
                                        public void prepare(String url, AjaxParams params) {
                                            showCancelableLoadingProgress();
                                        }
                                        @Override
                                        public void success(ResultBase t) {
                                            Log.i("childedu.MediaPlayerActivity", "deleteMediaComment success");
                                            Utilities.showShortToast(mContext, R.string.operation_succeed);
                                            mRecommendMediaComemntLL.removeView(view);
                                            ApplicationHolder.getInstance().getACache()
                                            	.remove("cache_key_recommend_media_comment"+mediaData.getMedia_id());
                                        }
                                        @Override
                                        public void failure(int retCode, AppException e) {
                                            Log.e("childedu.MediaPlayerActivity", "deleteMediaComment failure, code = %d, errormsg = %s", 
                                                    e.getCode(), e.getErrorMessage());
                                            Utilities.showShortToast(mContext, e.getErrorMessage());
                                        }
                                        
                                        @Override
                                        public void end() {
                                            dismissLoadingProgress();
                                        }
                                    });
                            

                        } catch (Exception e) {
                            Log.e("childedu.MediaPlayerActivity", "ex in deleteSchoolShareMsg, %s", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        };
        
        // Starts the shared command intent with the package set, so the broadcasts reach only this
        // app's receivers.
        mBroadcastIntent = new Intent();
        mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        
        //配置surfaceview
        mSurface = (SurfaceView) findViewById(R.id.header_video_surface);
        // Only the media-show flow resizes the surface to the video's aspect ratio.
        if(mIsFromMediaShow){
        	setmSurfaceSize();
        }
        // The push-buffers surface type is deprecated and ignored from API 11, where it is set
        // automatically; it is kept for older devices.
        mSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceHolder = mSurface.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // Without a position from the intent the page shows what the application is currently
        // playing, and it starts the disc rotation right away when the player is already playing.
        if (mPosition == -1) {
        	boolean isPlaying = MediaApplication.getInstance(mContext).isPlayerPlaying();
        	if (isPlaying) {
        		startThumbIvAnimation();
        	}
        	mPosition=MediaApplication.getInstance(mContext).getmCurrentIndex();
        }
       
        // The action name depends on the kindergarten build. The intent is restricted to the app
        // package, and BIND_AUTO_CREATE starts the service if it is not running.
        mMyServiceConnection = new MusicServiceConnection();
        String serviceName =  "com.brilemex.child.mediaplayer.MusicPlayerService";
        if(Util.isKindergarten(this)){
            serviceName =  "kindergarten.com.brilemex.child.mediaplayer.MusicPlayerService";
        }
        Intent intent = new Intent(serviceName);
        intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        bindService(intent, mMyServiceConnection, Context.BIND_AUTO_CREATE);

        // A missing entry sends the user to the homepage and closes this page, so nothing below
        // runs on a null mediaData.
        mediaData = MediaApplication.getInstance(mContext).getMedia(mPosition);
        if (mediaData == null) {
        	ApplicationHolder.getInstance().getIApp().goToHomepage(this);
            finish();
        } else { 
            if(mParentTypeId != 0 ) {
                mediaData.setResource_type(mParentTypeId);
            }
            
            // Audio detaches any video display left on the shared player and takes its favorite
            // state from the audio collection cache; video takes it from the video cache and shows
            // the surface.
            if(mediaData.isAudio()){
            	setFavoriteValue(true);
            	
            	if (MediaApplication.getInstance(mContext).getPlayer() != null) {
                    try {
                    	MediaApplication.getInstance(mContext).getPlayer().setDisplay(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.w("childedu.MediaPlayerActivity", "ex in mediaPlayer.setDisplay, %s", e.getMessage());
                    }
                }
            }else{
            	setFavoriteValue(false);
            	mSurface.setVisibility(View.VISIBLE);
            }
            
            // getDisLikeData triggers the first detail load, so the page loads nothing when the
            // media is marked as disliked.
            getDisLikeData(mediaData);
            reportStatisticsData();
        }
    }

	
	int mIndex;

	
	/**
	 * Asks the server on a worker thread whether the media is marked as disliked. A disliked media
	 * shows the forbidden icon and loads nothing more. Otherwise it loads either the regular
	 * details or the media-show details plus gifts; on failure it offers a retry dialog.
	 */
	private void getDisLikeData(final ResultSchoolMediaInfo.Data rData) {
		if (null == rData) {
			return;
		}
		
		final int msgId = rData.getMedia_id();
		
		MyHandlerThread.postToWorker(new Runnable() {
			
			@Override
			public void run() {
				API.getVideoPlayDislikeData(msgId, new CallBack<ResultVideoDislikeInfo>() {

					@Override
					public void prepare(String url, AjaxParams params) {
					}

					@Override
					public void success(ResultVideoDislikeInfo t) {
						
						Log.i("mdzz", "getDisLikeData success");
						// is_dislike equal to 1 means forbidden. currentVideoIsForbidPlay then
						// makes playOrPause refuse to play until the forbid button clears it.
						if (1 == t.getData().getIs_dislike()) {
							forBidPlayIbt.setImageResource(R.drawable.ic_forbit_play_1);
							currentVideoIsForbidPlay = true;

							Utilities.showShortToast(MediaPlayerActivity.this, "当前视频设置为禁止观看");
							
						} else {
							
							forBidPlayIbt.setImageResource(R.drawable.ic_forbit_play_2);

							if (false == mIsFromMediaShow) {
								
								mediaData.setIs_from_media_show(0);
								getMediaDataInfo(FLAG_NONE, true);
							} else {
								// The gift-row listener is built before getGiftData runs, so
								// updataGiftUIForEach can attach it. It shows every giver in the
								// row's tag list, using the nickname and falling back to the
								// username, joined with ", ".
								mShowListener = new View.OnClickListener() {
									
									@SuppressWarnings("unchecked")
									@Override
									public void onClick(View v) {
										List<ResultGiftInfo.Gift.GiftInfo> list = (List<ResultGiftInfo.Gift.GiftInfo>) v.getTag();
										if (null == list || list.size() == 0) {
											return;
										}
										
										String tips = "";
										for (int i = 0;i < list.size();i++) {
											ResultGiftInfo.Gift.GiftInfo info = list.get(i);
											if (null != info) {
												String tmp = Util.isNullOrNil(info.getNick_name()) ? Util.nullAsNil(info.getUser_name()) : info.getNick_name();
												tips += tmp;
												tips += ", ";
											}
										}
										
										// Cuts the separator left after the last name, so "A, B, "
										// becomes "A, B".
										tips = tips.substring(0, tips.length() - 2);
										CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
										builder.setMessage(tips);
										builder.setTitle("");
										builder.setPositiveButton(R.string.confirm,
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
										
										CustomDialog dialog = builder.create();
										dialog.setCancelable(true);
										dialog.show();
									}
								};

								// Marks the entry as media-show content, which
								// insertDataIntoDownload later uses to choose the download folder
								// and file type.
								mediaData.setIs_from_media_show(1);
								getMediaInfoFromMediaShow(FLAG_NONE, false);
								getGiftData(false);
							}
							
						}

					}

					@Override
					public void failure(int retCode, AppException error) {
						Log.i("mdzz", "getDisLikeData failure :" + error.getErrorMessage());
						showDisLikeRetryDialog(rData);
					}

					@Override
					public void end() {
					}
				});
			}
		});
	}

	private void showDisLikeRetryDialog(final ResultSchoolMediaInfo.Data rData) {
		// The retry dialog cannot be cancelled, so the user must either reload or leave the page.
		if (isFinishing()) {
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.get_msg_error));
		builder.setTitle("");
		builder.setPositiveButton(R.string.reload_data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getDisLikeData(rData);
			}
		});
		builder.setNegativeButton(R.string.exit_page, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MediaPlayerActivity.this.finish();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Used by onNewIntent for video entries. An audio thumbnail is drawn as a 100 dp circle on a
	 * dim background, while a video thumbnail is loaded as a bitmap, shown, and blurred with
	 * radius 32 into both container backgrounds.
	 */
	@SuppressLint("NewApi")
	void showThumbnail(String imgUrl) {
		
		if (!Util.isNullOrNil(imgUrl)) {
			
			if (mediaData.isAudio()) {
				
				ImageLoader.getInstance().displayImage(imgUrl, mThumbIv,
						Utilities.getCircleOptions(Util.dip2px(mContext, 100)));
				mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
				mOtherContainerVg.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
				
			} else {
				
				ImageLoader.getInstance().loadImage(imgUrl, Utilities.getOptions(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@SuppressWarnings("deprecation")
					@SuppressLint("NewApi")
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (null != mThumbIv) {
							mThumbIv.setImageBitmap(loadedImage);
						}
						
						if (null != mContainer) {
							long startTs = System.currentTimeMillis();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								mContainer.setBackground(new BitmapDrawable(FastBlur.fastblur(mContext, loadedImage, 32)));
								mOtherContainerVg.setBackground(new BitmapDrawable(FastBlur.fastblur(mContext, loadedImage, 32)));
							} else {
								mContainer.setBackgroundDrawable(new BitmapDrawable(FastBlur.fastblur(mContext, loadedImage, 32)));
								mOtherContainerVg.setBackgroundDrawable(new BitmapDrawable(FastBlur.fastblur(mContext, loadedImage, 32)));
							}
							long endTs = System.currentTimeMillis();
							Log.i("childedu.MediaPlayerActivity", "blur cost = %s", (endTs - startTs));
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}
	}

	
	/***
	 * 根据本地收藏列表缓存设置是否收藏，音视频秀入口除外
	 * @param isAudio 是否是音频
	 */
	private void setFavoriteValue(boolean isAudio) {
		// Only the regular flow reads the local collection cache; the media-show flow takes
		// is_favor from its own details. When the cache has no list, is_favorite is left as it
		// was.
		if (!mIsFromMediaShow) {
			
			int msgId = mediaData.getMedia_id();
			
			final String CACHE_KEY = isAudio ? "cache_audio_collection_list" : "cache_video_collection_list";
			ResultMediaCollectionList localData = null;
			try {
				localData = (ResultMediaCollectionList) ApplicationHolder
						.getInstance().getACache()
						.getAsObject(CACHE_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (localData != null && localData.getData() != null) {
				boolean hasCollection = false;
				for (int i = 0;i < localData.getData().size();i++) {
					if (msgId == localData.getData().get(i).getMedia_id()) {
						mediaData.setIs_favorite(1);
						hasCollection = true;
						break;
					}
				}
				
				if (!hasCollection) {
					mediaData.setIs_favorite(0);
				}
			}
		}
	}

	
	private void reportStatisticsData() {
		// 10008 is used for audio and 10009 for video. The op type is chosen by the first matching
		// branch, so an entry opened from play history with parent type 7 reports 9, not 1.
		int functionId = mediaData.isAudio() ? 10008 : 10009;
		int opType = 0;
		if (mIsFromLearnResource) {//学习资源
			opType = 5;
		} else if (mIsFromPlayHistory) {//播放历史
			opType = 9;
		} else if (mIsFromMineCollection) {//我的收藏
			opType = 10;
		} else if (mIsFromMediaShow) {//音视频秀入口
			opType = mediaData.isAudio() ? 7 : 6;
		} else if (mParentTypeId == 1) {
			opType = 3;
		} else if (mParentTypeId == 7) {
			opType = 1;
		} else if (mParentTypeId == 19) {
			opType = 2;
		} else if (mParentTypeId == 13) {
			opType = 4;
		}
		
		//日志采集
		reportOperate(functionId, opType, 0, mediaData.getMedia_id());
	}

	
	/**
	 * Renders the cached gift list at once unless ignoreCacheData is set. It then always requests
	 * fresh data on a worker thread after 100 ms, caches it for 180 seconds and renders it again,
	 * or shows the failure dialog.
	 */
	@SuppressWarnings("unchecked")
	public void getGiftData(boolean ignoreCacheData) {
		ResultGiftInfo localData = null;
		try {
			localData = (ResultGiftInfo) ApplicationHolder
					.getInstance().getACache()
					.getAsObject("cache_key_media_show_gift_info_" + mediaData.getMedia_id());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!ignoreCacheData && localData != null && localData.getData() != null) {
			Log.i("childedu.MediaPlayerActivity", "getGiftData hit cache, msgId = %s", mediaData.getMedia_id());
			updateUIByData(localData);
		}
		
		Log.i("childedu.MediaPlayerActivity", "getGiftData from net");
		showCancelableLoadingProgress();
		
		MyHandlerThread.postToWorkerDelayed(new Runnable() {
			@Override
			public void run() {
				int utype = Utilities.getUtypeInSchool(mContext);
				API.getGiftInfoInMediaShow(utype, mediaData.getMedia_id(), 0, new CallBack<ResultGiftInfo>() {

					@Override
					public void prepare(String url, AjaxParams params) {
					}

					@Override
					public void success(ResultGiftInfo t) {
						if (null != t && null != t.getData()) {
							ApplicationHolder.getInstance().getACache().put("cache_key_media_show_gift_info_" + mediaData.getMedia_id(), t, 180);
							updateUIByData(t);
						} else {
							Log.i("childedu.MediaPlayerActivity", "getGiftInfoInMediaShow success, but data null");
							Utilities.showShortToast(mContext, "暂未找到该音视频的信息");
						}
					}

					@Override
					public void failure(int retCode, AppException error) {
						Log.v("childedu.MediaPlayerActivity", "getGiftInfoInMediaShow failure");
						showFailureDialog();
					}

					@Override
					public void end() {
						dismissLoadingProgress();
					}
				});
			}
		}, 100);
	}

	
	/**
	 * Clears the grid and adds one row for each non-empty gift list, in code order 1 to 8.
	 */
	private void updateUIByData(ResultGiftInfo info) {
		if (info == null || info.getData() == null) {
			return;
		}
		
		mGiftGL.removeAllViews();
		
		ResultGiftInfo.Gift data = info.getData();
		if (data.getGift_code1() != null && data.getGift_code1().size() != 0) {
			updataGiftUIForEach(1, data.getGift_code1());
		}
		
		if (data.getGift_code2() != null && data.getGift_code2().size() != 0) {
			updataGiftUIForEach(2, data.getGift_code2());
		}
		
		if (data.getGift_code3() != null && data.getGift_code3().size() != 0) {
			updataGiftUIForEach(3, data.getGift_code3());
		}
		
		if (data.getGift_code4() != null && data.getGift_code4().size() != 0) {
			updataGiftUIForEach(4, data.getGift_code4());
		}
		
		if (data.getGift_code5() != null && data.getGift_code5().size() != 0) {
			updataGiftUIForEach(5, data.getGift_code5());
		}
		
		if (data.getGift_code6() != null && data.getGift_code6().size() != 0) {
			updataGiftUIForEach(6, data.getGift_code6());
		}
		
		if (data.getGift_code7() != null && data.getGift_code7().size() != 0) {
			updataGiftUIForEach(7, data.getGift_code7());
		}
		
		if (data.getGift_code8() != null && data.getGift_code8().size() != 0) {
			updataGiftUIForEach(8, data.getGift_code8());
		}
	}

	
	/**
	 * Builds one gift row: the code picks the icon, and the text lists up to five givers. For
	 * seven givers the text is the first five names followed by a suffix with the count 7. The
	 * full list is kept as the row's tag so that the click dialog can show everyone.
	 */
	private void updataGiftUIForEach(int code, List<ResultGiftInfo.Gift.GiftInfo> list) {
		if (code < 1 || code > 8) {
			return;
		}
		
		if (null == list) {
			return;
		}
		
		if (list.size() == 0) {
			return;
		}
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_info, mGiftGL, false);
		view.findViewById(R.id.item_comment_info_nickname_tv).setVisibility(View.GONE);
		view.findViewById(R.id.item_comment_info_date_tv).setVisibility(View.GONE);
		view.findViewById(R.id.item_comment_info_tip_tv).setVisibility(View.GONE);
		
		TextView contextTv = (TextView) view.findViewById(R.id.item_comment_info_content_tv);
		contextTv.setGravity(Gravity.CENTER_VERTICAL);
		String name = "";
		
		//如果礼物多于5个，只显示5个
		int giftSize = 0;
		if (list.size() > 5) {
			giftSize = 5;
		} else {
			giftSize = list.size();
		}
		
		for (int i = 0;i < giftSize;i++) {
			ResultGiftInfo.Gift.GiftInfo info = list.get(i);
			if (null != info) {
				String tmp = Util.isNullOrNil(info.getNick_name()) ? Util.nullAsNil(info.getUser_name()) : info.getNick_name();
				name += tmp;
				name += ", ";
			}
		}

		if (giftSize > 0) {
			name = name.substring(0, name.length() - 2);
		}

		if (list.size() > 5) {
			name += "等" + list.size() + "人次";
		}
		
		contextTv.setText(name);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_red_apple_xh);
		// Codes outside 1 to 8 were already rejected above, so the apple icon set before this
		// chain only remains for code 1.
		if (1 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_red_apple_xh);
		} else if (2 == code){
			drawable = getResources().getDrawable(R.drawable.ic_red_five_star_xh);
		} else if (3 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_small_red_flower_xh);
		} else if (4 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_small_diploma_xh);
		} else if (5 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_magic_wand_xh);
		} else if (6 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_energy_ball_xh);
		} else if (7 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_golden_crown_xh);
		} else if (8 == code) {
			drawable = getResources().getDrawable(R.drawable.ic_blue_diamond_xh);
		}
		
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		contextTv.setCompoundDrawables(drawable, null, null, null);
		contextTv.setCompoundDrawablePadding(Util.dip2px(mContext, 10));
		contextTv.setTag(list);
		if (mShowListener != null) {
			contextTv.setOnClickListener(mShowListener);
		}
		
		mGiftGL.addView(view);
	}

	
	/**
	 * 调整surfaceview大小
	 */
	private void setmSurfaceSize() {
		// Registers a size listener on the shared player, so the surface is resized whenever the
		// video size changes.
		if (!mIsFromMediaShow) {
			return;
		}
		
		if (MediaApplication.getInstance(this).getPlayer() == null) {
			return;
		}
		
		MediaApplication.getInstance(this).getPlayer().setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// Scales the video by the larger of its width and height ratios to the surface so
				// it fits inside. A 1920x1080 video on a 1080x600 surface has ratios 1.78 and 1.8,
				// so it uses 1.8 and becomes 1067x600.
				float algoRatio = ((float) width) / ((float) mSurface.getWidth());
				float algoRatioHeightWeight = ((float) height) / ((float) mSurface.getHeight());
				if (algoRatio < algoRatioHeightWeight) {
					algoRatio = algoRatioHeightWeight;
				}
				
				int scaleWidth = (int) Math.ceil(((float) width) / algoRatio);
				int scaleHeight = (int) Math.ceil(((float) height) / algoRatio);
				
				RelativeLayout mHeadVideoLl = (RelativeLayout) findViewById(R.id.media_player_header_rl);
				LinearLayout.LayoutParams llParam = (LinearLayout.LayoutParams) mHeadVideoLl.getLayoutParams();
				RelativeLayout.LayoutParams sParam = (RelativeLayout.LayoutParams) mSurface.getLayoutParams();
				// The header is fixed at 260 dp converted to pixels and rounded, for example 780
				// px at density 3.
				llParam.height = (int) (260 * dm.density + 0.5);
				
				llParam.gravity = Gravity.CENTER;
				
				sParam.height = scaleHeight;
				sParam.width = scaleWidth;
				
				mHeadVideoLl.setLayoutParams(llParam);
				mSurface.setLayoutParams(sParam);
			}
		});
	}

    private void getMediaDataInfo(final int flag, final boolean needForceRefresh) {
        // Serves cached details unless needForceRefresh is set. Otherwise it fetches them on a
        // worker thread after 100 ms, copies the pricing and series fields into mediaData, applies
        // the flag through updateUIAndMediaData, and in every case starts the player service when
        // the request ends.
        if(mediaData == null || Util.isNullOrNil(Integer.valueOf(mediaData.getMedia_id()))) {
            Log.e("childedu.MediaPlayerActivity", "getMediaDataInfo but mediaData null");
            return;
        }
        ResultSchoolMediaInfoSingle cacheData = null;
        try {
            cacheData = (ResultSchoolMediaInfoSingle) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_media_data_" + mediaData.getMedia_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(needForceRefresh || cacheData == null || cacheData.getData() == null) {
            // With no path yet, playback controls stay disabled behind a spinner until the success
            // callback enables them.
            if(Util.isNullOrNil(mediaData.getPath())) {
                showCancelableLoadingProgress();
                setComponentEnable(false);
            } else {
                setComponentEnable(true);
            }
            setCollectionTvText();
            Log.i("childedu.MediaPlayerActivity", "getMediaInfo from network");
            if(!Util.isNullOrNil(mediaData.getThumb_img())) {
                if(mediaData.isAudio()) {
                    ImageLoader.getInstance().displayImage(
                            mediaData.getThumb_img(), mThumbIv, Utilities.getCircleOptions(Util.dip2px(mContext, 100f)));
                    mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
                    mOtherContainerVg.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
                }
            } else {
                if(mediaData.isAudio()) {
                    ImageLoader.getInstance().displayImage(
                            mediaData.getImg_url(), mThumbIv, Utilities.getCircleOptions(Util.dip2px(mContext, 100f)));
                    mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
                    mOtherContainerVg.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
                }
            }
            MyHandlerThread.postToWorkerDelayed(new Runnable() {
                @Override
                public void run() {
                    API.getMediaInfo("" + mediaData.getMedia_id(), new CallBack<ResultSchoolMediaInfoSingle>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {

                        }

                        @Override
                        public void success(ResultSchoolMediaInfoSingle t) {
                            if(t != null && t.getData() != null) {
                                // Cached for 900 seconds. The pricing fields copied next are what
                                // Utilities.judgeMediaCanPlay reads on later navigation.
                                ApplicationHolder.getInstance().getACache().put("cache_key_media_data_" + mediaData.getMedia_id(), t, 900);
                                mediaData.setSeconds(t.getData().getSeconds());
                                mediaData.setIs_already_pay_series(t.getData().getIs_already_pay_series());
                                mediaData.setIs_already_pay_single(t.getData().getIs_already_pay_single());
                                mediaData.setIs_need_pay_extra(t.getData().getIs_need_pay_extra());
                                mediaData.setIs_vip_res(t.getData().getIs_vip_res());
                                mediaData.setIs_vip_member(t.getData().getIs_vip_member());
                                mediaData.setSeries_id(t.getData().getSeries_id());
                                mediaData.setSeries_name(t.getData().getSeries_name());
                                mediaData.setSeries_price(t.getData().getSeries_price());
                                mediaData.setSingle_price(t.getData().getSingle_price());
                                mediaData.setAd_path(t.getData().getAd_path());
                                // Writes the updated entry back into the shared list, so the
                                // service sees the new fields at the same index.
                                MediaApplication.getInstance(mContext).getMusics().set(mPosition, mediaData);
                                duration = t.getData().getMilliseconds();
                                mMediaTitleTv.setText(Util.nullAsNil(mediaData.getName()));
                                mMediaContentTv.setText(Util.nullAsNil(mediaData.getShort_desc()), null);
                                updateUIAndMediaData(t, flag);
                                // Completes a PLAY_NEW that arrived before the audio path was
                                // known.
                                if(mIsPlayNewWithoutPath && mediaData.isAudio()) {
                                    mIsPlayNewWithoutPath = false;
                                    playOrPause(!mIsPlaying, false);
                                } else if(!mediaData.isAudio()) {
                                }
                                setComponentEnable(true);
                                // Recommendations and comments are both fetched fresh after new
                                // details.
                                getRecommendMediaData(true);
                                getRecommendMediaCommentData(true);
                            } else {
                                Log.i("childedu.MediaPlayerActivity", "getMediaInfo success, but data null");
                                Utilities.showShortToast(mContext, "暂未找到该音视频的信息");
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            // Hides the related sections so that stale items from the previous
                            // entry are not left on screen behind the failure dialog.
                            showFailureDialog();
                            mStoryRL.setVisibility(View.GONE);
                            mRelatedBookRL.setVisibility(View.GONE);
                            mRelatedBookRL1.setVisibility(View.GONE);
                            mRelatedStoryRL.setVisibility(View.GONE);
                            mRelatedStoryRL1.setVisibility(View.GONE);
                            mCheckMoreTv.setVisibility(View.GONE);
                        }

                        @Override
                        public void end() {
                            dismissLoadingProgress();
                            // The service is started after the request ends, whether it succeeded
                            // or failed, and receives the play-new extras when this page was
                            // opened to play a new entry.
                            Intent intent = new Intent(MediaPlayerActivity.this, MusicPlayerService.class);
                            if (mIsPlayNew) {
                                intent.putExtra("key_is_play_new", true);
                                intent.putExtra("key_is_play_pos", mPosition);
                            }
                            intent.putExtra("is_from_media_show", mIsFromMediaShow);
                            startService(intent);
                        }
                    });
                }
            }, 100L);
        } else {
            Log.i("childedu.MediaPlayerActivity", "getMediaInfo hit cache");
            // The cache path applies the flag and allows cached recommendations, but it does not
            // start the service.
            updateUIAndMediaData(cacheData, flag);
            getRecommendMediaData(false);
            getRecommendMediaCommentData(false);
        }
    }

    private void getRecommendMediaCommentData(final boolean needForceRefresh) {
        ResultRecommendMediaComment cacheData = null;
        try {
            cacheData = (ResultRecommendMediaComment) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_recommend_media_comment" + mediaData.getMedia_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When a cached copy exists and no refresh is forced, it is rendered first. The network
        // request below runs in either case and renders again on success, caching the result for
        // 180 seconds.
        if(needForceRefresh || cacheData == null || cacheData.getData() == null) {
        } else {
            Log.i("childedu.MediaPlayerActivity", "getGiftData hit cache, msgId = %s", mediaData.getMedia_id());
            updateRecommendMediaCommentUIByData(cacheData);
        }

        API.getRecommendMediaCommentInfo(Utilities.getUtypeInSchool(mContext), mediaData.getMedia_id(), new CallBack<ResultRecommendMediaComment>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultRecommendMediaComment t) {
                if(t != null && t.getData() != null) {
                    Log.v("childedu.MediaPlayerActivity", "getRecommendMediaCommentInfo success");
                    updateRecommendMediaCommentUIByData(t);
                    ApplicationHolder.getInstance().getACache().put("cache_key_recommend_media_comment" + mediaData.getMedia_id(), t, 180);
                } else {
                    Log.v("childedu.MediaPlayerActivity", "getRecommendMediaCommentInfo success, but data null");
                }
            }

            @Override
            public void failure(int retCode, AppException e){
                Log.v("childedu.MediaPlayerActivity", "getRecommendMediaCommentInfo failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }

    private void updateRecommendMediaCommentUIByData(
            ResultRecommendMediaComment t) {
        if(t != null && t.getData() != null) {
            // Rebuilds the footer comments from scratch. Only the author sees a delete button, and
            // the praise icon is filled when the local praise table holds this comment.
            mRecommendMediaComemntLL.removeAllViews();
            for(int i = 0; i < t.getData().size(); i ++) {
                ResultRecommendMediaComment.RecommendMediaComment info = t.getData().get(i);
                if(info != null) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_media_player_comment, null);
                    ImageView iv = (ImageView) view.findViewById(R.id.item_media_play_comment_iv);
                    TextView nameTv = (TextView) view.findViewById(R.id.item_media_player_comment_name_tv);
                    TextView praiseTv = (TextView) view.findViewById(R.id.item_media_player_comment_praise_tv);
                    TextView contentTv = (TextView) view.findViewById(R.id.item_media_player_comment_content_tv);
                    TextView timeTv = (TextView) view.findViewById(R.id.item_media_player_comment_time_tv);
                    TextView deleteTv = (TextView) view.findViewById(R.id.item_media_player_comment_delete_tv);
                    // only the author of a comment may delete it
                    if(getUid().equals(""+info.getUser_id())) {
                        deleteTv.setVisibility(View.VISIBLE);
                    } else {
                        deleteTv.setVisibility(View.GONE);
                    }
                    if(!Util.isNullOrNil(info.getAvatar())) {
                        ImageLoader.getInstance().displayImage(
                                info.getAvatar(), iv, Utilities.getAvatarOptions(true));
                    }
                    nameTv.setText(Util.nullAsNil(info.getNick_name()));
                    MsgFaceUtils.handlerEmojiText(contentTv, Util.nullAsNil(info.getContent()), MsgFaceUtils.MODE_BRIEF_FACE, mContext,
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.mediumblue)), 0,0);
                    // The server time has the time-zone offset added before formatting, which is
                    // the same convention the media-show comments use.
                    timeTv.setText(Utilities.showDateInfo(info.getAdd_time() + Utilities.getTimeZoneOffset()));
                    praiseTv.setText("" + info.getPraise_num());
                    boolean isPraiseSelf = judgePraiseInComment(info.getComment_id());
                    if (isPraiseSelf) {
                        Drawable drawable1 = getResources().getDrawable(R.drawable.praise_fill);
                        drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                        praiseTv.setCompoundDrawables(drawable1, null, null, null);
                    } else {
                        Drawable drawable1 = getResources().getDrawable(R.drawable.praise_off);
                        drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                        praiseTv.setCompoundDrawables(drawable1, null, null, null);
                    }
                    // These tags are what mPraiseClickListener and mCommentDeleteListener read.
                    praiseTv.setTag(R.id.tag_comment_id, info.getComment_id());
                    praiseTv.setTag(R.id.tag_item, isPraiseSelf);
                    praiseTv.setOnClickListener(mPraiseClickListener);
                    deleteTv.setTag(R.id.tag_comment_id, info.getComment_id());
                    deleteTv.setTag(R.id.tag_item, view);
                    deleteTv.setOnClickListener(mCommentDeleteListener);
                    mRecommendMediaComemntLL.addView(view);
                }
            }
        }
    }

    private long insertCommentPraiseRecord(int commentId){
        MyDatabaseDao mDatabaseDao = new MyDatabaseDao(mContext);
        ContentValues mValues = new ContentValues();
        // One row per praised comment, keyed by user, media and comment. judgePraiseInComment
        // looks for such a row when drawing the icon and when refusing a repeat praise.
        mValues.put("uid", Util.getInt(getUid()));
        mValues.put("media_id", mediaData.getMedia_id());
        mValues.put("comment_id", commentId);
        return mDatabaseDao.insert(DBConstants.DB_USER_COMMON,
                "media_comment_praise", mValues);
    }

    private boolean judgePraiseInComment(int commentId) {
        boolean flag = false;
        MyDatabaseDao mDatabaseDao = new MyDatabaseDao(mContext);
        String tableName = "media_comment_praise";
        String[] columns = new String[]{"id"};
        String selection = "uid = ? and media_id = ? and comment_id = ?";
        String[] selectionArgs = new String[]{getUid(), "" + mediaData.getMedia_id(), "" + commentId};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        // The presence of any matching row counts as praised; only the id column is read.
        List<Object> mList = mDatabaseDao.queryRecord(DBConstants.DB_USER_COMMON,
                tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (mList == null || mList.size() == 0) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    private void getImageAdvData() {
        // Requests four ad slots at once: positions 43 and 44 with one image each, 45 with four
        // images, and 46 with one video.
        ResultDailySync.SyncData.VipInfo mVipInfo = ConstantInfo.getInstance().getmVipInfo();
        AdvBean imageTopAD = new AdvBean("image", "43", 1);
        AdvBean imageGodAD = new AdvBean("image", "44", 1);
        AdvBean imageRecAD = new AdvBean("image", "45", 4);
        AdvBean videoAD = new AdvBean("video", "46", 1);
        ArrayList<AdvBean> mList = new ArrayList<AdvBean>();
        mList.add(imageTopAD);
        mList.add(imageGodAD);
        mList.add(imageRecAD);
        mList.add(videoAD);
        // The VIP flag from the daily sync info is sent with the request.
        String data = com.brilemex.child.sdk.Util.getAdvRequestData(mList);
        API.getAD("" + mVipInfo.getIs_vip(), "-1", "-1", data, new CallBack<ResultAD>() {

            @Override
            public void prepare(String url, AjaxParams params) {

            }

            @Override
            public void success(ResultAD t) {
                updateImageAdvUIByData(t);
                String adPath = "";
                // the first video ad supplies the pre-roll path
                for(ResultAD.ContentAD contentAD : t.getData()) {
                    if(contentAD.getType().equals("video")) {
                        adPath = contentAD.getResult().get(0).getSource();
                        break;
                    }
                }
                // Starts the service with the ad path, but only together with the play-new extras
                // when this page was opened to play a new entry.
                Intent intent = new Intent(MediaPlayerActivity.this, MusicPlayerService.class);
                if (mIsPlayNew) {
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("key_is_play_pos", mPosition);
                    intent.putExtra("key_is_ad_path", adPath);
                }
                intent.putExtra("is_from_media_show", mIsFromMediaShow);
                startService(intent);
                // A pre-roll only applies to non-VIP regular videos outside the media-show flow.
                // mAdPath then keeps the ad path, and both mediaData and the list entry carry it.
                if(mediaData.getIs_audio() == 0 && mediaData.getIs_vip_member() == 0 && !mIsFromMediaShow && !Util.isNullOrNil(adPath)) {
                    mIsPlayingAD = true;
                    mAdPath = adPath;
                    mediaData.setAd_path(adPath);
                    MediaApplication.getInstance(mContext).getMedia(mPosition).setAd_path(adPath);
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e("childedu.MediaPlayerActivity", ""+retCode);
            }

            @Override
            public void end() {

            }
        });
    }

    private void getRecommendMediaData(final boolean needForceRefresh) {
        ResultHomePageData cacheData = null;
        try {
            // Same cache-then-network pattern as the comments. The data is cached for 86400
            // seconds, one day, and a network failure shows the retry dialog.
            cacheData = (ResultHomePageData) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_recommend_media_info" + mediaData.getMedia_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(needForceRefresh || cacheData == null || cacheData.getData() == null) {
        } else {
            Log.i("childedu.MediaPlayerActivity", "getGiftData hit cache, msgId = %s", mediaData.getMedia_id());
            updateRecommendMediaUIByData(cacheData);
        }

        API.getRecommendMediaData(Utilities.getUtypeInSchool(mContext), mediaData.getMedia_id(), new CallBack<ResultHomePageData>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultHomePageData t) {
                if(t != null && t.getData() != null) {
                    Log.v("childedu.MediaPlayerActivity", "getRecommendMediaData success");
                    updateRecommendMediaUIByData(t);
                    ApplicationHolder.getInstance().getACache().put("cache_key_recommend_media_info" + mediaData.getMedia_id(), t, 86400);
                } else {
                    Log.v("childedu.MediaPlayerActivity", "getRecommendMediaData success, but data null");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.v("childedu.MediaPlayerActivity", "getRecommendMediaData failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                showFailureDialog();
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }

    int index;

    private void updateImageAdvUIByData(ResultAD t) {
        for (ResultAD.ContentAD contentAD : t.getData()) {
            // Each ad image keeps its link as a tag, which onClick opens for the ad view ids.
            if (Integer.parseInt(contentAD.getPosition_id()) == 43) {
                ImageLoader.getInstance().displayImage(
                        contentAD.getResult().get(0).getSource(), mAdv43Iv,
                        Utilities.getOptions());
                mAdv43Iv.setTag(contentAD.getResult().get(0).getLink());
            } else if (Integer.parseInt(contentAD.getPosition_id()) == 44) {
                ImageLoader.getInstance().displayImage(
                        contentAD.getResult().get(0).getSource(), mAdv44Iv,
                        Utilities.getOptions());
                mAdv44Iv.setTag(contentAD.getResult().get(0).getLink());
                mAdv44Tv.setText(contentAD.getResult().get(0).getTitle());
            } else if (Integer.parseInt(contentAD.getPosition_id()) == 45) {
                // Position 45 expects at least four results, because indexes 0 to 3 are read
                // without a size check.
                ImageLoader.getInstance().displayImage(
                        contentAD.getResult().get(0).getSource(), mAdv45Iv1,
                        Utilities.getOptions());
                mAdv45Iv1.setTag(contentAD.getResult().get(0).getLink());
                mAdv45Tv1.setText(contentAD.getResult().get(0).getTitle());

                ImageLoader.getInstance().displayImage(
                        contentAD.getResult().get(1).getSource(), mAdv45Iv2,
                        Utilities.getOptions());
                mAdv45Iv2.setTag(contentAD.getResult().get(1).getLink());
                mAdv45Tv2.setText(contentAD.getResult().get(1).getTitle());

                ImageLoader.getInstance().displayImage(
                        contentAD.getResult().get(2).getSource(), mAdv45Iv3,
                        Utilities.getOptions());
                mAdv45Iv3.setTag(contentAD.getResult().get(2).getLink());
                mAdv45Tv3.setText(contentAD.getResult().get(2).getTitle());

                ImageLoader.getInstance().displayImage(
                        contentAD.getResult().get(3).getSource(), mAdv45Iv4,
                        Utilities.getOptions());
                mAdv45Iv4.setTag(contentAD.getResult().get(3).getLink());
                mAdv45Tv4.setText(contentAD.getResult().get(3).getTitle());
            }
        }
    }

    private void updateRecommendMediaUIByData(ResultHomePageData t) {
        if (t != null && t.getData() != null) {
            // Converts the server page data into adapter rows through HomepageNewFragment's
            // helper, then refreshes the list.
            List<HomepageNewFragment.AppDataAdapterData> haDataList = HomepageNewFragment.AppDataAdapter
                    .getAppDataAdapterDataList(t);
            mRecommendAdapter.setData(haDataList);
            mRecommendAdapter.notifyDataSetChanged();
        } else {
            Log.e("childedu.MediaPlayerActivity", "recommendMediaData error");
        }
    }

    public void setListViewHeightBasedOnChildren() {
        int totalHeight = 0;

        View listItem = null;
        // Measures each row with unspecified specs and adds the dividers between rows. Three 200
        // px rows with a 2 px divider give 600 + 2 * 2 = 604 px.
        int len = mRecommendAdapter.getCount();
        for (int i = 0; i < len; i++) {
            listItem = mRecommendAdapter.getView(i, null,
                    (ViewGroup) mRecommendListView.getRefreshableView());
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = mRecommendListView
                .getRefreshableView().getLayoutParams();
        params.height = totalHeight
                + (mRecommendListView.getRefreshableView()
                        .getDividerHeight() * (mRecommendAdapter.getCount() - 1));
        mRecommendListView.getRefreshableView()
                .setLayoutParams(params);
    }

    private void getMediaInfoFromMediaShow(final int flag,
            final boolean forceRefresh) {
        // Media-show counterpart of getMediaDataInfo. It renders cached details unless forced,
        // always fetches fresh details on a worker thread after 100 ms, and starts the player
        // service when the request ends.
        if (mediaData == null
                || Util.isNullOrNil(Integer.valueOf(mediaData.getMedia_id()))) {
            com.brilemex.child.sdk.Log.e("childedu.MediaPlayerActivity",
                    "getMediaInfoFromMediaShow but mediaData null");
            return;
        }

        ResultMediaInfoSingleInMediaShow data = null;
        try {
            data = (ResultMediaInfoSingleInMediaShow) ApplicationHolder
                    .getInstance().getACache()
                    .getAsObject("cache_key_media_data_in_media_show_" + mediaData.getMedia_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!forceRefresh) {
            if (data != null && data.getData() != null) {
                com.brilemex.child.sdk.Log.i("childedu.MediaPlayerActivity",
                        "getMediaInfoFromMediaShow hit cache");
                // 更新页面数据
                updateUIAndMediaData(data, flag);
            }
        }

        // Playback controls stay disabled until a path is known; neither callback below enables
        // them again, so they are only enabled when a later updateUIAndMediaData or reload sees a
        // path.
        if (Util.isNullOrNil(mediaData.getPath())) {
            showCancelableLoadingProgress();
            setComponentEnable(false);
        } else {
            setComponentEnable(true);
        }
        setCollectionTvText();

        if (!Util.isNullOrNil(mediaData.getThumb_img())) {
            if (mediaData.isAudio()) {
                // Media-show audio always uses a bundled default image, loaded through the image
                // loader's drawable scheme.
                String imgUrl = ImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.audio_play_default;
                ImageLoader.getInstance().displayImage(imgUrl, mThumbIv,
                        Utilities.getCircleOptions(Util.dip2px(mContext, 100.0F)));
                // 设置上方背景
                mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
                mOtherContainerVg.setBackgroundColor(mContext.getResources().getColor(R.color.dim_black));
            } else {
                ImageLoader.getInstance().displayImage(mediaData.getThumb_img(),
                        mThumbIv, Utilities.getOptions());
            }
        }

        // 接口获取网络数据
        com.brilemex.child.sdk.Log.i("childedu.MediaPlayerActivity",
                "getMediaInfoInMediaShow from network");
        // 延时100毫秒后在工作线程请求
        MyHandlerThread.postToWorkerDelayed(new Runnable() {
            @Override
            public void run() {
                API.getMediaInfoInMediaShow(Utilities
                        .getUtypeInSchool(mContext), mediaData.getMedia_id(),
                        new CallBack<ResultMediaInfoSingleInMediaShow>() {

                            @Override
                            public void prepare(String url, AjaxParams params) {

                            }

                            @Override
                            public void success(
                                    ResultMediaInfoSingleInMediaShow t) {
                                if (t != null && t.getData() != null) {
                                    // Skips caching and rendering once the page is finishing, so a
                                    // late response does not touch views being torn down.
                                    if (!isFinishing()) {
                                        // 缓存数据15分钟
                                        ApplicationHolder
                                                .getInstance()
                                                .getACache()
                                                .put("cache_key_media_data_in_media_show_"
                                                        + mediaData.getMedia_id(), t, 60 * 15);


                                        // 更新页面数据
                                        updateUIAndMediaData(t, flag);
                                    }
                                } else {
                                    com.brilemex.child.sdk.Log.i("childedu.MediaPlayerActivity",
                                            "getMediaInfoInMediaShow success, but data null");
                                    Utilities.showShortToast(mContext,
                                            "暂未找到该音视频的信息");
                                }
                            }

                            @Override
                            public void failure(int errno, AppException e) {
                                com.brilemex.child.sdk.Log.i("childedu.MediaPlayerActivity",
                                        "getMediaInfoInMediaShow failure");
                                Utilities.showShortToast(mContext,
                                        e.getErrorMessage());
                            }

                            @Override
                            public void end() {
                                // 统一销毁等待进度框
                                dismissLoadingProgress();

                                // 数据加载完成之后才开启服务
                                Intent intent = new Intent(MediaPlayerActivity.this,
                                        MusicPlayerService.class);
                                // Same start rule as in getMediaDataInfo: the play-new extras are
                                // added only when this page was opened to play a new entry.
                                if (mIsPlayNew) {
                                    intent.putExtra("key_is_play_new",
                                            mIsPlayNew);
                                    intent.putExtra("key_is_play_pos",
                                            mPosition);
                                }
                                intent.putExtra("is_from_media_show",
                                        mIsFromMediaShow);

                                startService(intent);
                            }
                        });
            }
        }, 100);
    }

    private void setComponentEnable(boolean isEnable) {
        // Covers the controls that need a playable path; the previous and next buttons stay
        // enabled.
        mPlayIb.setEnabled(isEnable);
        mFullScreenIv.setEnabled(isEnable);
        mDownloadIv.setEnabled(isEnable);
        mShareIv.setEnabled(isEnable);
        mSeekBar.setEnabled(isEnable);
    }

    private void updateUIAndMediaData(ResultSchoolMediaInfoSingle t, int flag) {
        if (t != null && t.getData() != null) {
            // 设置视频/音频播放路径
            mediaData.setIs_audio(t.getData().getIs_audio());
            // An empty string replaces a null path, so later isNullOrNil checks treat both alike.
            mediaData.setPath(Util.nullAsNil(t.getData().getPath()));

            mediaData.setSeconds(t.getData().getSeconds());

            // 设置缩略图
            mediaData.setThumb_img(Util.nullAsNil(t.getData().getThumb_img()));
            // 设置视频/音频描述
            mediaData.setShort_desc(Util.nullAsNil(t.getData().getShort_desc()));

            // 设置收藏、分享等相关信息
            mediaData.setIs_from_media_show(0);
            mediaData.setPlay_count(t.getData().getPlay_count());
            // A resource type of 0 from the server keeps the one already set, for example the
            // override from mParentTypeId.
            if (t.getData().getResource_type() != 0) {
                mediaData.setResource_type(t.getData().getResource_type());
            }

            // Duration is taken from the entry's millisecond value, which the seek-bar percentage
            // depends on.
            duration = mediaData.getMilliseconds();

            mMediaTitleTv.setText(Util.nullAsNil(mediaData.getName()));
            mMediaContentTv.setText(
                    Util.nullAsNil(mediaData.getShort_desc()), null);

            // 保存数据到集合中
            MediaApplication.getInstance(mContext).getMusics()
                    .set(mPosition, mediaData);

            mThumbIv.setVisibility(View.VISIBLE);

            // Applies the flag only after the list entry has been updated, so the command sent to
            // the service refers to the refreshed entry.
            updateRelativeUIByMediaData(t.getData());
            updatePlayUIByMediaData(mediaData);
            handler(flag);
        }
    }

    private void updateUIAndMediaData(ResultMediaInfoSingleInMediaShow t,
            int flag) {
        if (t != null && t.getData() != null) {
            // 设置视频/音频播放路径
            mediaData.setIs_audio(t.getData().getIs_audio());
            // Media-show lengths arrive in milliseconds and are stored as seconds, so 95000
            // becomes 95.
            if (t.getData().isAudio()) {
                mediaData.setPath(Util.nullAsNil(t.getData().getVoice_link()));
                mediaData
                        .setSeconds(t.getData().getVoice_length() / 1000);
            } else {
                mediaData.setPath(Util.nullAsNil(t.getData().getVideo_link()));
                mediaData
                        .setSeconds(t.getData().getVideo_length() / 1000);
                // 设置缩略图
                mediaData.setThumb_img(Util.nullAsNil(t.getData()
                        .getVideo_cover()));
            }

            // 设置视频/音频描述
            mediaData.setShort_desc(Util.nullAsNil(t.getData().getContent()));

            // 设置收藏、分享等相关信息
            mediaData.setIs_favorite(t.getData().getIs_favor());
            // Marks the entry as media-show content, which decides the download folder and type in
            // insertDataIntoDownload.
            mediaData.setIs_from_media_show(1);

            duration = mediaData.getMilliseconds();

            mMediaTitleTv.setText(Util.nullAsNil(mediaData.getName()));
            mMediaContentTv.setText(
                    Util.nullAsNil(mediaData.getShort_desc())
                    , null);

            // 保存数据到集合中
            MediaApplication.getInstance(mContext).getMusics()
                    .set(mPosition, mediaData);

            mThumbIv.setVisibility(View.VISIBLE);

            updateRelativeUIByMediaData(t.getData());
            updatePlayUIByMediaData(mediaData);
            handler(flag);

            // Media-show pages show their text in the avatar block instead of the intro box, and
            // they show the send-gift row.
            mStoryRL.setVisibility(View.GONE);//隐藏简介Tv
            findViewById(R.id.media_show_detail_send_gift_rl).setVisibility(View.VISIBLE);//显示送红包布局
        }
    }

    private void setTopContainerBg(String img) {
        // Media-show audio always gets the default disc image on a dim background. Other audio
        // uses its thumbnail as a circle; video loads a bitmap for both the thumbnail and the
        // backgrounds.
        if (mIsFromMediaShow && mediaData.isAudio()) {
            // 设置缩略图
            String imgUrl = ImageDownloader.Scheme.DRAWABLE + "://" + R.drawable.audio_play_default;
            ImageLoader.getInstance().displayImage(imgUrl, mThumbIv,
                    Utilities.getCircleOptions(Util.dip2px(mContext, 100.0F)));
            // 设置上方背景
            mContainer.setBackgroundColor(mContext.getResources().getColor(
                    R.color.dim_black));
            mOtherContainerVg.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.dim_black));
        } else if (!Util.isNullOrNil(img)) {
            if (mediaData.isAudio()) {
                // 设置缩略图
                ImageLoader.getInstance().displayImage(
                        img,
                        mThumbIv,
                        Utilities.getCircleOptions(Util.dip2px(mContext,
                                100.0F)));
                // 设置上方背景
                mContainer.setBackgroundColor(mContext.getResources().getColor(
                        R.color.dim_black));
                mOtherContainerVg.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.dim_black));
            } else {
                ImageLoader.getInstance().loadImage(img,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                    View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, final Bitmap loadedImage) {
                                // Large images are used as they are, small ones are blurred first:
                                // a 1280x720 image sums to 2000, over 1600, and is used directly,
                                // while a 400x300 image sums to 700 and is blurred with radius 32.
                                long time = System.currentTimeMillis();
                                if (mThumbIv != null)
                                    mThumbIv.setImageBitmap(loadedImage);

                                // 大图直接作背景，小图模糊后作背景
                                if (loadedImage.getWidth()
                                        + loadedImage.getHeight() > 1600) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        mContainer
                                                .setBackground(new BitmapDrawable(
                                                        loadedImage));
                                        mOtherContainerVg
                                                .setBackground(new BitmapDrawable(
                                                        loadedImage));
                                    } else {
                                        mContainer
                                                .setBackgroundDrawable(new BitmapDrawable(
                                                        loadedImage));
                                        mOtherContainerVg
                                                .setBackgroundDrawable(new BitmapDrawable(
                                                        loadedImage));
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        mContainer
                                                .setBackground(new BitmapDrawable(
                                                        FastBlur.fastblur(
                                                                mContext,
                                                                loadedImage, 32)));
                                        mOtherContainerVg
                                                .setBackground(new BitmapDrawable(
                                                        FastBlur.fastblur(
                                                                mContext,
                                                                loadedImage, 32)));
                                    } else {
                                        mContainer
                                                .setBackgroundDrawable(new BitmapDrawable(
                                                        FastBlur.fastblur(
                                                                mContext,
                                                                loadedImage, 32)));
                                        mOtherContainerVg
                                                .setBackgroundDrawable(new BitmapDrawable(
                                                        FastBlur.fastblur(
                                                                mContext,
                                                                loadedImage, 32)));
                                    }
                                }

                                com.brilemex.child.sdk.Log
                                        .i("childedu.MediaPlayerActivity", "blur cost = %s", (System
                                                .currentTimeMillis() - time));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                    View view) {
                            }
                        });
            }
        }
    }

    private void handler(int what) {
        // Sends the flag's command to the service after details load, through the binder when
        // connected and otherwise as a broadcast on the shared intent. The three navigation flags
        // also show the loading spinner and unmute the music stream.
        switch (what) {
        case FLAG_NEXT:
            mIsPlaying = true;
            if (mMusicListener != null) {
                try {
                    mMusicListener.next();

                    com.brilemex.child.sdk.Log.d("childedu.MediaPlayerActivity",
                            "mMusicListener.next() done");
                } catch (RemoteException e) {
                    e.printStackTrace();

                    com.brilemex.child.sdk.Log.e("childedu.MediaPlayerActivity",
                            "mMusicListener.next() fail, %s", e.getMessage());
                }
            } else {
                // Broadcast fallback for when the binder is not connected; it reuses the shared
                // intent with a new action.
                mBroadcastIntent.setAction("childedu.action.NEXT");
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance()
                        .getIApp().getAppPackageName());
                sendBroadcast(mBroadcastIntent);
            }
            startLoading(false);
            openVolume();
            break;

        case FLAG_PREVIOUS:
            mIsPlaying = true;
            if (mMusicListener != null) {
                try {
                    mMusicListener.previous();

                    com.brilemex.child.sdk.Log.d("childedu.MediaPlayerActivity",
                            "mMusicListener.previous() done");
                } catch (RemoteException e) {
                    e.printStackTrace();

                    com.brilemex.child.sdk.Log.e("childedu.MediaPlayerActivity",
                            "mMusicListener.previous() fail, %s", e.getMessage());
                }
            } else {
                mBroadcastIntent.setAction("childedu.action.PREVIOUS");
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance()
                        .getIApp().getAppPackageName());
                sendBroadcast(mBroadcastIntent);
            }
            startLoading(false);
            openVolume();
            break;

        case FLAG_JUMP:
            // A jump clears mIsPlaying, while next and previous set it.
            mIsPlaying = false;
            if (mMusicListener != null) {
                try {
                    mMusicListener.jump(mPosition);

                    com.brilemex.child.sdk.Log.d("childedu.MediaPlayerActivity",
                            "mMusicListener.jump() done");
                } catch (RemoteException e) {
                    e.printStackTrace();

                    com.brilemex.child.sdk.Log.e("childedu.MediaPlayerActivity",
                            "mMusicListener.jump() fail, %s", e.getMessage());
                }
            } else {
                mBroadcastIntent.setAction("childedu.action.JUMP");
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance()
                        .getIApp().getAppPackageName());
                // The position extra stays on the shared intent for its later uses until the
                // intent is replaced.
                mBroadcastIntent.putExtra("position", mPosition);
                sendBroadcast(mBroadcastIntent);
            }
            startLoading(false);
            openVolume();
            break;

        case FLAG_PAUSE:
            if (mMusicListener != null) {
                try {
                    mMusicListener.pause();

                    com.brilemex.child.sdk.Log.d("childedu.MediaPlayerActivity",
                            "mMusicListener.pause() done");
                } catch (RemoteException e) {
                    e.printStackTrace();

                    com.brilemex.child.sdk.Log.e("childedu.MediaPlayerActivity",
                            "mMusicListener.pause() fail, %s", e.getMessage());
                }
            } else {
                mBroadcastIntent.setAction("childedu.action.PAUSE");
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance()
                        .getIApp().getAppPackageName());
                sendBroadcast(mBroadcastIntent);
            }
            break;

        default:
            break;
        }
    }

	private void updatePlayUIByMediaData(ResultSchoolMediaInfo.Data mediaData){
		// Takes any ResultSchoolMediaInfo.Data; onNewIntent passes a related-info item. The
		// parameter hides the mediaData field, so the labels, visibility and background come from
		// the argument. The download runnable below reads the argument for the file check and the
		// downloading map, and reads the field for the download record's path.
		if(mediaData != null){
		    Log.i("childedu.MediaPlayerActivity", "updateUIByMediaData %s", mediaData.getName());
			mTitleTv.setText(mediaData.getName());
			mMediaTitleTv.setText(Util.nullAsNil(mediaData.getName()));
			mMediaContentTv.setText(Util.nullAsNil(mediaData.getShort_desc()), null);
			// The description starts collapsed; the more button toggles it.
			mMediaContentTv.setVisibility(View.GONE);
			if(Util.isNullOrNil(mediaData.getShort_desc())){
                mStoryRL.setVisibility(View.GONE);
            }else{
                if(!mIsFromMediaShow){
                    mStoryRL.setVisibility(View.VISIBLE);
                }else{
                    mStoryRL.setVisibility(View.GONE);
                }
            }
			// Refreshes the favorite flag from the local collection cache.
			setFavoriteValue(mediaData.isAudio());
			if(mediaData.isAudio()){
				mFullScreenIv.setVisibility(View.GONE);
				mThumbIv.setVisibility(View.VISIBLE);
                mSurface.setVisibility(View.GONE);
                mSleepModeRL.setVisibility(View.VISIBLE);
			}else{
				// A video clears the disc rotation and swaps the thumbnail for the surface; the
				// sleep-mode control is only offered for audio.
				clearThumbIvAnimation();
                mThumbIv.setVisibility(View.GONE);
                mFullScreenIv.setVisibility(View.VISIBLE);
                mSurface.setVisibility(View.VISIBLE);
                mSleepModeRL.setVisibility(View.GONE);
			}
			setTopContainerBg(mediaData.getThumb_img());
			setCollectionTvText();
			mSongNameTv.setText(Util.nullAsNil(mediaData.getName()));
			mDulationTv.setText(StrTime.getTime(duration));
			mSeekBar.setSecondaryProgress(0);
			if(mediaData.getPlay_count() != 0){
                mPlayCountTv.setVisibility(View.VISIBLE);
                // Shown in units of ten thousand with one decimal, and never below 0.1. For
                // example 123456 becomes 123 and then 12.3, while 500 becomes 0 and is raised to
                // 1, giving 0.1.
                int sum = mediaData.getPlay_count() / 1000;
                if(sum == 0){
                    sum = 1;
                }
                double result = sum / 10.0;
                mPlayCountTv.setText("播放数:" +result+ "万");
            }else{
                mPlayCountTv.setVisibility(View.GONE);
            }
			
		    // 是否正在下载
			MyHandlerThread.postToMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
				    // Runs 10 ms later on the main thread. Downloaded means a local file exists
				    // and a download record has this path; otherwise a media id in the downloading
				    // map shows the spinning indicator and blocks new taps; otherwise the plain
				    // icon is shown.
				    boolean existedInLocal = DownLoadService.checkFileExist(mediaData, "", mIsFromKindergarten);
    				if(existedInLocal && DownloadDBHelper.getDownloadInfoByURL(mContext, MediaPlayerActivity.this.mediaData.getPath()) != null){
    				    if (mDownloadIb.getAnimation() != null) {
    					    mDownloadIb.clearAnimation();
                            mDownloadIb.setVisibility(View.GONE);
						}
    					mDownloadIv.setImageResource(R.drawable.media_downloaded);
    					mDownloadIv.setClickable(true);
    				}else if (MediaDownloadManager.getInstance().getDownloadingMap().containsKey(mediaData.getMedia_id())) {
                            // Reuses an animation already on the view, so repeated refreshes do
                            // not stack new ones.
                            if (mDownloadIb.getAnimation() == null) {
                                Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
                                rotate.setInterpolator(new LinearInterpolator());
                                mDownloadIb.setAnimation(rotate);
                            }
                            mDownloadIv.setClickable(false);
                            mDownloadIb.startAnimation(mDownloadIb.getAnimation());
                            mDownloadIb.setVisibility(View.VISIBLE);
                            mDownloadIv.setImageResource(R.drawable.media_no_download);
                    }else{
    				    if (mDownloadIb.getAnimation() != null) {
    				        mDownloadIb.clearAnimation();
                            mDownloadIb.setVisibility(View.GONE);
                        }
    					mDownloadIv.setImageResource(R.drawable.media_no_download);
    					mDownloadIv.setClickable(true);
    				}
				}
			}, 10L);
		}
	}

	
	private void updateRelativeUIByMediaData(ResultMediaInfoSingleInMediaShow.MediaShowDetail data) {
	    // Fills the media-show avatar block. Each optional field is shown with a bold label only
	    // when it has text, and the praise, comment, share and delete controls get their data from
	    // this object.
	    mAvatarRL.setVisibility(View.VISIBLE);
        if (!Util.isNullOrNil(data.getAvatar())) {
            ImageLoader.getInstance().displayImage(data.getAvatar(), mAvatarIv, Utilities.getAvatarOptions(true));
        }
        mSenderTv.setText(Util.nullAsNil(data.getSender_name()));
        // 加载其他数据 标题 孩子姓名 学校 老师
        StyleSpan b = new StyleSpan(Typeface.BOLD);
        // The span covers only the label, so the label is bold and the value after it keeps the
        // normal style.
        if (Util.isNullOrNil(data.getTitle())) {
            mAvatarTitleTv.setVisibility(View.GONE);
        } else {
            SpannableString ss7 = new SpannableString("标题：" + Util.nullAsNil(data.getTitle()));
            ss7.setSpan(b, 0, "标题：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAvatarTitleTv.setText(ss7);
            mAvatarTitleTv.setVisibility(View.VISIBLE);
        }
        
        if (Util.isNullOrNil(data.getChild_name())) {
            mAuthorTv.setVisibility(View.GONE);
        } else {
            SpannableString ss7 = new SpannableString("孩子姓名：" + Util.nullAsNil(data.getChild_name()));
            ss7.setSpan(b, 0, "孩子姓名：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAuthorTv.setText(ss7);
            mAuthorTv.setVisibility(View.VISIBLE);
        }
        if (Util.isNullOrNil(data.getSchool_name())) {
            mSchoolTv.setVisibility(View.GONE);
        } else {
            SpannableString ss7 = new SpannableString("校园：" + Util.nullAsNil(data.getSchool_name()));
            ss7.setSpan(b, 0, "校园：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSchoolTv.setText(ss7);
            mSchoolTv.setVisibility(View.VISIBLE);
        }
        if (Util.isNullOrNil(data.getTeacher())) {
            mTeacherTv.setVisibility(View.GONE);
        } else {
            SpannableString ss7 = new SpannableString("指导老师：" + Util.nullAsNil(data.getTeacher()));
            ss7.setSpan(b, 0, "指导老师：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTeacherTv.setText(ss7);
            mTeacherTv.setVisibility(View.VISIBLE);
        }
        if (Util.isNullOrNil(mediaData.getShort_desc())) {
            mAvatarDescTv.setVisibility(View.GONE);
        } else {
            SpannableString ss7 = new SpannableString("简介：" + Util.nullAsNil(mediaData.getShort_desc()));
            ss7.setSpan(b, 0, "简介：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAvatarDescTv.setText(ss7);
            mAvatarDescTv.setVisibility(View.VISIBLE);
        }
        
        // The book link is kept as a tag for the click handler, but it is shown only for audio.
        mBookLinkTv.setTag(data.getBook_link());
        if (!Util.isNullOrNil(data.getBook_link()) && mediaData.isAudio()) {
            mBookLinkTv.setVisibility(View.VISIBLE);
        } else {
            mBookLinkTv.setVisibility(View.GONE);
        }
        // 加载赞和评论
        mMediaShowLL.setVisibility(View.VISIBLE);
        // The same server-time convention as the comment dates: the time-zone offset is added
        // before formatting.
        mDateInfoTv.setText(Utilities.showDateInfo(data.getSend_time() + Utilities.getTimeZoneOffset()));
        // The praise button and the submit button both carry the upvote and comment lists, so
        // their click handlers can update these lists in place.
        mPraiseTv.setTag(R.id.tag_item, data.getUpvote_users());
        mPraiseTv.setTag(R.id.tag_item_1, data.getComment());
        mSubmitBtn.setTag(R.id.tag_item, data.getUpvote_users());
        mSubmitBtn.setTag(R.id.tag_item_1, data.getComment());
        mShareIv.setTag(Util.nullAsNil(data.getShare_url()));
        mShareUrl = Util.nullAsNil(data.getShare_url());
        mCommentCount = data.getComment_count();
        
        findViewById(R.id.media_player_line_tv).setVisibility(View.GONE);
        // Only the sender of the show sees the delete row.
        if(mUserId.equals("" + data.getSender())){
            findViewById(R.id.media_show_detail_delete_rl).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.media_show_detail_delete_rl).setVisibility(View.GONE);
        }
        // Uses the page's expand state, so a reload keeps the comments expanded or collapsed.
        updatePraiseAndCommentUIByData(data.getUpvote_users(), data.getComment(), mIsStretch);
    }

	
	private void updatePraiseAndCommentUIByData(List<UpvoteUser> upvoteList, List<CommentInfo> commentList, boolean isStretch) {
	    // With either list null nothing is updated. The praise icon is filled when the current
	    // user appears among the upvoters, and the whole praise and comment block hides when both
	    // lists are empty.
	    if (upvoteList == null || commentList == null) { // 数据为空，返回
            return;
        }
        // 赞信息的处理
        boolean isPraise = false;
        isPraise = isPraise(upvoteList);
        if (isPraise) {
            Utilities.setDrawableLeft(mContext, mPraiseTv, R.drawable.ic_tag_up_new_2_fill);
        } else {
            Utilities.setDrawableLeft(mContext, mPraiseTv, R.drawable.ic_tag_up_new_2);
        }
        if ((upvoteList == null || upvoteList.size() == 0) && (commentList == null || commentList.size() == 0)) {
            mPraiseAndCommentLL.setVisibility(View.GONE);
        } else {
            mPraiseAndCommentLL.setVisibility(View.VISIBLE);
            if (upvoteList == null || upvoteList.size() == 0) {
                mPraiseInfoTv.setVisibility(View.GONE);
            } else {
                mPraiseInfoTv.setText(showUpvoteNameInfo(upvoteList, false));
                mPraiseInfoTv.setVisibility(View.VISIBLE);
            }
        }
        // Kept for the praise-info dialog, which lists every name.
        mUpvoteUserList = upvoteList;
        // 评论信息的处理
        updateCommentUIByData(commentList, mIsStretch);
    }

	
	@SuppressWarnings("deprecation")
    private void updateCommentUIByData(List<CommentInfo> commentList, boolean isStretch){
	    // Collapsed lists show at most four comments plus a tip that carries the total; expanded
	    // lists show all comments and a collapse tip. With six comments collapsed, four rows are
	    // drawn and the tip shows 6.
	    if (commentList != null) {
                if (mIsStretch) {
                    mTipTv.setText("收回");
                } else {
                    mTipTv.setText("查看全部" + commentList.size() + "条评论");
                }
                mTipTv.setTag(commentList);
                if (commentList == null || commentList.size() == 0) {
                    mCommentLL.setVisibility(View.GONE);
                    mTipTv.setVisibility(View.GONE);
                } else {
                    mCommentLL.setVisibility(View.VISIBLE);
                    mCommentLL.removeAllViews();
                    // The tip only appears when there are more than four comments, because there
                    // is nothing more to show otherwise.
                    if (commentList.size() <= 4) {
                        mTipTv.setVisibility(View.GONE);
                    } else {
                        mTipTv.setVisibility(View.VISIBLE);
                    }
                    int size = commentList.size();
                    if (size > 4 && !isStretch) {
                        size = 4;
                    }
                    for (int i = 0; i < size; i++) {
                        CommentInfo comment = commentList.get(i);
                        if (comment != null) {
                            View mView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_info, null);
                            TextView nickName = (TextView) mView.findViewById(R.id.item_comment_info_nickname_tv);
                            TextView dateTv = (TextView) mView.findViewById(R.id.item_comment_info_date_tv);
                            TextView commentTv = (TextView) mView.findViewById(R.id.item_comment_info_content_tv);
                            TextView lineTv = (TextView) mView.findViewById(R.id.item_comment_info_tip_tv);
                            nickName.setText(Util.nullAsNil(comment.getNick_name()));
                            dateTv.setText(Utilities.formatTimeStamp3(comment.getAdd_time()
                                    + Utilities.getTimeZoneOffset()));
                            String content = Util.nullAsNil(comment.getContent());
                            int index = content.indexOf(":");
                            // A comment counts as a reply when it starts with the two-character
                            // reply prefix and has a colon that is not its last character. The
                            // range from 2 up to the colon, which covers the name, is passed along
                            // with the colour span.
                            if(content.startsWith("回复") && index != -1 && index != content.length()- 1){
                                MsgFaceUtils.handlerEmojiText(commentTv, content,
                                        MsgFaceUtils.MODE_BRIEF_FACE, mContext, new ForegroundColorSpan(
                                                mContext.getResources().getColor(R.color.mediumblue)), 2 , index);
                            }else{
                                MsgFaceUtils.handlerEmojiText(commentTv, content,
                                        MsgFaceUtils.MODE_BRIEF_FACE, mContext, new ForegroundColorSpan(
                                                mContext.getResources().getColor(R.color.mediumblue)), 0 , 0);
                            }
                            // The divider line is drawn under every row except the last.
                            if (i != size - 1) {
                                lineTv.setVisibility(View.VISIBLE);
                            } else {
                                lineTv.setVisibility(View.GONE);
                            }
                            // The comment is kept as the row's tag so that mCommentClickListener
                            // can offer a reply to its author.
                            mView.setTag(R.id.tag_item, comment);
                            mView.setOnClickListener(mCommentClickListener);
                            mCommentLL.addView(mView);
                        }
                    }
                }
            }	    
	}

	
	// 显示点赞的内容,当数据过长时
	private String showUpvoteNameInfo(List<UpvoteUser> upvoteUsers, boolean isShowAll) {
        // Joins nicknames with ", " and skips entries without one. When not showing all and there
        // are more than four upvoters, it uses the first four and adds a total, so six upvoters
        // give four names plus the count 6.
        String userInfo = "";
        if (upvoteUsers != null && upvoteUsers.size() != 0) {
            int size = upvoteUsers.size();
            if (size > 4 && !isShowAll) {
                for (int i = 0; i < 4; i++) {
                    UpvoteUser uu = upvoteUsers.get(i);
                    if (uu != null && !Util.isNullOrNil(uu.getNick_name())) {
                        userInfo += uu.getNick_name() + ", ";
                    }
                }
                // Removes the trailing separator; the length check guards against the case where
                // no nickname was added.
                if (userInfo.length() >= 2) {
                    userInfo = userInfo.substring(0, userInfo.length() - 2);
                }
                userInfo += "  等" + size + "人";
            } else {
                for (int i = 0; i < size; i++) {
                    UpvoteUser uu = upvoteUsers.get(i);
                    if (uu != null && !Util.isNullOrNil(uu.getNick_name())) {
                        userInfo += uu.getNick_name() + ", ";
                    }
                }
                if (userInfo.length() >= 2) {
                    userInfo = userInfo.substring(0, userInfo.length() - 2);
                }
                // The full list used by the dialog gets a total-count suffix instead.
                if (isShowAll) {
                    userInfo += " 共" + size + "人点过赞";
                }
            }
        }
        return userInfo;
    }

	
	// 是否是赞
	private boolean isPraise(List<UpvoteUser> upvoteUsers) {
        // Compares each upvoter's id as a string with the current user id; a null id counts as an
        // empty string, which never matches a number.
        boolean isPraise = false;
        if (upvoteUsers == null || upvoteUsers.size() == 0) {
            return isPraise;
        }
        for (int i = 0; i < upvoteUsers.size(); i++) {
            UpvoteUser uu = upvoteUsers.get(i);
            if (uu != null && ("" + uu.getUser_id()).equals(Util.nullAsNil(mUserId))) {
                isPraise = true;
                break;
            }
        }
        return isPraise;
    }

    /**
     * Progress when the last accepted seek was sent. The seek listener ignores moves smaller than
     * 5 from this value.
     */
    int mLastSeekProgress = 0;

    private void updateRelativeUIByMediaData(ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo mediaData) {
        // Fills the related books, and up to two related stories inline, for the regular flow.
        // Sections without items are hidden, and the more button is reset to its collapsed text.
        if (mediaData == null) {
            Log.e("childedu.MediaPlayerActivity", "updateUIByMediaData mediaData is null");
            return;
        }

        mMoreTv.setText(R.string.more_1);

        if (mediaData.getRelated_book_list() != null && mediaData.getRelated_book_list().size() != 0) {
            mRelatedBookRL.setVisibility(View.VISIBLE);
            mRelatedBookRL1.setVisibility(View.VISIBLE);
            mRelatedBookRL.removeAllViews();
            for (int i = 0; i < mediaData.getRelated_book_list().size(); i++) {
                ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedBookInfo bookInfo = mediaData
                        .getRelated_book_list().get(i);

                View viewItem = LayoutInflater.from(mContext).inflate(
                        R.layout.item_daily_story_detail_related_book, mRelatedBookRL, false);

                ImageView avatarIv = (ImageView) viewItem
                        .findViewById(R.id.item_related_book_icon_iv);
                TextView titleTv = (TextView) viewItem.findViewById(R.id.item_related_book_title_tv);
                TextView contentTv = (TextView) viewItem
                        .findViewById(R.id.item_related_book_desc_tv);
                RelativeLayout shoppingRl = (RelativeLayout) viewItem
                        .findViewById(R.id.item_related_book_shopping_cart_rl);

                // Books without an image URL get the loading placeholder.
                if (bookInfo.getImage_url() != null) {
                    ImageLoader.getInstance().displayImage(bookInfo.getImage_url(), avatarIv,
                            Utilities.getOptions());
                } else {
                    avatarIv.setImageResource(R.drawable.iv_loading);
                }

                titleTv.setText(Util.nullAsNil(bookInfo.getTitle()));
                contentTv.setText(Util.nullAsNil(bookInfo.getShort_desc()));

                // The book link is kept as the row's tag for mShoppingClickListener.
                viewItem.setTag(bookInfo.getLink());
                viewItem.setOnClickListener(mShoppingClickListener);
                mRelatedBookRL.addView(viewItem);
            }
        } else {
            mRelatedBookRL.setVisibility(View.GONE);
            mRelatedBookRL1.setVisibility(View.GONE);
        }

        if (mediaData.getRelated_story_list() != null
                && mediaData.getRelated_story_list().size() != 0) {
            mRelatedStoryRL.setVisibility(View.VISIBLE);
            mRelatedStoryRL1.setVisibility(View.VISIBLE);
            mRelatedStoryRL.removeAllViews();

            // at most two related stories are shown inline, the rest behind "check more"
            int shouldShowSongCount;
            // The complete list goes on the check-more view's tag, and the onClick handler appends
            // the items from index 2 onward.
            if (mediaData.getRelated_story_list().size() > 2) {
                shouldShowSongCount = 2;
            } else {
                shouldShowSongCount = mediaData.getRelated_story_list().size();
            }

            if (mediaData.getRelated_story_list().size() <= 2) {
                mCheckMoreTv.setVisibility(View.GONE);
            } else {
                mCheckMoreTv.setVisibility(View.VISIBLE);
                mCheckMoreTv.setTag(mediaData.getRelated_story_list());
            }

            for (int i = 0; i < shouldShowSongCount; i++) {
                ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo data = mediaData
                        .getRelated_story_list().get(i);

                View viewItem = LayoutInflater.from(mContext).inflate(
                        R.layout.item_daily_story_detail_related_story, mRelatedStoryRL, false);
                ImageView avatarIv = (ImageView) viewItem
                        .findViewById(R.id.item_related_story_avatar_iv);
                TextView titleTv = (TextView) viewItem
                        .findViewById(R.id.item_related_story_title_tv);
                TextView sumTv = (TextView) viewItem.findViewById(R.id.item_related_story_sum_tv);
                TextView durationTv = (TextView) viewItem
                        .findViewById(R.id.item_related_story_duration_tv);

                if (data.getImage_url() != null) {
                    ImageLoader.getInstance().displayImage(data.getImage_url(), avatarIv,
                            Utilities.getOptions());
                } else {
                    avatarIv.setImageResource(R.drawable.iv_loading);
                }

                titleTv.setText(Util.nullAsNil(data.getTitle()));
                sumTv.setText(data.getPlay_count() + "");

                durationTv.setText(StrTime.getTime(data.getSeconds()));

                // The story object is kept as the row's tag, which mRelatedStoryClickListener
                // turns into a new entry.
                viewItem.setTag(data);
                viewItem.setOnClickListener(mRelatedStoryClickListener);
                mRelatedStoryRL.addView(viewItem);
            }

        } else {
            mRelatedStoryRL.setVisibility(View.GONE);
            mRelatedStoryRL1.setVisibility(View.GONE);
            mCheckMoreTv.setVisibility(View.GONE);
        }
    }

    private void showFailureDialog() {
        // The dialog cannot be cancelled. Reload retries the load for the current flow with forced
        // refresh, and the media-show flow reloads its gifts too; exit closes the page.
        if (!this.isFinishing()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.get_msg_error));
            builder.setTitle("");
            builder.setPositiveButton(R.string.reload_data, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!mIsFromMediaShow) {
                        getMediaDataInfo(FLAG_NONE, true);
                    } else {
                        getMediaInfoFromMediaShow(FLAG_NONE, true);
                        getGiftData(true);
                    }

                }
            });

            builder.setNegativeButton(R.string.exit_page,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MediaPlayerActivity.this.finish();
                        }
                    });

            CustomDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void clearThumbIvAnimation() {
        // Clears the thumbnail's rotation. Starting it again in startThumbIvAnimation reuses the
        // animation object when one is still attached to the view.
        if (mThumbIv.getAnimation() != null) {
            mThumbIv.clearAnimation();
        }
    }

    private void clearLoading() {
        // Hides the loading spinner; the play button's enabled state is handled by the callers.
        if (mLoadingIv.getAnimation() != null) {
            mLoadingIv.clearAnimation();
        }
        mLoadingIv.setVisibility(View.GONE);
    }

    private void startThumbIvAnimation() {
        Animation animation;
        // Loads the rotation once with a linear interpolator so it spins at a constant speed, and
        // reuses the attached animation afterwards.
        if (mThumbIv.getAnimation() == null) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim_cd);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            mThumbIv.setAnimation(animation);
        } else {
            animation = mThumbIv.getAnimation();
            mThumbIv.setAnimation(animation);
        }
        mThumbIv.startAnimation(animation);
    }

    private void showMediaDueTipDialog(final boolean isVideo, final boolean isTimeLimit) {
        // Explains why playback ended: a video's play count ran out, or an audio's play count or
        // listening time ran out. Confirming stops the service and closes the page, and a tap
        // outside does not dismiss the dialog.
        if (!this.isFinishing()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            String msg;
            if (isVideo) {
                msg = mContext.getString(R.string.video_play_amount_is_due);
            } else {
                if (!isTimeLimit) {
                    msg = mContext.getString(R.string.audio_play_amount_is_due);
                } else {
                    msg = mContext.getString(R.string.audio_play_time_is_due);
                }
            }
            builder.setMessage(msg);
            builder.setTitle("");
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (mMusicListener != null) {
                        try {
                            mMusicListener.stop();
                            Log.d("childedu.MediaPlayerActivity", "mMusicListener.stop() done");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Log.e("childedu.MediaPlayerActivity", "mMusicListener.stop() fail, %s", e.getMessage());
                        }
                    } else {
                        Intent intent = new Intent("childedu.action.STOP");
                        intent.setPackage(ApplicationHolder.getInstance().getIApp()
                                .getAppPackageName());
                        sendBroadcast(intent);
                    }
                    MediaPlayerActivity.this.finish();
                }
            });

            CustomDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preferences may have been changed elsewhere, so the play mode and its icon are read
        // again on every start.
        mPlayMode = MediaApplication.musicPreference.getPlayMode(mContext);
        if (mPlayMode == Constant.PLAY_MODE_AUTO_NEXT) {
            mPlayModeIb.setImageResource(R.drawable.play_node1);

        } else if (mPlayMode == Constant.PLAY_MODE_RANDOM_NEXT) {
            mPlayModeIb.setImageResource(R.drawable.ic_play_mode_random);
        } else if (mPlayMode == Constant.PLAY_MODE_PLAY_ONCE) {
            mPlayModeIb.setImageResource(R.drawable.play_mode_only);
        }

        // These two receivers are registered on every start and unregistered in onStop, so the
        // two methods must stay paired.
        IntentFilter filter3 = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        registerReceiver(mBroadcastReceiver, filter3);

        IntentFilter filter4 = new IntentFilter(
                "childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        registerReceiver(mVipOrMediaStateReceiver, filter4);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The audio manager is fetched again on each resume.
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        if (mediaData != null) {
            // A resume starts a progress thread unless one is still alive; onStop clears
            // isProgressRunning so it can end.
            isProgressRunning = true;
            if (mProgressThread == null || !mProgressThread.isAlive()) {
                mProgressThread = new ProgeressThread();
                mProgressThread.start();
            }
        }

        // Resumes a video that the home key paused, once.
        if (mShouldPausePlay && mediaData != null && !mediaData.isAudio()) {
            mShouldPausePlay = false;
            playOrPause(true, false);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Tells the service to reset its ad state whenever the page leaves the foreground.
        Intent i = new Intent("childedu.action.RESET_AD");
        i.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        sendBroadcast(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Video stops with the page, while audio keeps playing in the service after the page is
        // destroyed.
        if (mediaData != null && !mediaData.isAudio()) {
            if (mMusicListener != null) {
                try {
                    mMusicListener.stop();
                    Log.d("childedu.MediaPlayerActivity", "mMusicListener.stop() done");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e("childedu.MediaPlayerActivity", "mMusicListener.stop() fail, %s", e.getMessage());
                }
            } else {
                Intent intent = new Intent("childedu.action.STOP");
                intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                sendBroadcast(intent);
            }
        }

        // The three receivers registered in onCreate are removed inside one try, so a failure to
        // unregister is only logged and the cleanup below still runs.
        try {
            if (mMusicInfoReceiver != null) {
                unregisterReceiver(mMusicInfoReceiver);
            }

            if (mLoadingReceiver != null) {
                unregisterReceiver(mLoadingReceiver);
            }

            if (mSleepModeReceiver != null) {
                unregisterReceiver(mSleepModeReceiver);
            }

        } catch (Exception e) {
            Log.e("childedu.MediaPlayerActivity", "ex in unregisterReceiver %s", e.getMessage());
            e.printStackTrace();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only mInstance is cleared; the static mContext still refers to this activity.
        mInstance = null;

        // Cancels any sleep-mode timer so that it cannot post to a destroyed page.
        stopTimer();

        mShouldPausePlay = false;

        if (mMyServiceConnection != null) {
            unbindService(mMyServiceConnection);
        }

        clearThumbIvAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the progress loop before the pair of onStart receivers is unregistered.
        isProgressRunning = false;

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        if (mVipOrMediaStateReceiver != null) {
            unregisterReceiver(mVipOrMediaStateReceiver);
        }

        super.onStop();
    }

    private void addListener() {
        // Seeks are sent only by broadcast, with the progress value under "seekcurr", and the bar
        // is set back to that value. startLoading(true) shows the spinner and disables play even
        // while the player reports playing.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mLastSeekProgress = seekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progres, boolean fromUser) {
                if (fromUser) {
                    // ignore small moves to avoid flooding the player with seek requests
                    if (Math.abs(progres - mLastSeekProgress) < 5) {
                        return;
                    }

                    mLastSeekProgress = progres;
                    mBroadcastIntent = new Intent("childedu.action.SEEK");
                    mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp()
                            .getAppPackageName());
                    mBroadcastIntent.putExtra("seekcurr", mLastSeekProgress);
                    sendBroadcast(mBroadcastIntent);
                    seekBar.setProgress(mLastSeekProgress);

                    startLoading(true);
                }
            }
        });

        // Every control here goes to this class's onClick, which dispatches by view id.
        forBidPlayIbt.setOnClickListener(this);
        canPlayIbt.setOnClickListener(this);
        mAdvIv.setOnClickListener(this);

        mPlayIb.setOnClickListener(this);
        mPreviousIb.setOnClickListener(this);
        mNextIb.setOnClickListener(this);
        mPlayModeIb.setOnClickListener(this);
        mDownloadIv.setOnClickListener(this);
        mFullScreenIv.setOnClickListener(this);
        mMoreTv.setOnClickListener(this);
        mCheckMoreTv.setOnClickListener(this);
        mCollectionIv.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mSleepModeRL.setOnClickListener(this);
        mScannerIv.setOnClickListener(this);
        mPraiseInfoTv.setOnClickListener(this);
        mPraiseTv.setOnClickListener(this);
        mCommentTv.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mTipTv.setOnClickListener(this);
        mHeaderADMuteCb.setOnClickListener(this);
        mHeaderJumpADTv.setOnClickListener(this);
        this.findViewById(R.id.media_show_detail_delete_tv).setOnClickListener(this);
        mBookLinkTv.setOnClickListener(this);

        // The footer's comment button exists only when the footer was inflated.
        if (!mIsFromMediaShow) {
            this.findViewById(R.id.media_player_footerview_comment_btn).setOnClickListener(this);
        }

        if (mCommentFaceIv != null) {
            mCommentFaceIv.setOnClickListener(this);
        }

        if (mFooterviewCommentFaceIv != null) {
            mFooterviewCommentFaceIv.setOnClickListener(this);
        }

        this.findViewById(R.id.media_show_detail_send_gift_tv).setOnClickListener(this);
    }

    private void playOrPause(boolean mIsPlay, boolean isJumpToOther) {

        // A forbidden video only shows a toast; nothing is sent to the service.
        if (currentVideoIsForbidPlay) {
            Utilities.showShortToast(this, "当前视频设置为禁止播放");
        } else {
            // Playing switches the icon to pause, shows the spinner until progress moves, and
            // restarts the sleep timer or the remaining-play text. An audio disc spins only once
            // PLAY_INIT has arrived.
            if (mIsPlay) {
                mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
                mBroadcastIntent.setAction("childedu.action.PLAY");
                mIsPlaying = true;
                // mediaData is still dereferenced a few lines below, so a null entry only changes
                // this visibility check.
                if ((mediaData == null || mediaData.isAudio())
                        && MediaApplication.getInstance(mContext).isPlayerPlaying()) {
                    mThumbIv.setVisibility(View.VISIBLE);
                }

                startLoading(false);
                startTimerOrSetAmountText();
                if (mediaData.isAudio()) {
                    if (mIsPlayInit) {
                        startThumbIvAnimation();
                    }
                } else {
                    clearThumbIvAnimation();
                }
            } else {
                // A pause while the player is not yet playing is refused with a toast, unless
                // isJumpToOther says the user is leaving for another page.
                if (!MediaApplication.getInstance(mContext).isPlayerPlaying() && !isJumpToOther) {
                    Utilities.showShortToast(mContext, R.string.connecting_resources);
                    return;
                }
                mBroadcastIntent.setAction("childedu.action.PAUSE");
                mIsPlaying = false;
                mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
                clearThumbIvAnimation();
            }

            // The binder is used when connected; otherwise the action chosen above goes out as a
            // broadcast.
            if (mMusicListener != null) {
                try {
                    if (mIsPlay) {
                        mMusicListener.play();
                    } else {
                        mMusicListener.pause();
                    }
                    Log.d("childedu.MediaPlayerActivity", "playOrPause() isPlay=%s", mIsPlay);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e("childedu.MediaPlayerActivity", "playOrPause() fail, %s", e.getMessage());
                }
            } else {
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp()
                        .getAppPackageName());
                sendBroadcast(mBroadcastIntent);
            }
        }
    }

    private void startLoading(boolean forceDisabled) {
        // Shows the spinner and disables play when the player is not playing or the caller forces
        // it. The progress thread or END_LOAD clears it and enables play again.
        boolean isPlayerPlaying = MediaApplication.getInstance(mContext).isPlayerPlaying();
        if (!isPlayerPlaying || forceDisabled) {
            mPlayIb.setEnabled(false);

            Animation animation;
            // Loads the spinner animation once and reuses it later.
            if (mLoadingIv.getAnimation() == null) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                mLoadingIv.setAnimation(animation);
            }

            mLoadingIv.startAnimation(mLoadingIv.getAnimation());
            mLoadingIv.setVisibility(View.VISIBLE);
        }
    }

    private void startTimerOrSetAmountText() {
        // Cancels the old timer first, so only one timer runs at a time. Video returns without
        // showing anything.
        stopTimer();
        if(mediaData == null || !mediaData.isAudio()) {
            // 不是音频的判断不显示
            return;
        }
        // With a play-count limit the text shows the plays left, for example a limit of 5 with 2
        // played shows 3; no timer runs in that case.
        if (MediaApplication.mIsAudioAmountLimit) {
            mSleepModeTv.setText(MediaApplication.mAudioAmountLimit
                    - MediaApplication.mAudioPlayAmount + "");
        }
        else{
            mSleepModeTime = 0;
            // A one-second timer that counts down the listening-time limit on the sleep-mode
            // label.
            mSleepModeTimer = new Timer();
            mSleepModeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Without a time limit the timer stops itself on its first tick.
                    if (MediaApplication.mAudioTimeLimit == Integer.MAX_VALUE
                            && !MediaApplication.mIsAudioTimeLimit) {
                        stopTimer();
                    } else {
                        // Each tick posts the remaining time as milliseconds, so a limit of 600
                        // seconds shows 590 seconds after ten ticks. The counter is incremented
                        // inside the posted runnable, on the main thread.
                        if (mSleepModeTime < MediaApplication.mAudioTimeLimit) {
                            MyHandlerThread.postToMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    mSleepModeTv
                                            .setText(StrTime.gettim((MediaApplication.mAudioTimeLimit - mSleepModeTime) * 1000));

                                    // 更新当前播放时间
                                    mSleepModeTime++;
                                }
                            });
                        } else {
                            // Once the limit is reached, playback is stopped and the time-due
                            // dialog explains why.
                            stopTimer();
                            // 增加menu时间结束的样式
                            mIsPlaying = false;
                            MyHandlerThread.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
                                    clearLoading();
                                    if (mMusicListener != null) {
                                        try {
                                            mMusicListener.stop();
                                            Log.d("childedu.MediaPlayerActivity", "mSleepModeTimer mMusicListener.stop() done");
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                            Log.e("childedu.MediaPlayerActivity", "mSleepModeTimer mMusicListener.stop() fail, %s",
                                                    e.getMessage());
                                        }
                                    } else {
                                        Intent intent = new Intent(
                                                "childedu.action.STOP");
                                        intent.setPackage(ApplicationHolder
                                                .getInstance().getIApp()
                                                .getAppPackageName());
                                        sendBroadcast(intent);
                                    }

                                    showMediaDueTipDialog(false, true);
                                }
                            });
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    private void stopTimer(){
        // Safe to call repeatedly, because the field is cleared after the cancel.
        if(mSleepModeTimer != null){
            mSleepModeTimer.cancel();
            mSleepModeTimer = null;
        }
    }

    private void onPreClick(){
        // Reports the tap and resets the audio play count. It then stages the previous entry, or a
        // random one in random mode, and commits it only when the time, daily-limit, purchase and
        // lock checks all pass.
        Log.i("childedu.MediaPlayerActivity", "click btn_previous");
        reportOperate(10010, 1, 0, 0);
        MediaApplication.mAudioPlayAmount = 0;
        mClickOrAutoType = 1;
        mTempPosition = mPosition;
        if(mPlayMode != Constant.PLAY_MODE_RANDOM_NEXT){
            // Wraps from the first entry to the last; for a list of 8, position 0 goes to 7.
            if (mTempPosition == 0){
                mTempPosition = MediaApplication.getInstance(mContext).getMusics().size() - 1;
            }else{
                mTempPosition--;
            }
            mTempMediaData = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
        }
        else{
            // Random mode may pick the current index again.
            mTempPosition = new Random().nextInt(MediaApplication.getInstance(mContext).getMusics().size());
            mTempMediaData = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
        }
        long currentTime = System.currentTimeMillis();
        // The checks run in this order: forbidden time of day, then the daily viewing limit, then
        // purchase state, then the lock.
        if (Utilities.judgeCurrentTimeIsInForbidTime(MediaPlayerActivity.this,
                currentTime)) {
            Utilities.showShortToast(MediaPlayerActivity.this,
                    "当前时间段禁止播放");
        } else if (!JudgeUtil.JudgePlayTimeIsCanPlay(MediaPlayerActivity.this)) {
            Utilities.showShortToast(MediaPlayerActivity.this, "每天观看时间已超限");
        } else{
            // 0 means playable, 1 asks for a single purchase, and any other value asks for VIP.
            // Both purchase cases open the purchase prompt with the staged entry.
            int judge = Utilities.judgeMediaCanPlay(mTempMediaData);
            if(judge != 0){
                if(judge == 1){
                    Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
                }else{
                    Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
                }
                Intent intent = new Intent(mContext, AlertButtonActivity.class);
                intent.putExtra("module_code", 85);
                intent.putExtra("item", mTempMediaData);
                startActivity(intent);
            }else{
                // A share-locked entry goes to the lock page with the whole list. The staged
                // fields stay set, so the unlock broadcast can commit them through
                // doMediaOperation.
                if (mTempMediaData.isShareLocked()) {
                    Intent toLockIntent = new Intent(mContext, ShowLockActivity.class);
                    toLockIntent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
                    toLockIntent.putExtra("key_is_play_pos", mTempPosition);
                    toLockIntent.putExtra("key_is_play_new", true);
                    toLockIntent.putExtra("is_from_media_player_activity", true);
                    toLockIntent.putExtra("item", MediaApplication.getInstance(mContext).getMusics());
                    startActivity(toLockIntent);
                } else if (mTempMediaData.isNoneLocked()) {

                    // Only an entry that is not locked is committed here. The random mode loads it
                    // with a jump, because the service cannot step to it.
                    mPosition = mTempPosition;
                    mediaData = mTempMediaData;
                    mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);

                    if (mPlayMode != Constant.PLAY_MODE_RANDOM_NEXT) {
                        if (!mIsFromMediaShow) {
                            getMediaDataInfo(FLAG_PREVIOUS, false);
                        } else {
                            getMediaInfoFromMediaShow(FLAG_PREVIOUS, false);
                            getGiftData(false);
                        }
                    }
                    else{
                        if(!mIsFromMediaShow){
                            getMediaDataInfo(FLAG_JUMP, false);
                        }else{
                            getMediaInfoFromMediaShow(FLAG_JUMP, false);
                            getGiftData(false);
                        }
                    }

                    MediaApplication.mAudioPlayAmount = 0;
                    startTimerOrSetAmountText();
                    clearThumbIvAnimation();
                }
                // The ad flag follows the staged entry even when navigation was not committed.
                if (mTempMediaData.getIs_audio() == 0//非音频
                        && mTempMediaData.getIs_vip_member() == 0//普通视频
                        && !mIsFromMediaShow//非卖课程
                        && !Util.isNullOrNil(mAdPath)
                        ) {//有播放的广告
                    mIsPlayingAD = true;
                } else {
                    mIsPlayingAD = false;
                }
            }
        }
    }

    private void onNextClick(){
        // Mirror of onPreClick going forward: the same checks, staging and commit rules, with
        // mClickOrAutoType set to 2 so that doMediaOperation replays a next.
        Log.i("childedu.MediaPlayerActivity", "click btn_next");
        reportOperate(10010, 2, 0, 0);
        MediaApplication.mAudioPlayAmount = 0;
        mClickOrAutoType = 2;
        mTempPosition = mPosition;
        if(mPlayMode != Constant.PLAY_MODE_RANDOM_NEXT){
            // Wraps from the last entry back to the first; for a list of 8, position 7 goes to 0.
            if (mTempPosition == MediaApplication.getInstance(mContext).getMusics().size() - 1){
                mTempPosition = 0;
            }else{
                mTempPosition++;
            }
            mTempMediaData = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
        }
        else{
            mTempPosition = new Random().nextInt(MediaApplication.getInstance(mContext).getMusics().size());
            mTempMediaData = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
        }

        long currentTime = System.currentTimeMillis();
        if (Utilities.judgeCurrentTimeIsInForbidTime(MediaPlayerActivity.this,
                currentTime)) {
            Utilities.showShortToast(MediaPlayerActivity.this,
                    "当前时间段禁止播放");
        } else if (!JudgeUtil.JudgePlayTimeIsCanPlay(MediaPlayerActivity.this)) {
            Utilities.showShortToast(MediaPlayerActivity.this, "每天观看时间已超限");
        } else{
            int judge = Utilities.judgeMediaCanPlay(mTempMediaData);
            if(judge != 0){
                if(judge == 1){
                    Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
                }else{
                    Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
                }
                Intent intent = new Intent(mContext, AlertButtonActivity.class);
                intent.putExtra("module_code", 85);
                intent.putExtra("item", mTempMediaData);
                startActivity(intent);
            }else{
                if (mTempMediaData.isShareLocked()) {
                    Intent toLockIntent = new Intent(mContext, ShowLockActivity.class);
                    toLockIntent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
                    toLockIntent.putExtra("key_is_play_pos", mTempPosition);
                    toLockIntent.putExtra("key_is_play_new", true);
                    toLockIntent.putExtra("is_from_media_player_activity", true);
                    toLockIntent.putExtra("item", MediaApplication.getInstance(mContext).getMusics());
                    startActivity(toLockIntent);
                } else if (mTempMediaData.isNoneLocked()) {

                    mPosition = mTempPosition;
                    mediaData = mTempMediaData;
                    mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);

                    if(mPlayMode != Constant.PLAY_MODE_RANDOM_NEXT){
                        if(!mIsFromMediaShow){
                            getMediaDataInfo(FLAG_NEXT, false);
                        }else{
                            getMediaInfoFromMediaShow(FLAG_NEXT, false);
                            getGiftData(false);
                        }
                    }
                    else{
                        if(!mIsFromMediaShow){
                            getMediaDataInfo(FLAG_JUMP, false);
                        }else{
                            getMediaInfoFromMediaShow(FLAG_JUMP, false);
                            getGiftData(false);
                        }
                    }
                    MediaApplication.mAudioPlayAmount = 0;
                    startTimerOrSetAmountText();
                    clearThumbIvAnimation();
                }
                if (mTempMediaData.getIs_audio() == 0//非音频
                        && mTempMediaData.getIs_vip_member() == 0//普通视频
                        && !mIsFromMediaShow//非卖课程
                        && !Util.isNullOrNil(mAdPath)
                        ) {//有播放的广告
                    mIsPlayingAD = true;
                } else {
                    mIsPlayingAD = false;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in addListener by view id. Back closes the page and
        // asks the service to reset its ad state, while all other controls share the
        // package-scoped command intent.
        if (v.getId() == R.id.header_common_back_btn) {

            finish();

            Intent intent = new Intent("childedu.action.RESET_AD");
            intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
            sendBroadcast(intent);

        } else {
            // Sets the package once before any branch may send the shared intent.
            mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
            if (v.getId() == R.id.btn_play) {
                // Audio toggles at once. A video ignores the tap while a pre-roll ad is marked as
                // playing.
                if(mediaData.getIs_audio()==1) {
                    Log.i("childedu.MediaPlayerActivity", "click btn_play");
                    MediaApplication.mAudioPlayAmount = 0;
                    playOrPause(!mIsPlaying, false);
                }else{
                    // 视频在播放广告时不响应
                    if(!mIsPlayingAD) {
                        Log.i("childedu.MediaPlayerActivity", "click btn_play");
                        MediaApplication.mAudioPlayAmount = 0;
                        playOrPause(!mIsPlaying, false);
                    }
                }

            } else if (v.getId() == R.id.btn_previous) {
                onPreClick();


            } else if (v.getId() == R.id.btn_next) {
                onNextClick();


             } else if (v.getId() == R.id.play_mode_ib) {
                reportOperate(10010, 7, 0, 0);
                Log.i("childedu.MediaPlayerActivity", "click play_mode_ib");

                // 单曲循环 2
                // 顺序播放 0
                // 随机播放 1
                if (mPlayMode == Constant.PLAY_MODE_PLAY_ONCE) {// 切换到顺序播放
                    mPlayMode = Constant.PLAY_MODE_AUTO_NEXT;
                    mPlayModeIb.setImageResource(R.drawable.play_node1);
                    Utilities
                            .showShortToast(
                                    this,
                                    getString(
                                            R.string.media_player_playmode_auto_next));
                } else if (mPlayMode == Constant.PLAY_MODE_AUTO_NEXT) {// 切换到随机播放
                    mPlayMode = Constant.PLAY_MODE_RANDOM_NEXT;
                    mPlayModeIb.setImageResource(R.drawable.ic_play_mode_random);
                    Utilities.showShortToast(this,
                            getString(R.string.media_player_playmode_random));
                } else if (mPlayMode == Constant.PLAY_MODE_RANDOM_NEXT) {// 切换到单曲循环
                    mPlayMode = Constant.PLAY_MODE_PLAY_ONCE;
                    mPlayModeIb.setImageResource(R.drawable.play_mode_only);
                    if (!mediaData.isAudio()) {
                        Utilities
                                .showShortToast(
                                        this,
                                        getString(
                                                R.string.media_player_playmode_play_once));
                    } else {
                        Utilities
                                .showShortToast(
                                        this,
                                        getString(
                                                R.string.media_player_playmode_single_circulation));
                    }
                }
                // The new mode is always broadcast, even with the binder connected; this broadcast
                // is how the service learns the play mode.
                mBroadcastIntent
                        .setAction("childedu.action.PALY_MODE");
                mBroadcastIntent.putExtra("play_mode", mPlayMode);
                mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                sendBroadcast(mBroadcastIntent);
            } else if (v.getId() == R.id.media_player_download_iv) {
                reportOperate(10010, 6, 0, 0);
                // Without a login, a broadcast asks another component to show the registration
                // prompt.
                if (!Utilities.getLoginStatus(mContext)) {// 未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    // 添加到下载管理;
                    // 已下载的不再重复下载
                    if (mediaData != null
                            && !Util.isNullOrNil(mediaData.getPath())) {
                        // A local file together with a download record for this path counts as
                        // downloaded; anything else starts or resumes a download.
                        if (DownLoadService.checkFileExist(mediaData, "",
                                mIsFromKindergarten)&& DownloadDBHelper
                                .getDownloadInfoByURL(mContext,
                                        mediaData.getPath())!=null) {
                            Utilities.showShortToast(mContext,
                                    R.string.downloaded_tip);//已下载完成
                        } else {
                            startDownload();
                        }
                    } else {
                        Log.e("childedu.MediaPlayerActivity", "music is null or music path is null");
                    }
                }
            } else if (v.getId() == R.id.header_fullscreen) {
                reportOperate(10010, 3, 0, 0);
                // Passes the flow, share link, position and source flags so that the full-screen
                // page can report and resume the same way.
                Intent intent = new Intent(mContext.getApplicationContext(),
                        FullScreenMediaPlayerActivity.class);
                intent.putExtra("is_from_media_show", mIsFromMediaShow);
                intent.putExtra("shareurl", Util.nullAsNil(mShareUrl));
                intent.putExtra("key_not_set_display_null",true);
                intent.putExtra("key_is_play_pos", mPosition);
                intent.putExtra("is_from_kindergarten", mIsFromKindergarten);
                intent.putExtra("school_links_type_ids", mParentTypeId);
                intent.putExtra("is_from_learn_resource", mIsFromLearnResource);
                intent.putExtra("is_from_play_history", mIsFromPlayHistory);
                intent.putExtra("is_from_mine_collection", mIsFromMineCollection);

                startActivity(intent);

            } else if (v.getId() == R.id.media_player_more_tv) {
                // The current state is read from the button text itself, either the more text or
                // the collapse text.
                if (mMoreTv.getText().toString()
                        .equals(getResources().getString(R.string.more_1))) {
                    mMediaContentTv.setVisibility(View.VISIBLE);
                    mMoreTv.setText(getResources().getString(
                            R.string.shrink_up_1));
                } else if (mMoreTv.getText().toString()
                        .equals(getResources().getString(R.string.shrink_up_1))) {
                    mMediaContentTv.setVisibility(View.GONE);
                    mMoreTv.setText(getResources().getString(R.string.more_1));
                }
            } else if (v.getId() == R.id.media_player_check_more_tv) {
                // The tag holds the whole related list; the first two are already shown, so the
                // loop appends from index 2.
                mCheckMoreTv.setVisibility(View.GONE);
                List<ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo> relatedInfoList = (List<ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo>) v.getTag();
                for (int i = 2; i < relatedInfoList.size(); i++) {
                    ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo.RelatedStoryInfo item
                            = relatedInfoList.get(i);
                    View relatedStoryView = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_daily_story_detail_related_story
                                    , mRelatedStoryRL, false);
                    ImageView relatedIv = (ImageView) relatedStoryView.findViewById(
                            R.id.item_related_story_avatar_iv);
                    TextView titleTv = (TextView) relatedStoryView.findViewById(
                            R.id.item_related_story_title_tv);
                    TextView sumTv = (TextView) relatedStoryView.findViewById(
                            R.id.item_related_story_sum_tv);
                    TextView durationTv = (TextView) relatedStoryView.findViewById(
                            R.id.item_related_story_duration_tv);
                    if (item.getImage_url() != null) {
                        ImageLoader.getInstance().displayImage(item.getImage_url(),
                                relatedIv,Utilities.getOptions());

                    } else {
                        relatedIv.setImageResource(R.drawable.iv_loading);
                    }
                    titleTv.setText(Util.nullAsNil(item.getTitle()));
                    sumTv.setText(item.getPlay_count() + "");
                    durationTv.setText(StrTime.getTime(item.getSeconds()));
                    relatedStoryView.setTag(item);
                    relatedStoryView.setOnClickListener(mRelatedStoryClickListener);
                    mRelatedStoryRL.addView(relatedStoryView);
                }
            } else if (v.getId() == R.id.media_player_collection_iv) {
                reportOperate(10010, 5, 0, 0);
                if (!Utilities.getLoginStatus(mContext)) {// 未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);

                } else {
                    // The values are captured before the request because mediaData may change
                    // before the callback runs.
                    final int isAudio = mediaData.getIs_audio();
                    final String mediaName = mediaData.getName();
                    final int mediaId = mediaData.getMedia_id();
                    final String imageUrl = mediaData.getThumb_img();

                    // Taps are blocked until end() runs, so a request cannot be sent twice.
                    mCollectionIv.setClickable(false);
                    // Collection type 5 is sent for media-show content and 1 otherwise.
                    int type = 1;
                    if (mIsFromMediaShow) {
                        type = 5;
                    }
                    API.handleCollection(Utilities.getUtypeInSchool(this), type,
                            0
                                    , mediaId + "",
                            mediaName, isAudio, imageUrl, mediaData.getPath(), new CallBack<ResultShare>() {
                                @Override
                                public void prepare(String url, AjaxParams params) {
                                }

                                @Override
                                public void success(ResultShare t) {
                                    // The server toggled the collection, so the local flag is
                                    // flipped to match and written back into the list.
                                    if (mediaData.getIs_favorite() == 0) {
                                        mediaData.setIs_favorite(1);
                                    } else if (mediaData.getIs_favorite() == 1) {
                                        mediaData.setIs_favorite(0);
                                    }
                                    MediaApplication.getInstance(mContext)
                                            .getMusics().set(mPosition, mediaData);
                                    setCollectionTvText();
                                    // The regular flow refreshes the local collection list that
                                    // setFavoriteValue reads. The media-show flow instead drops
                                    // its detail cache, whose is_favor field would be stale.
                                    if (!mIsFromMediaShow) {
                                        int mediaCategory = (isAudio == 1)? 1: 2;
                                        UIUtil.judgeAndGetMediaCollectionList(mContext, 1
                                                , mediaCategory, true);
                                    } else {
                                        ApplicationHolder.getInstance().getACache()
                                                .remove("cache_key_media_data_in_media_show_"
                                                        + mediaData.getMedia_id());
                                    }
                                }

                                @Override
                                public void failure(int retCode, AppException e) {
                                    Log.e("childedu.MediaPlayerActivity", "handle collection failure; retCode = "
                                            + retCode + " " + e.getErrorMessage());
                                    Utilities.showShortToast(mContext, e.getErrorMessage());
                                }

                                @Override
                                public void end() {
                                    mCollectionIv.setClickable(true);
                                }
                            });
                }
            } else if (v.getId() == R.id.media_player_share_iv) {
                reportOperate(10010, 4, 0, 0);
                // Media-show pages must have a share link from their details; the regular flow
                // builds the link from a prefix and the media id.
                String shareUrl = "";
                if (mIsFromMediaShow) {// 如果是从班级展示页面进来的，则使用详情中的分享链接
                    shareUrl = (String) v.getTag();
                    if (Util.isNullOrNil(shareUrl)) {
                        Utilities.showShortToast(mContext, R.string.share_url_is_null);
                        return;
                    }
                }

                Intent intent = new Intent(this, AlertShareActivity.class);
                intent.putExtra("ShareContent", Util.nullAsNil(mediaData.getShort_desc()));
                intent.putExtra("ShareTitle", Util.nullAsNil(mediaData.getName()));
                intent.putExtra("ShareImg", Util.nullAsNil(mediaData.getThumb_img()));
                if (!mIsFromMediaShow) {
                    shareUrl = ConstantCode.SHARE_MEDIA_PREFIX
                            + mediaData.getMedia_id();
                    intent.putExtra("ShareUrl", shareUrl);
                } else {
                    intent.putExtra("ShareUrl", shareUrl);
                }
                // Share type 1 is used for audio and 2 for video.
                int type = 2;
                if (mediaData.isAudio()) {// 音频
                    type = 1;
                } else {// 视频
                    type = 2;
                }
                intent.putExtra("media_type", type);
                startActivity(intent);
            } else if (v.getId() == R.id.header_common_right_btn_iv) {
                reportOperate(10010, 8, 0, 0);
                Intent intent = new Intent(mContext, ScannerActivity.class);
                // Request code 1 identifies the scanner's result when it returns;
                // REQUEST_CODE_SEND_GIFT and 1217 below do the same for the gift and gesture-unlock
                // pages.
                startActivityForResult(intent, 1);
            } else if(v.getId() == R.id.media_play_sleep_mode_rl){
                // Opens the sleep-mode settings; the receiver restarts the timer when they change.
                Intent intent = new Intent(mContext, SleepModeSettingActivity.class);
                mContext.startActivity(intent);
            } else if (v.getId() == R.id.media_show_detail_praise_info_tv) {
                // Lists every upvoter with a total, in a dialog the user can cancel.
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
                customBuilder.setMessage(showUpvoteNameInfo(mUpvoteUserList, true));
                customBuilder.setTitle("");
                customBuilder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                CustomDialog dialog = customBuilder.create();
                dialog.setCancelable(true);
                dialog.show();
            } else if (v.getId() == R.id.media_show_detail_praise_tv) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    // Both lists come from the tags set in updateRelativeUIByMediaData, and they
                    // are changed in place on success.
                    final List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser> upvoteList
                            = (List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser>) v.getTag(R.id.tag_item);
                    final List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo> commentList
                            = (List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo>) v.getTag(R.id.tag_item_1);
                    if (upvoteList == null || commentList == null) return;
                    String praiseaction;
                    // Sends upvote when the user has not praised yet and downvote otherwise, so
                    // the same button toggles.
                    if (!isPraise(upvoteList)) {
                        praiseaction = "upvote";
                    } else {
                        praiseaction = "downvote";
                    }
                    final String praiseType = praiseaction;
                    API.handlePraiseInMediaShow(Utilities.getUtypeInSchool(mContext),
                            Util.isKindergarten(mContext), mediaData.getMedia_id(),
                            praiseaction, new CallBack<ResultBase>() {
                                @Override
                                public void prepare(String url, AjaxParams params) {
                                    showCancelableLoadingProgress();
                                }

                                @Override
                                public void success(ResultBase resultBase) {
                                    Log.v("childedu.MediaPlayerActivity", "handlePraiseInMediaShow success");
                                    Utilities.showLongToast(mContext,
                                            R.string.operation_succeed);
                                    // The local list follows the server: a downvote removes the
                                    // user's entry, and an upvote appends one built from the
                                    // current id and nickname.
                                    if (!praiseType.equals("upvote")) {
                                        for (int i = 0; i < upvoteList.size(); i++) {
                                            ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser upvoteUser
                                                    = upvoteList.get(i);
                                            if (upvoteUser == null) continue;
                                            if ((upvoteUser.getUser_id() + "")
                                                    .equals(mUserId)) {
                                                upvoteList.remove(upvoteUser);
                                                break;
                                            }
                                        }
                                    } else {
                                        ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser upvoteUser
                                                = new ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser();
                                        // mUserId has to be numeric here, because it is parsed as
                                        // an int.
                                        upvoteUser.setUser_id(Integer.valueOf(mUserId));
                                        upvoteUser.setNick_name(mNickname);
                                        upvoteList.add(upvoteUser);
                                    }
                                    updatePraiseAndCommentUIByData(upvoteList, commentList, mIsStretch);
                                    mPraiseTv.setTag(R.id.tag_item, upvoteList);
                                    mSubmitBtn.setTag(R.id.tag_item, upvoteList);
                                    // Drops the cached details so that the next load shows the new
                                    // praise state, and marks the result as RESULT_OK for whoever
                                    // started this page.
                                    ApplicationHolder.getInstance().getACache()
                                            .remove("cache_key_media_data_in_media_show_"
                                                    + mediaData.getMedia_id());
                                    setResult(RESULT_OK);
                                }

                                @Override
                                public void failure(int retCode, AppException e) {
                                    Log.v("childedu.MediaPlayerActivity", "handlePraiseInMediaShow failure");
                                    Utilities.showShortToast(mContext, e.getErrorMessage());
                                }

                                @Override
                                public void end() {
                                    dismissLoadingProgress();
                                }
                            });

                }
            } else if (v.getId() == R.id.media_show_detail_comment_tv) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    // With the box hidden, or after a reply was armed, the box opens empty and
                    // focused with no hint. Otherwise the button closes the box, the keyboard and
                    // the emoji panel.
                    mInputCommentEt.setHint("");
                    if ((mInputCommentLL.getVisibility() == View.GONE) || mIsReplyToSomeone) {
                        mInputCommentLL.setVisibility(View.VISIBLE);
                        mInputCommentEt.setFocusable(true);
                        mInputCommentEt.setFocusableInTouchMode(true);
                        mInputCommentEt.requestFocus();
                        mInputCommentEt.setText("");
                    } else {
                        if (mInputCommentLL.getVisibility() == View.VISIBLE) {
                            mInputCommentLL.setVisibility(View.GONE);
                            hideInputManager();
                            selectEmojiView.setVisibility(View.GONE);
                        }
                    }
                    // Pressing this button always cancels reply mode; only a click on a comment
                    // row sets it again.
                    mIsReplyToSomeone = false;
                }
            } else if (v.getId() == R.id.media_show_detail_input_comment_btn) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    final List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser> upvoteList
                            = (List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.UpvoteUser>) v.getTag(R.id.tag_item);
                    final List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo> commentList
                            = (List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo>) v.getTag(R.id.tag_item_1);
                    if (Util.isNullOrNil(mInputCommentEt.getText().toString().trim())) {
                        Utilities.showShortToast(mContext, R.string.please_input_comment);
                    } else {
                        String commentStr = mInputCommentEt.getText().toString().trim();
                        // Text containing an underscore is refused with a toast.
                        if (commentStr.contains("_")) {
                            Utilities.showShortToast(mContext
                                    , R.string.some_special_chars_tip);
                        } else {
                            // A reply is sent as the reply prefix, the author's name, a colon and
                            // the text, which is the layout updateCommentUIByData detects.
                            if (mIsReplyToSomeone) {
                                commentStr = "回复" + Util.nullAsNil(mReplyName)
                                        + ":" + commentStr;
                            }
                            final String commmentStr = commentStr;
                            API.submitCommentInMediaShow(Utilities.getUtypeInSchool(mContext),
                                    mediaData.getMedia_id(), commentStr, new CallBack<ResultBase>() {
                                        @Override
                                        public void prepare(String url, AjaxParams params) {
                                            showCancelableLoadingProgress();
                                        }

                                        @Override
                                        public void success(ResultBase resultBase) {
                                            Log.v("childedu.MediaPlayerActivity", "submitCommentInMediaShow successs");
                                            Utilities.showShortToast(mContext, R.string.operation_succeed);
                                            // Appends the new comment locally instead of reloading
                                            // the details.
                                            ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo commentInfo
                                                    = new ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo();
                                            commentInfo.setNick_name(mNickname);
                                            commentInfo.setContent(commmentStr);
                                            commentInfo.setUser_id(Integer.valueOf(mUserId));
                                            commentInfo.setMsg_id(mediaData.getMedia_id());
                                            // The display code adds the time-zone offset to
                                            // add_time, so subtracting it here makes the new
                                            // comment display the current time.
                                            commentInfo.setAdd_time(System.currentTimeMillis() / 1000
                                                    - Utilities.getTimeZoneOffset());
                                            commentList.add(commentInfo);
                                            mCommentCount++;
                                            updatePraiseAndCommentUIByData(upvoteList, commentList, mIsStretch);
                                            mSubmitBtn.setTag(R.id.tag_item_1, commentList);
                                            mInputCommentLL.setVisibility(View.GONE);
                                            selectEmojiView.setVisibility(View.GONE);
                                            mInputCommentEt.setText("");
                                            // Hides the keyboard and drops the cached details so
                                            // that the next load includes the new comment.
                                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                            ApplicationHolder.getInstance().getACache()
                                                    .remove("cache_key_media_data_in_media_show_"
                                                            + mediaData.getMedia_id());
                                            setResult(RESULT_OK);
                                        }

                                        @Override
                                        public void failure(int retCode, AppException e) {
                                            Log.e("childedu.MediaPlayerActivity", "submitCommentInMediaShow failure, code " + e.getCode() +
                                                    "; errormsg = " + e.getErrorMessage());
                                            Utilities.showShortToast(mContext, e.getErrorMessage());
                                        }

                                        @Override
                                        public void end() {
                                            dismissLoadingProgress();
                                        }
                                    });
                        }
                    }
                }
            } else if (v.getId() == R.id.media_show_detail_tip_tv) {
                final List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo> commentList
                        = (List<ResultMediaInfoSingleInMediaShow.MediaShowDetail.CommentInfo>) v.getTag();
                if (commentList == null) return;
                // Toggles between the first four comments and the full list, rendering from the
                // list kept on the tip's tag.
                mIsStretch = !mIsStretch;
                updateCommentUIByData(commentList, mIsStretch);
            } else if (v.getId() == R.id.media_show_detail_delete_tv) {
                showDeleteDialog();
            } else if (v.getId() == R.id.media_player_header_jump_ad_tv) {
                //跳转开通VIP页面
                Intent intent = new Intent(mContext, VipMemberActivity.class);
                intent.putExtra("item", ConstantInfo.getInstance().getmVipInfo());
                mContext.startActivity(intent);
            } else if (v.getId() == R.id.media_player_header_mute_cb) {
                // The checkbox state after the tap decides the volume: checked unmutes the music
                // stream and unchecked mutes it.
                if(mHeaderADMuteCb.isChecked()) {
                    openVolume();
                    Utilities.showShortToast(mContext, "声音已打开");
                } else {
                    closeVolume();
                    Utilities.showShortToast(mContext, "声音已关闭");
                }
            } else if (v.getId() == R.id.media_play_book_link_tv) {
                String linkUrl = (String) v.getTag();
                if (!Util.isNullOrNil(linkUrl)) {
                    UIUtil.openWebView(mContext, "", linkUrl);
                }
            } else if (v.getId() == R.id.media_show_detail_face_iv) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    // The helper and its listener are created on first use and bound to the
                    // media-show comment field.
                    if (mOnFaceOperateListener == null) {
                        mOnFaceOperateListener =
                                new SelectFaceHelper.OnFaceOperateListenerImpl(mInputCommentEt);
                    }
                    if (mFaceHelper == null) {
                        mFaceHelper = new SelectFaceHelper(this, selectEmojiView, MsgFaceUtils.MODE_BRIEF_FACE);
                        mFaceHelper.setFaceOpreateListener(mOnFaceOperateListener);
                    }
                    // The emoji panel toggles. Opening it hides the keyboard, and after 150 ms the
                    // page scrolls down so the panel is visible.
                    if (selectEmojiView.getVisibility() == View.VISIBLE) {
                        selectEmojiView.setVisibility(View.GONE);
                    } else {
                        selectEmojiView.setVisibility(View.VISIBLE);
                        hideInputManager();
                        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mRootScrollView != null && !MediaPlayerActivity.this.isFinishing()) {
                                    mRootScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                                // Clearing stack-from-bottom before setting it again makes the
                                // list apply the setting anew and jump to its end.
                                if (mListView.getRefreshableView().isStackFromBottom()) {
                                    mListView.getRefreshableView().setStackFromBottom(false);
                                }
                                mListView.getRefreshableView().setStackFromBottom(true);//使listview定位到底部
                            }
                        }, 150);

                    }
                }
            } else if (v.getId() == R.id.media_show_detail_send_gift_tv) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(mContext, SendGiftActivity.class);
                    intent.putExtra("msg_id", mediaData.getMedia_id());
                    startActivityForResult(intent, REQUEST_CODE_SEND_GIFT);
                }
            } else if (v.getId() == R.id.media_player_footerview_comment_btn) {//评论
                // Posts a footer comment. On success it clears the field, reloads comments
                // bypassing the cache, hides the keyboard and the emoji panel, and scrolls the
                // list to its end after 500 ms.
                if(mRecommendCommentEt != null) {
                    String commentStr = mRecommendCommentEt.getText().toString().trim();
                    if (Util.isNullOrNil(commentStr)) {
                        Utilities.showShortToast(mContext, R.string.please_input_comment);
                    } else {
                        API.commentInRecommendMedia(Utilities.getUtypeInSchool(mContext),
                                mediaData.getMedia_id(), commentStr, new CallBack<ResultBase>() {
                                    @Override
                                    public void prepare(String url, AjaxParams params) {
                                        showCancelableLoadingProgress();
                                    }

                                    @Override
                                    public void success(ResultBase resultBase) {
                                        Log.v("childedu.MediaPlayerActivity", "commentInRecommendMedia success");
                                        Utilities.showShortToast(mContext, R.string.operation_succeed);
                                        mRecommendCommentEt.setText("");
                                        getRecommendMediaCommentData(true);
                                        hideInputManager();
                                        mFooterviewEmojiView.setVisibility(View.GONE);
                                        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mListView.getRefreshableView().isStackFromBottom()) {
                                                    mListView.getRefreshableView().setStackFromBottom(false);
                                                }
                                                mListView.getRefreshableView().setStackFromBottom(true);//使listview定位到底部
                                            }
                                        }, 500);
                                    }

                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        Log.v("childedu.MediaPlayerActivity", "commentInRecommendMedia failure, code = " + e.getCode() +
                                                "; errormsg = " + e.getErrorMessage());
                                        Utilities.showShortToast(mContext, e.getErrorMessage());
                                    }

                                    @Override
                                    public void end() {
                                        dismissLoadingProgress();
                                    }
                                });
                    }
                }
            } else if (v.getId() == R.id.media_player_footerview_face_iv) {
                if (!Utilities.getLoginStatus(mContext)) {//未登录
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", mediaData.isAudio());
                    sendBroadcast(intent);
                } else {
                    // The footer's own emoji helper is bound to the footer comment field, separate
                    // from the media-show one.
                    if (mFooterviewOnFaceOperateListener == null) {
                        mFooterviewOnFaceOperateListener =
                                new SelectFaceHelper.OnFaceOperateListenerImpl(mRecommendCommentEt);
                    }
                    if (mFooterviewFaceHelper == null) {
                        mFooterviewFaceHelper = new SelectFaceHelper(this, mFooterviewEmojiView, MsgFaceUtils.MODE_BRIEF_FACE);
                        mFooterviewFaceHelper.setFaceOpreateListener(mFooterviewOnFaceOperateListener);
                    }
                    if (mFooterviewEmojiView.getVisibility() == View.VISIBLE) {
                        mFooterviewEmojiView.setVisibility(View.GONE);
                    } else {
                        mFooterviewEmojiView.setVisibility(View.VISIBLE);
                        hideInputManager();
                        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mRootScrollView != null && !MediaPlayerActivity.this.isFinishing()) {
                                    mRootScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                                if (mListView.getRefreshableView().isStackFromBottom()) {
                                    mListView.getRefreshableView().setStackFromBottom(false);
                                }
                                mListView.getRefreshableView().setStackFromBottom(true);//使listview定位到底部
                            }
                        }, 150);

                    }
                }
            } else if (v.getId() == R.id.media_player_footerview_comment_et) {
                // On Android 7.0 and later, the soft keyboard is shown for the footer field 500 ms
                // after a tap.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            final InputMethodManager imm = (InputMethodManager) MediaPlayerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mRecommendCommentEt, 2);
                            imm.toggleSoftInput(1, 1);
                        }
                    }
                }, 500);
            } else if (v.getId() == R.id.media_player_adv43_iv
                    || v.getId() == R.id.media_player_adv44_iv
                    || v.getId() == R.id.media_player_adv45_1_iv
                    || v.getId() == R.id.media_player_adv45_2_iv
                    || v.getId() == R.id.media_player_adv45_3_iv
                    || v.getId() == R.id.media_player_adv45_4_iv) {
                // Each ad view's tag holds the link that updateImageAdvUIByData stored.
                String adLinkUrl = (String) v.getTag();
                UIUtil.openWebView(mContext, adLinkUrl);
            } else if (v.getId() == R.id.btn_forbid_play) {//禁止观看
                // The dialog title depends on the current state: lifting the ban or setting it.
                String content = "";
                if (currentVideoIsForbidPlay) {//取消禁止
                    content = "解除禁止观看此视频";
                } else {//确实要禁止
                    content = "禁止观看此视频";
                }

                //判断是否设置了手势密码
                boolean hasGuesturePwd
                        = Utilities.getBooleanFromAccountSharedPreferences(this,
                        "preferences_privacy_gesture");
                // Lifting a ban when a gesture password is set first goes through the unlock page,
                // whose result arrives under request code 1217. Setting a ban, or lifting one
                // without a password, only asks for confirmation.
                if (currentVideoIsForbidPlay && hasGuesturePwd) {
                    Intent intent = new Intent(this, UnlockGesturePwdActivity.class);
                    intent.putExtra("is_from_video_play_activity", true);
                    startActivityForResult(intent, 1217);
                } else {
                    showForbidOrCanPlayDialog(content, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (forbidOrCanPlayDialog != null) {
                                forbidOrCanPlayDialog.dismiss();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (forbidOrCanPlayDialog != null) {
                                forbidOrCanPlayDialog.dismiss();
                            }
                            //调接口进行相应的操作
                            addVideoDislikeData(mediaData, !currentVideoIsForbidPlay);
                        }
                    });
                }
            } else if (v.getId() == R.id.btn_can_play) {//解除禁止观看

            }
        }
    }

    private void showForbidOrCanPlayDialog(String title, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        // The dialog is built once and reused. Later calls only change the title and replace both
        // button listeners, and the root is sized to the screen width minus 26 dp.
        if (forbidOrCanPlayDialog == null) {
            forbidOrCanPlayDialog = new Dialog(this, R.style.Dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.media_forbid_play_dialog_view, null);
            forbidOrCanPlayDialog.addContentView(view, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            dialogTitleTv = (TextView)forbidOrCanPlayDialog.findViewById(R.id.title_tv);
            dialogCancelIv = (ImageView)forbidOrCanPlayDialog.findViewById(R.id.cancel_iv);
            dialogConfirmIv = (ImageView)forbidOrCanPlayDialog.findViewById(R.id.confirm_iv);
            dialogRootLl = (LinearLayout)forbidOrCanPlayDialog.findViewById(R.id.root_ll);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogRootLl.getLayoutParams();
            // For example, a 1080 px screen at density 3 gives 1080 - 78 = 1002 px.
            params.width = com.brilemex.child.sdk.Util.screenWidth(this) - com.brilemex.child.sdk.Util.dp2px(this, 26.0F);
            dialogRootLl.setLayoutParams(params);

        }
        if (dialogTitleTv != null) {
            dialogTitleTv.setText(title);
        }
        if (dialogCancelIv != null) {
            dialogCancelIv.setOnClickListener(cancelListener);
        }
        if (dialogConfirmIv != null) {
            dialogConfirmIv.setOnClickListener(confirmListener);
        }

        forbidOrCanPlayDialog.show();
    }

    private void addVideoDislikeData(ResultSchoolMediaInfo.Data mediaData, final boolean isAddDislike) {
        // Sends the ban or unban on a worker thread. Only a state of 1 in the response changes the
        // icon and currentVideoIsForbidPlay, and the server's message is shown as a toast.
        if (mediaData != null) {
            final int msgId = mediaData.getMedia_id();
            MyHandlerThread.postToWorker(new Runnable() {
                @Override
                public void run() {
                    API.addVideoPlayDislikeData(msgId, isAddDislike, new CallBack<ResultVideoDislikeInfo>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {
                        }

                        @Override
                        public void success(ResultVideoDislikeInfo resultBase) {
                            Log.i("mdzz","addVideoDislikeData success");
                            if (resultBase.getData().getState() == 1) {

                                Utilities.showShortToast(MediaPlayerActivity.this,resultBase.getData().getMsg());
                                if (isAddDislike) {
                                    forBidPlayIbt.setImageResource(R.drawable.ic_forbit_play_1);
                                    currentVideoIsForbidPlay = true;
                                }else {
                                    forBidPlayIbt.setImageResource(R.drawable.ic_forbit_play_2);
                                    currentVideoIsForbidPlay = false;
                                }
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.i("mdzz","addVideoDislikeData failure:"+e.getErrorMessage());

                        }

                        @Override
                        public void end() {
                        }

                    });
                }
            });

        }
    }

    public void hideInputManager() {
        InputMethodManager imm =
                (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // Uses the comment field's window token, which belongs to this activity's window, so the
        // keyboard is hidden whichever field opened it.
        imm.hideSoftInputFromWindow(mInputCommentEt.getWindowToken(), 0);
    }

    private void showDeleteDialog() {
        // Deletes the media show after a confirmation that a tap outside cannot dismiss. On
        // success it waits 500 ms, stops audio playback, broadcasts that the show list changed and
        // closes the page.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
        builder.setTitle("");
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                API.deleteMediaShow(Utilities.getUtypeInSchool(mContext), mediaData.getMedia_id(),
                        new CallBack<ResultBase>() {

                            @Override
                            public void prepare(String url, AjaxParams params) {
                                showCancelableLoadingProgress();
                            }

                            @Override
                            public void success(ResultBase resultBase) {
                                Utilities.showShortToast(mContext, R.string.delete_success);
                                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only audio is stopped here; video is stopped by
                                        // onDestroy when the page closes.
                                        if (mediaData != null && mediaData.isAudio()) {
                                            if (mMusicListener != null) {
                                                try {
                                                    mMusicListener.stop();
                                                    Log.d("childedu.MediaPlayerActivity", "showDeleteDialog mMusicListener.stop() done");
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                    Log.e("childedu.MediaPlayerActivity", "showDeleteDialog mMusicListener.stop() fail, %s", e.getMessage());
                                                }
                                            } else {
                                                Intent it = new Intent("childedu.action.STOP");
                                                it.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                                                MediaPlayerActivity.this.sendBroadcast(it);
                                            }
                                        }
                                        Intent intent = new Intent("childedu.action.ACION_UPDATE_MEDIA_SHOW");
                                        intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                                        MediaPlayerActivity.this.sendBroadcast(intent);
                                        MediaPlayerActivity.this.finish();
                                    }
                                }, 500);

                            }

                            @Override
                            public void failure(int retCode, AppException e) {
                                Log.e("childedu.MediaPlayerActivity", "deleteMediaShow failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                                Utilities.showShortToast(mContext, e.getErrorMessage());
                            }

                            @Override
                            public void end() {
                                dismissLoadingProgress();
                            }
                        });
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        CustomDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void reportOperate(int functionType, int op, int timeCost, int type) {
        // Adds the operation to the app's report map, then asks the app to report to the server
        // with the given time cost.
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, op, type);
        ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        Log.i("childedu.MediaPlayerActivity", "surfaceCreated");
        // Attaches the shared player to the new surface only for video, so audio never gets a
        // display.
        if (MediaApplication.getInstance(mContext).getPlayer() != null && mediaData != null
                && !mediaData.isAudio()) {
            try {
                MediaApplication.getInstance(mContext).getPlayer().setDisplay(mSurfaceHolder);
                MediaApplication.getInstance(mContext).getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        Log.i("childedu.MediaPlayerActivity", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.i("childedu.MediaPlayerActivity", "surfaceDestroyed");
        // Detaches the player before the surface goes away, so a video does not keep drawing into
        // a released surface.
        if (MediaApplication.getInstance(mContext).getPlayer() != null && mediaData != null
                && !mediaData.isAudio()) {
            try {
                MediaApplication.getInstance(mContext).getPlayer().setDisplay(null);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.v("childedu.MediaPlayerActivity", "mediaPlayer setDisplay(null) error");
            }
        }
    }

    private void setCollectionTvText() {
        // Only 0 and 1 change the icon; other values leave it as it is.
        if (mediaData.getIs_favorite() == 0) {
            mCollectionIv.setImageResource(R.drawable.media_no_collection);
        } else if (mediaData.getIs_favorite() == 1) {
            mCollectionIv.setImageResource(R.drawable.media_collection);
        }
    }

    public void showDownloadQueryDialog() {
        // Redownloading deletes the local file first and then starts the download, which deletes
        // it again before looking up the record.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage("该文件已下载好，可在主页“我的/我的下载”中查看。是否重新下载？");
        builder.setTitle("");
        builder.setPositiveButton(R.string.redownload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DownLoadService.deleteMediaFile(mediaData,
                        "", mIsFromKindergarten);
                startDownload();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

    }

    private void startDownload() {
        // Deletes any partial or finished local file. It then creates a new record for an unknown
        // URL, restarts a waiting or paused one, and only reports a download already in progress.
        final String url = mediaData.getPath();
        if (!Util.isNullOrNil(url)) {
            DownLoadService.deleteMediaFile(mediaData,
                    "", mIsFromKindergarten);
            DownloadTask task = DownloadDBHelper.getDownloadInfoByURL(mContext, url);
            if (task == null) {
                task = insertDataIntoDownload();
                // A record id of -1 means the database insert did not succeed, so nothing is
                // queued.
                if (task != null && task.getId() != -1) {
                    initDownloadTask(task);
                    Utilities.showLongToast(mContext, "加入下载队列中，请在“我/我的下载/下载中”查看");
                }
            } else {
                // states: 2 downloading, 1 waiting, 4 paused
                if (task.getDownloadState() == 2) {
                    Utilities.showShortToast(mContext, R.string.under_download);
                } else if (task.getDownloadState() == 1) {
                    task.setDownloadState(1);
                    initDownloadTask(task);
                    Utilities.showShortToast(mContext, R.string.start_download);
                } else if (task.getDownloadState() == 4) {
                    task.setDownloadState(1);
                    initDownloadTask(task);
                    Utilities.showShortToast(mContext, R.string.start_download);
                }
            }
        }
    }

    private void initDownloadTask(final DownloadTask task) {
        // Queues the task with the download manager and starts it at once.
        if (task != null) {
            DownloadManager.getInstance(mContext).addTask(task);
            DownloadManager.getInstance(mContext).startDownload(task);
        }
    }

    private DownloadTask insertDataIntoDownload() {
        // Regular audio is stored in the audio folder with type 1, regular video in the video
        // folder with type 2, and media-show content in its own folder with type 4. A different
        // media-show value keeps the audio folder and type 1.
        DownloadTask downloadTask = null;
        if (mediaData != null) {
            try {
                String dir = Utils.DOWNLOAD_AUDIO_DIR;
                int fileType = 1;
                if (mediaData.getIs_from_media_show() == 0) {
                    if (mediaData.isAudio()) {
                        dir = Utils.DOWNLOAD_AUDIO_DIR;
                    } else {
                        dir = Utils.DOWNLOAD_VIDEO_DIR;
                    }
                    fileType = mediaData.isAudio() ? 1 : 2;

                } else if (mediaData.getIs_from_media_show() == 1) {
                    dir = Utils.DOWNLOAD_MEDIA_SHOW_DIR;
                    fileType = 4;

                }

                downloadTask = new DownloadTask();
                downloadTask.setDownloadUrl(Util.nullAsNil(mediaData.getPath()));
                downloadTask.setDownloadState(1);
                downloadTask.setShowName(Util.nullAsNil(mediaData.getName()));
                downloadTask.setFileDir(dir);

                // Both the temp name and the final name come from the MD5 of the path, so the same
                // path always maps to the same files. The final name starts with a dot, which
                // hides the file on Unix-like file systems.
                downloadTask.setTempName(MD5.getMD5(Util.nullAsNil(mediaData.getPath())) + Utils.tempFileSuffix);
                downloadTask.setFileType(fileType);

                downloadTask.setMediaId(mediaData.getMedia_id());
                downloadTask.setThumbImg(Util.nullAsNil(mediaData.getThumb_img()));

                downloadTask.setFileName("." + MD5.getMD5(Util.nullAsNil(mediaData.getPath())));
                downloadTask.setIsFromMediaShow(mediaData.getIs_from_media_show());

                // The record id is stored on the task; startDownload checks it for -1.
                int id = DownloadDBHelper.addDownloadInfo(mContext, downloadTask);
                downloadTask.setId(id);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }

        return downloadTask;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A collection entry with is_from_collection reloads the page for that position with a
        // jump. Any other intent only redraws the labels, the related data and the media-show
        // block from the serialized extras, without a network load.
        super.onNewIntent(intent);
        if (null != intent) {
            if (intent.getBooleanExtra("is_from_collection", false)) {
                mPosition = intent.getIntExtra("key_is_play_pos", 0);
                // The new position must be within the shared list; mediaData is dereferenced
                // further on in this branch.
                mediaData = MediaApplication.getInstance(mContext).getMedia(mPosition);
                mIsFromMediaShow = intent.getBooleanExtra("is_from_media_show", false);

                if (mediaData != null) {
                    setCollectionTvText();
                    if (mediaData.isAudio()) {
                        if (MediaApplication.getInstance(mContext).getPlayer() != null) {
                            try {
                                MediaApplication.getInstance(mContext).getPlayer().setDisplay(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.w("childedu.MediaPlayerActivity", "ex in mediaPlayer.setDisplay, %s", e.getMessage());
                            }
                        }
                    } else {
                        showThumbnail(mediaData.getThumb_img());
                        mSurface.setVisibility(View.VISIBLE);
                    }
                }
                // Marked as playing before the load, because the jump that follows starts
                // playback.
                mIsPlaying = true;
                if (!mIsFromMediaShow) {
                    getMediaDataInfo(FLAG_JUMP, false);
                } else {
                    getMediaInfoFromMediaShow(FLAG_JUMP, false);
                    getGiftData(false);
                }
            } else {
                ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo item = (ResultSchoolMediaInfoSingle.ResultMediaAndRelatedInfo) intent.getSerializableExtra("item");
                updatePlayUIByMediaData(item);
                // The entry at the new position replaces mediaData after the labels were drawn
                // from the passed item.
                mPosition = intent.getIntExtra("key_is_play_pos", 0);
                mediaData = MediaApplication.getInstance(mContext).getMedia(mPosition);
                setCollectionTvText();

                ResultMediaInfoSingleInMediaShow.MediaShowDetail data = (ResultMediaInfoSingleInMediaShow.MediaShowDetail) intent.getSerializableExtra("item_1");
                if (data != null) {
                    updateRelativeUIByMediaData(data);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the scanner, 1217 the gesture unlock and REQUEST_CODE_SEND_GIFT the
        // gift page.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    final String qr = data.getStringExtra("scan_result");
                    Uri uri = Uri.parse(qr);
                    // http and https results open as pages. Other results must carry a qr query
                    // parameter, which is uploaded together with this media.
                    if (!Util.isNullOrNil(qr) && (qr.startsWith("http://") || qr.startsWith("https://"))) {
                        AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(this,qr);
                    } else {
                        final String uid = uri.getQueryParameter("qr");
                        if (!Util.isNullOrNil(uid)) {
                            if (mediaData != null) {
                                int type = 1;
                                if (!mIsFromMediaShow) {
                                    // Upload type 1 is used for regular audio, 2 for regular video
                                    // and 4 for media-show content.
                                    type = mediaData.isAudio() ? 1 : 2;
                                } else {
                                    type = 4;
                                }

                                API.uploadScanResult(1, type, mediaData.getMedia_id(), "", uid, new CallBack<ResultBase>() {

                                    @Override
                                    public void prepare(String url, AjaxParams params) {
                                    }

                                    @Override
                                    public void success(ResultBase t) {
                                        Log.e("childedu.MediaPlayerActivity", "uploadScanResult success %s", uid);
                                        Utilities.showLongToast(MediaPlayerActivity.this, R.string.scanner_success);
                                    }

                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        Log.e("childedu.MediaPlayerActivity", "uploadScanResult failure");
                                        Utilities.showLongToast(mContext, e.getErrorMessage());
                                    }

                                    @Override
                                    public void end() {
                                    }
                                });
                            } else {
                                Utilities.showLongToast(this, R.string.scanner_wrong_qrcode);
                            }
                        } else {
                            Utilities.showLongToast(this, R.string.scanner_media_data_error);
                        }
                    }
                }
                break;
            case 1217:
                // Any result other than 1 from the unlock page goes on to confirm lifting the ban.
                if (resultCode != 1) {
                    showForbidOrCanPlayDialog("解除禁止观看此视频", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (forbidOrCanPlayDialog != null) {
                                forbidOrCanPlayDialog.dismiss();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (forbidOrCanPlayDialog != null) {
                                forbidOrCanPlayDialog.dismiss();
                            }
                            addVideoDislikeData(mediaData, !currentVideoIsForbidPlay);
                        }
                    });
                }
                break;
            case REQUEST_CODE_SEND_GIFT:
                // A gift that was sent reloads the list with the cache bypassed.
                if (resultCode == Activity.RESULT_OK) {
                    getGiftData(true);
                }
                break;
        }
    }

	/**
	 * Polls the shared player every 100 ms until the page finishes or onStop clears
	 * isProgressRunning. Each pass updates the ad header, the time texts and the seek bar, and
	 * toggles the loading spinner depending on whether the position advanced.
	 */
	class ProgeressThread extends Thread{

		@Override
		public void run() {

			while(!isFinishing() && isProgressRunning) {
				try {
				// The ad header shows only while an ad is marked as playing and the play mode is
				// not play-once; otherwise it is hidden on every pass.
				if(mIsPlayingAD) {
					MyHandlerThread.postToMainThread(new Runnable() {
						@Override
						public void run() {
							if(mPlayMode != Constant.PLAY_MODE_PLAY_ONCE) {
								mHeaderADRL.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					MyHandlerThread.postToMainThread(new Runnable() {
						@Override
						public void run() {
							mHeaderADRL.setVisibility(View.GONE);
						}
					});
				}
					
				if(MediaApplication.getInstance(mContext).getPlayer() != null) {
				if(MediaApplication.getInstance(mContext).isPlayerPlaying()){
                    Log.i("childedu.MediaPlayerActivity", "isPlaying, update play progress %s", currentIndex);

					// The duration is read in seconds and the position in milliseconds. The ad
					// countdown is their difference in seconds: a 15 s ad at 6000 ms shows 9.
					final int thisDuration;
					int	lastPosition = currentIndex;
					thisDuration = MediaApplication.getInstance(mContext).getPlayer().getDuration() / 1000;

					currentIndex = MediaApplication.getInstance(mContext).getPlayer().getCurrentPosition();
					MyHandlerThread.postToMainThread(new Runnable() {
						
						@Override
						public void run() {
							mDulationTv.setText(StrTime.getTime(MediaApplication.getInstance(mContext).getPlayer().getDuration()));
							if(thisDuration - currentIndex/1000 >= 0) {	
								mHeaderADSecTv.setText((thisDuration - currentIndex / 1000) + "");
							} else {
								mHeaderADRL.setVisibility(View.GONE);
							}
						}
					});
					
					// A position that moved since the last pass means playback is flowing, so the
					// spinner clears; a position that did not move shows the spinner again.
					if(currentIndex > lastPosition) {
						MyHandlerThread.postToMainThread(new Runnable() {
							
							@Override
							public void run() {
								clearLoading();
								mPlayIb.setEnabled(true);
							}
						});
						
					} else {
						MyHandlerThread.postToMainThread(new Runnable() {
							
							@Override
							public void run() {
								startLoading(true);
							}
						});
						
					}

						// The seek bar and the elapsed text are redrawn on the main thread through
						// message 20.
						mSeekBarUpdateHandler.sendEmptyMessage(20);
					}
					else {
						// 未在播放但曾经播放过：更新进度并显示播放按钮
						if(!MusicPlayerService.mHasNeverPlay) {
							// Negative positions are clamped to 0 before drawing.
							currentIndex = MediaApplication.getInstance(mContext).getPlayer().getCurrentPosition();
							if (currentIndex < 0)
								currentIndex = 0;
							mIsPlaying = false;
							mSeekBarUpdateHandler.sendEmptyMessage(20);

							MyHandlerThread.postToMainThread(new Runnable() {

								@Override
								public void run() {
									mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
								}
							});
						}
				}
				}
				
				
				// Starts the disc rotation again whenever the thumbnail is visible, has no
				// animation and the player is playing.
				if(mThumbIv.isShown() && mThumbIv.getAnimation() == null && MediaApplication.getInstance(mContext).isPlayerPlaying()) {
					MyHandlerThread.postToMainThread(new Runnable() {
						
						@Override
						public void run() {
							startThumbIvAnimation();
						}
					});	
				}
				
				// The 100 ms sleep sets the polling rate; an interrupt only cuts one sleep short.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
				}
			}
			// The thread was created without a Runnable, so the base run does nothing.
			super.run();
		}
		
	}

    /**
     * Replays the navigation that staged mTempPosition, after an unlock or a purchase change.
     * Previous and next clicks honour random mode with a jump and reset the audio play count; auto
     * next always steps forward; random next always jumps.
     */
    private void doMediaOperation(boolean forceRefresh) {
        if (mClickOrAutoType == 1) {
            updateUnlockData();
            if (mPlayMode != Constant.PLAY_MODE_RANDOM_NEXT) {
                if (!mIsFromMediaShow) {
                    getMediaDataInfo(FLAG_PREVIOUS, forceRefresh);
                } else {
                    getMediaInfoFromMediaShow(FLAG_PREVIOUS, forceRefresh);
                    getGiftData(forceRefresh);
                }
            } else {
                if (!mIsFromMediaShow) {
                    getMediaDataInfo(FLAG_JUMP, forceRefresh);
                } else {
                    getMediaInfoFromMediaShow(FLAG_JUMP, forceRefresh);
                    getGiftData(forceRefresh);
                }
            }

            MediaApplication.mAudioPlayAmount = 0;
            startTimerOrSetAmountText();
        } else if (mClickOrAutoType == 2) {
            updateUnlockData();
            if (mPlayMode != Constant.PLAY_MODE_RANDOM_NEXT) {
                if (!mIsFromMediaShow) {
                    getMediaDataInfo(FLAG_NEXT, forceRefresh);
                } else {
                    getMediaInfoFromMediaShow(FLAG_NEXT, forceRefresh);
                    getGiftData(forceRefresh);
                }
            } else {
                if (!mIsFromMediaShow) {
                    getMediaDataInfo(FLAG_JUMP, forceRefresh);
                } else {
                    getMediaInfoFromMediaShow(FLAG_JUMP, forceRefresh);
                    getGiftData(forceRefresh);
                }
            }

            MediaApplication.mAudioPlayAmount = 0;
            startTimerOrSetAmountText();
        } else if (mClickOrAutoType == 3) {
            // Auto next is replayed as a plain next, regardless of the play mode.
            updateUnlockData();
            if (!mIsFromMediaShow) {
                getMediaDataInfo(FLAG_NEXT, forceRefresh);
            } else {
                getMediaInfoFromMediaShow(FLAG_NEXT, forceRefresh);
                getGiftData(forceRefresh);
            }
        } else if (mClickOrAutoType == 4){
            updateUnlockData();
            if (!mIsFromMediaShow) {
                getMediaDataInfo(FLAG_JUMP, forceRefresh);
            } else {
                getMediaInfoFromMediaShow(FLAG_JUMP, forceRefresh);
                getGiftData(forceRefresh);
            }
        }
    }

	/**
	 * Commits the staged entry, clears its lock flag, writes it back into the list and hands the
	 * list and position to the application.
	 */
	private void updateUnlockData() {
		mPosition = mTempPosition;
		mediaData = mTempMediaData;
		mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
		mediaData.setLocked(0);

		ArrayList<ResultSchoolMediaInfo.Data> list =
				MediaApplication.getInstance(mContext).getMusics();
		list.set(mPosition, mediaData);
		// Gives the application the same list with the new position.
		MediaApplication.getInstance(mContext).setMediaListAndPlayPos(list, mPosition);
	}

	private String getUid() {
		String uid = "";
		try {
			RegInfo reg = Utilities
					.getMemberInfoFromSharedPreferences(ApplicationHolder
							.getInstance().getContext());
			// Any failure, such as missing member info, returns an empty string, which never
			// equals a numeric user id.
			uid = reg.uid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}

    /**
     * closeVolume and openVolume mute and unmute the music stream as a whole, not only this page's
     * player.
     */
    private void closeVolume(){
    	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    private void openVolume(){
    	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

	/**
	 * Loops forever: it sleeps mSleeptime minutes and then asks exitHandler to exit the app. For
	 * example, 30 minutes is 1800000 ms; an interrupt only skips to the next sleep.
	 */
	public static class MyThread implements Runnable {

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(mSleeptime * 60000);
					android.os.Message message = new android.os.Message();
					message.what = 1;
					exitHandler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * END_LOAD always stops the spinner and enables play. Without is_media_error the page switches
	 * to playing and hides the overlay container; with an error it shows the play icon, clears
	 * buffering and shows the container.
	 */
	private class LoadingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("childedu.action.END_LOAD")) {
				clearLoading();
				mPlayIb.setEnabled(true);
				if(!intent.getBooleanExtra("is_media_error", false)) {

					mIsPlaying = true;
					mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
					if(!mediaData.isAudio()) {
						mThumbIv.setVisibility(View.GONE);
					}else {
						// 显示音乐图标
						mThumbIv.setVisibility(View.VISIBLE);
					}
					mOtherContainerVg.setVisibility(View.GONE);
					
				} else {
					mIsPlaying = false;
					mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
					mSeekBar.setSecondaryProgress(0);
					mOtherContainerVg.setVisibility(View.VISIBLE);
				}
			}

		}

	}

    /**
     * Applies the service's state broadcasts to the page. They cover track updates, download
     * results, auto and random next, play limits, pause and resume, buffering, the home key, new
     * plays, init and stop, relayed previous and next taps, and the ad state.
     */
    private class MusicInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("childedu.action.UPDATE")) {
                // The service's view replaces the page's position and entry; a totalms of 0 falls
                // back to the default duration.
                mPosition = intent.getIntExtra("position", 0);
                mediaData = (ResultSchoolMediaInfo.Data) intent
                        .getSerializableExtra("music");
                duration = intent.getIntExtra("totalms", 288888);

                if (duration == 0) {
                    duration = 288888;
                }

                try {
                    // The play icon and mIsPlaying follow whether the player is playing right now.
                    if (MediaApplication.getInstance(mContext)
                            .isPlayerPlaying()) {
                        mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
                        if (!mediaData.isAudio()) {
                            clearThumbIvAnimation();
                            mThumbIv.setVisibility(View.GONE);
                        }
                        mIsPlaying = true;
                    } else {
                        mIsPlaying = false;
                        mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals(
                    "childedu.action.ACTION_DOWNLOAD_FINISH")) {
                // The success toast is shown for any finished file. The icon only changes to
                // downloaded when the task matches this media's id and flow; a missing file resets
                // the icon.
                DownloadTask task = (DownloadTask) intent
                        .getSerializableExtra("item");
                if (task != null) {
                    boolean isDownloaded = DownLoadService.checkFileExist(task);
                    if (isDownloaded) {
                        Utilities
                                .showShortToast(
                                        mContext,
                                        "文件“"
                                                + Util.nullAsNil(task
                                                .getShowName())
                                                + "”下载完毕，可以在主页“我/我的下载”查看");

                        if (task.getMediaId() == mediaData.getMedia_id()
                                && task.getIsFromMediaShow() == mediaData
                                .getIs_from_media_show()) {
                            mDownloadIv.setClickable(true);
                            mDownloadIv
                                    .setImageResource(R.drawable.media_downloaded);
                            mDownloadIb.clearAnimation();
                            mDownloadIb.setVisibility(View.GONE);
                        }
                    } else {
                        mDownloadIv
                                .setImageResource(R.drawable.media_no_download);
                    }
                }

            } else if (intent.getAction().equals(
                    "childedu.action.ACTION_DOWNLOAD_FILE_NOT_EXIST")) {
                // The three error broadcasts reset the download indicator and make the icon
                // tappable again, each with its own message.
                mDownloadIv.setClickable(true);
                mDownloadIb.clearAnimation();
                mDownloadIb.setVisibility(View.GONE);
                Utilities.showShortToast(mContext,
                        R.string.resource_not_exist);

            } else if (intent.getAction().equals(
                    "childedu.action.ACTION_NETWORK_ERROR")) {
                mDownloadIv.setClickable(true);
                mDownloadIb.clearAnimation();
                mDownloadIb.setVisibility(View.GONE);
                Utilities.showShortToast(mContext,
                        R.string.network_except_and_download_fail);

            } else if (intent.getAction().equals(
                    "childedu.action.ACTION_LINK_ERROR")) {
                mDownloadIv.setClickable(true);
                mDownloadIb.clearAnimation();
                mDownloadIb.setVisibility(View.GONE);
                Utilities.showShortToast(mContext,
                        R.string.media_link_error);

            } else if (intent.getAction().equals("childedu.action.AUTO_NEXT")) {
                // Stages the next entry for auto next. The last entry wraps to the first;
                // repeating the same song keeps the position; otherwise the position moves
                // forward, marking an ad as playing when an ad path is known outside the
                // media-show flow.
                mClickOrAutoType = 3;
                Log.i("childedu.MediaPlayerActivity", "auto next");
                mIsPlayInit = false;
                mTempPosition = mPosition;
                if (mTempPosition == MediaApplication.getInstance(
                        mContext).getMusics().size() - 1) {
                    mTempPosition = 0;
                } else if (!Util.isNullOrNil(intent.getStringExtra("item"))
                        && "childedu.action.PLAY_SAME_SONG"
                        .equals(intent.getStringExtra("item"))) {
                    // Repeating the same song keeps mTempPosition unchanged and clears the ad
                    // flag.
                    mIsPlayingAD = false;
                } else if (mIsFromMediaShow) {
                    mIsPlayingAD = false;
                    mTempPosition++;
                } else {
                    if (!Util.isNullOrNil(mAdPath)) {
                        mIsPlayingAD = true;
                        mTempPosition++;
                    } else {
                        mIsPlayingAD = false;
                        mTempPosition++;
                    }
                }
                // The same purchase and lock checks as manual navigation run next; only an entry
                // that is not locked is committed and loaded as a next.
                mTempMediaData = MediaApplication.getInstance(
                        mContext).getMedia(mTempPosition);
                int flag = Utilities.judgeMediaCanPlay(mTempMediaData);
                if (flag != 0) {
                    if (flag == 1) {
                        Utilities.showShortToast(mContext,
                                R.string.single_buy_to_watch_tip);
                    } else {
                        Utilities.showShortToast(mContext,
                                R.string.open_vip_to_watch_tip);
                    }
                    Intent it = new Intent(mContext,
                            AlertButtonActivity.class);
                    it.putExtra("module_code", 85);
                    it.putExtra("item", mTempMediaData);
                    startActivity(it);
                } else if (mTempMediaData.isShareLocked()) {
                    Intent it = new Intent(mContext,
                            ShowLockActivity.class);
                    it.putExtra("is_from_kindergarten",
                            Util.isKindergarten(mContext));
                    it.putExtra("key_is_play_pos", mTempPosition);
                    it.putExtra("key_is_play_new", true);
                    it.putExtra("is_from_media_player_activity", true);
                    it.putExtra("item", MediaApplication
                            .getInstance(mContext).getMusics());
                    startActivity(it);
                } else if (mTempMediaData.isNoneLocked()) {
                    mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
                    mPosition = mTempPosition;
                    mediaData = mTempMediaData;
                    if (!mIsFromMediaShow) {
                        getMediaDataInfo(FLAG_NEXT, false);
                    } else {
                        getMediaInfoFromMediaShow(FLAG_NEXT,
                                false);
                        getGiftData(false);
                    }
                }

            } else if (intent.getAction().equals("childedu.action.RANDOM_NEXT")) {
                // Random next uses the position chosen by the service, and it is ignored when
                // outside the list.
                mClickOrAutoType = 4;
                mTempPosition = intent.getIntExtra("position", 0);
                mIsPlayInit = false;

                if (mTempPosition >= 0
                        && mTempPosition < MediaApplication.getInstance(
                        mContext).getMusics().size()) {
                    mTempMediaData = MediaApplication.getInstance(
                            mContext).getMedia(mTempPosition);

                    int flag = Utilities.judgeMediaCanPlay(mTempMediaData);
                    if (flag != 0) {
                        if (flag == 1) {
                            Utilities.showShortToast(mContext,
                                    R.string.single_buy_to_watch_tip);
                        } else {
                            Utilities.showShortToast(mContext,
                                    R.string.open_vip_to_watch_tip);
                        }
                        Intent it = new Intent(mContext,
                                AlertButtonActivity.class);
                        it.putExtra("module_code", 85);
                        it.putExtra("item", mTempMediaData);
                        startActivity(it);
                    } else if (mTempMediaData.isShareLocked()) {
                        Intent it = new Intent(mContext,
                                ShowLockActivity.class);
                        it.putExtra("is_from_kindergarten",
                                Util.isKindergarten(mContext));
                        it.putExtra("key_is_play_pos", mTempPosition);
                        it.putExtra("key_is_play_new", true);
                        it.putExtra("is_from_media_player_activity", true);
                        it.putExtra("item", MediaApplication
                                .getInstance(mContext).getMusics());
                        startActivity(it);
                    } else if (mTempMediaData.isNoneLocked()) {
                        // A random pick is loaded with a jump, because the service chose an
                        // arbitrary index.
                        mPosition = mTempPosition;
                        mediaData = mTempMediaData;
                        mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
                        if (!mIsFromMediaShow) {
                            getMediaDataInfo(FLAG_JUMP, false);
                        } else {
                            getMediaInfoFromMediaShow(
                                    FLAG_JUMP, false);
                            getGiftData(false);
                        }
                    }
                }
            } else if (intent
                    .getAction()
                    .equals("childedu.action.VIDEO_PLAY_AMOUNT_DUE")) {
                // The video and audio limit broadcasts stop the playing state and explain why in
                // the due dialog, whose confirm button stops the service and closes the page.
                mIsPlaying = false;
                mIsPlayInit = false;
                mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
                clearLoading();
                showMediaDueTipDialog(true, false);

            } else if (intent
                    .getAction()
                    .equals("childedu.action.AUDIO_PLAY_AMOUNT_DUE")) {
                mIsPlaying = false;
                mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
                mIsPlayInit = false;
                clearThumbIvAnimation();
                clearLoading();
                showMediaDueTipDialog(false, false);

            } else if (intent.getAction().equals(
                    "childedu.action.KEEP_PAUSE")) {
                // A pause from the service shows the play icon and stops the disc.
                mIsPlaying = false;

                mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
                clearThumbIvAnimation();

            } else if (intent.getAction().equals(
                    "childedu.action.CONTINUE_PLAY")) {
                // A resume shows the pause icon and spins the audio disc, but only once the player
                // reports playing.
                mIsPlaying = true;
                mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
                if (MediaApplication.getInstance(mContext)
                        .isPlayerPlaying()) {
                    if (mediaData.isAudio()) {
                        startThumbIvAnimation();
                    }
                }

            } else if (intent.getAction().equals(
                    "childedu.action.BUFFERING_UPDATE")) {
                // With a bar maximum of 100 this is the buffered percent itself, for example 40
                // becomes 40 * 100 / 100 = 40.
                int percent = intent.getIntExtra(
                        "key_buffering_percent", 0);
                mSeekBar.setSecondaryProgress(percent * 100 / mSeekBar.getMax());

            } else if (intent.getAction().equals(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // When the system dialogs close because of the home key, a playing video is
                // paused, and mShouldPausePlay lets onResume start it again.
                String reason = intent.getStringExtra("reason");
                if (Util.nullAsNil(reason).equals("homekey")) {
                    // Pause video playback when the home key is pressed
                    if (mediaData != null && !mediaData.isAudio()
                            && MediaApplication.getInstance(mContext)
                            .isPlayerPlaying()) {
                        mShouldPausePlay = true;
                        playOrPause(false, false);
                    }
                }
            } else if (intent.getAction().equals(
                    "childedu.action.PLAY_NEW")) {
                // Audio without a path defers the play until getMediaDataInfo's success callback;
                // audio with a path, and any video, toggles at once.
                if (mediaData.isAudio()) {
                    Log.i("childedu.MediaPlayerActivity", "click btn_play");
                    MediaApplication.mAudioPlayAmount = 0;
                    if (Util.isNullOrNil(mediaData.getPath())) {
                        mIsPlayNewWithoutPath = true;
                    } else {
                        mIsPlayNewWithoutPath = false;
                        playOrPause(!mIsPlaying, false);
                    }
                } else {
                    if (!mediaData.isAudio()) {
                        mIsPlayNewWithoutPath = false;
                        playOrPause(!mIsPlaying, false);
                    }
                }
            } else if (intent.getAction().equals(
                    "childedu.action.PLAY_SAME_SONG")) {
                // Repeating the same track sets the init and playing flags; a video also hides the
                // thumbnail.
                mIsPlaying = true;
                mIsPlayInit = true;
                mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
                if (MediaApplication.getInstance(mContext)
                        .isPlayerPlaying()) {
                    if (mediaData.isAudio()) {
                        startThumbIvAnimation();
                    } else {
                        mThumbIv.setVisibility(View.GONE);
                        clearThumbIvAnimation();
                    }
                }
            } else if (intent.getAction().equals(
                    "childedu.action.KEEP_STOP")) {
                // A stop from the service resets the spinner, the disc and both flags, and enables
                // play.
                clearLoading();
                clearThumbIvAnimation();
                mIsPlayInit = false;
                mIsPlaying = false;
                mPlayIb.setEnabled(true);
            } else if (intent.getAction().equals(
                    "childedu.action.PLAY_INIT")) {
                // Init marks the track as started, so playOrPause may spin the audio disc; a video
                // hides the thumbnail.
                mIsPlayInit = true;
                if (mediaData.isAudio()) {
                    startThumbIvAnimation();
                } else {
                    mThumbIv.setVisibility(View.GONE);
                    clearThumbIvAnimation();
                }
            } else if (intent.getAction().equals(
                    "childedu.action.PREVIOUS_CLICK")) {
                onPreClick();
            } else if (intent.getAction().equals(
                    "childedu.action.NEXT_CLICK")) {
                onNextClick();
            } else if (intent.getAction().equals(
                    "childedu.action.ACTION_SET_AD_STATE")) {
                // The ad flag from the service is only accepted when an ad path is known.
                if (!Util.isNullOrNil(mAdPath)) {
                    mIsPlayingAD = intent.getBooleanExtra("item", false);
                } else {
                    mIsPlayingAD = false;
                }
            }
        }
    }
}
