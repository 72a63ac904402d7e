package com.brilemex.child.mediaplayer;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.RemoteException;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.JudgeUtil;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerActivity
    extends NewBaseActivity
    implements SurfaceHolder.Callback,
               View.OnClickListener {
    public static Context mContext;

    private int mPlayMode = 2;
    private int mClickOrAutoType;
    private int mTempPosition;
    private ResultSchoolMediaInfo.Data mTempMediaData;
    private int mSleepModeTime = 0;
    private boolean mIsFromMediaShow = false;

    private boolean mIsPlayingAD = false; //广告
    private String mAdPath = "";

    /* UI视频相关 */
    AudioManager audioManager;

    /* UI音乐相关 */
    private TextView mSleepModeTv;
    private ImageButton mPlayIb;

    private MusicListener mMusicListener;

    // 定时器
    private Timer mSleepModeTimer;

    /* 从service过来的数 */
    ResultSchoolMediaInfo.Data mediaData;
    private int mPosition;

    public boolean mIsPlaying = false;

    /**
     * Audio-only status text: a play-count limit shows the plays left, otherwise a one-second
     * countdown runs. Video items return early so the text is left unchanged.
     */
    private void startTimerOrSetAmountText() {
        // Cancel any earlier countdown first so that at most one timer ticks at a time.
        stopTimer();
        if(mediaData == null || !mediaData.isAudio()) {
            // 不是音频的判断不显示
            return;
        }
        // Remaining plays, e.g. limit 3 with 1 played shows "2".
        if (MediaApplication.mIsAudioAmountLimit) {
            mSleepModeTv.setText(MediaApplication.mAudioAmountLimit
                    - MediaApplication.mAudioPlayAmount + "");
        }
        else{
            // A cancelled Timer cannot be rescheduled, so each countdown starts from zero on a new
            // Timer.
            mSleepModeTime = 0;
            mSleepModeTimer = new Timer();
            mSleepModeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A limit of Integer.MAX_VALUE with the flag off means no time limit, so the
                    // timer cancels itself on its first tick.
                    if (MediaApplication.mAudioTimeLimit == Integer.MAX_VALUE
                            && !MediaApplication.mIsAudioTimeLimit) {
                        stopTimer();
                    } else {
                        // This runs on the timer thread. The counter is only advanced inside the
                        // posted runnable, so it counts ticks the main thread has handled.
                        if (mSleepModeTime < MediaApplication.mAudioTimeLimit) {
                            MyHandlerThread.postToMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Seconds left times 1000 gives milliseconds, e.g. limit 600
                                    // with 5 elapsed gives 595000.
                                    mSleepModeTv
                                            .setText(StrTime.gettim((MediaApplication.mAudioTimeLimit - mSleepModeTime) * 1000));

                                    // 更新当前播放时间
                                    mSleepModeTime++;
                                }
                            });
                        } else {
                            // The time is used up, so stop ticking before stopping playback on the
                            // main thread.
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
                                        // With no bound listener, stop the player through a
                                        // broadcast limited to this app's own package.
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

    /**
     * Nulling the field makes repeated calls harmless.
     */
    private void stopTimer(){
        if(mSleepModeTimer != null){
            mSleepModeTimer.cancel();
            mSleepModeTimer = null;
        }
    }

    /**
     * Moves to the previous item, or a random one in mode 1. The candidate stays in the mTemp
     * fields until every check passes. The list must be non-empty: Random.nextInt(0) throws
     * IllegalArgumentException.
     */
    private void onPreClick(){
        Log.i("childedu.MediaPlayerActivity", "click btn_previous");
        reportOperate(10010, 1, 0, 0);
        // Changing items resets the play count.
        MediaApplication.mAudioPlayAmount = 0;
        // 1 marks "previous"; onNextClick uses 2.
        mClickOrAutoType = 1;
        mTempPosition = mPosition;
        if(mPlayMode != 1){
            // Wraps around, e.g. with 5 items index 0 goes to 4.
            if (mTempPosition == 0){
                mTempPosition = MediaApplication.getInstance(mContext).getMusics().size() - 1;
            }else{
                mTempPosition--;
            }
            mTempMediaData = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
        }
        else{
            mTempPosition = new Random().nextInt(MediaApplication.getInstance(mContext).getMusics().size());
            mTempMediaData = MediaApplication.getInstance(mContext).getMedia(mTempPosition);
        }
        long currentTime = System.currentTimeMillis();
        // Checks run in order: forbidden time window, then daily watch limit, then purchase state.
        // Only the first failure is reported.
        if (Utilities.judgeCurrentTimeIsInForbidTime(MediaPlayerActivity.this,
                currentTime)) {
            Utilities.showShortToast(MediaPlayerActivity.this,
                    "当前时间段禁止播放");
        } else if (!JudgeUtil.JudgePlayTimeIsCanPlay(MediaPlayerActivity.this)) {
            Utilities.showShortToast(MediaPlayerActivity.this, "每天观看时间已超限");
        } else{
            // 0 means playable, 1 means single purchase needed, and any other value means VIP
            // needed. Either way the purchase prompt gets the candidate item.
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
                // A share-locked item opens the lock screen with the candidate index and the full
                // list, and does not change the current item.
                if (mTempMediaData.isShareLocked()) {
                    Intent toLockIntent = new Intent(mContext, ShowLockActivity.class);
                    toLockIntent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
                    toLockIntent.putExtra("key_is_play_pos", mTempPosition);
                    toLockIntent.putExtra("key_is_play_new", true);
                    toLockIntent.putExtra("is_from_media_player_activity", true);
                    toLockIntent.putExtra("item", MediaApplication.getInstance(mContext).getMusics());
                    startActivity(toLockIntent);
                } else if (mTempMediaData.isNoneLocked()) {

                    // Only an unlocked item becomes the current position and data.
                    mPosition = mTempPosition;
                    mediaData = mTempMediaData;
                    mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);

                    // Previous passes 2 in sequential mode and 3 in random mode. Items from the
                    // media show also refresh their gift data.
                    if (mPlayMode != 1) {
                        if (!mIsFromMediaShow) {
                            getMediaDataInfo(2, false);
                        } else {
                            getMediaInfoFromMediaShow(2, false);
                            getGiftData(false);
                        }
                    }
                    else{
                        if(!mIsFromMediaShow){
                            getMediaDataInfo(3, false);
                        }else{
                            getMediaInfoFromMediaShow(3, false);
                            getGiftData(false);
                        }
                    }

                    MediaApplication.mAudioPlayAmount = 0;
                    startTimerOrSetAmountText();
                    clearThumbIvAnimation();
                }
                // An ad plays only for a non-audio, non-VIP item, outside the media show, with an
                // ad path set. This flag is set for share-locked items too.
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

    /**
     * Mirror of onPreClick for the next item, using type 2 and passing 1 in sequential mode.
     */
    private void onNextClick(){
        Log.i("childedu.MediaPlayerActivity", "click btn_next");
        reportOperate(10010, 2, 0, 0);
        MediaApplication.mAudioPlayAmount = 0;
        mClickOrAutoType = 2;
        mTempPosition = mPosition;
        if(mPlayMode != 1){
            // Wraps around, e.g. with 5 items index 4 goes to 0.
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

                    if(mPlayMode != 1){
                        if(!mIsFromMediaShow){
                            getMediaDataInfo(1, false);
                        }else{
                            getMediaInfoFromMediaShow(1, false);
                            getGiftData(false);
                        }
                    }
                    else{
                        if(!mIsFromMediaShow){
                            getMediaDataInfo(3, false);
                        }else{
                            getMediaInfoFromMediaShow(3, false);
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
}
