package com.brilemex.child.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.audio.DownLoadService;

/**
 * Playback screen for audio and video items; player, download and playlist state reach it through
 * broadcasts and a bound music service.
 */
public class MediaPlayerActivity extends NewBaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener {

    public static Context mContext;

    private ImageButton mPlayIb;

    private ImageButton mDownloadIb;

    ResultSchoolMediaInfo.Data mediaData;

    /**
     * Fallback total length in milliseconds, used until an update broadcast reports a real
     * non-zero duration.
     */
    int duration = 288888;

    private int mPosition;
    private int mTempPosition;

    private ResultSchoolMediaInfo.Data mTempMediaData;
    private boolean mShouldPausePlay = false;
    private boolean mIsPlayNewWithoutPath = false;
    private boolean mIsFromMediaShow = false;

    private boolean mIsPlayInit = false;

    int currentIndex;

    private boolean mIsPlayingAD = false;
    private String mAdPath = "";

    private int mClickOrAutoType; // 3：自动下一首，4：随机播放

    private SeekBar mSeekBar;

    AudioManager audioManager;

    private ImageView mDownloadIv;
    private ImageView mThumbIv;

    private MusicListener mMusicListener;
    public boolean mIsPlaying = false;

    /**
     * Keeps the remote MusicListener obtained from the service binder; it stays null if the binder
     * cannot be converted.
     */
    private class MusicServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("childedu.MediaPlayerActivity", "MusicServiceConnection onServiceConnected...");
            mMusicListener = MusicListener.Stub.asInterface(service);
            if (mMusicListener == null) {
                Log.v("childedu.MediaPlayerActivity", "MusicServiceConnection mMusicListener is null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("childedu.MediaPlayerActivity", "onServiceDisconnected...");
        }

    }

    /**
     * Dispatches on the intent action; each branch updates only the fields and views tied to that
     * player or download event.
     */
    private class MusicInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("childedu.action.UPDATE")) {
                mPosition = intent.getIntExtra("position", 0);
                mediaData = (ResultSchoolMediaInfo.Data) intent
                        .getSerializableExtra("music");
                // A missing extra and a reported zero both end up as 288888, so later progress
                // math never sees a zero duration.
                duration = intent.getIntExtra("totalms", 288888);

                if (duration == 0) {
                    duration = 288888;
                }

                // Player state lookups and the view updates are wrapped so a failure here leaves
                // the previous play/pause state unchanged.
                try {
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

                        // The download icon changes only when the finished task has the same media
                        // id and the same media-show origin as the item on screen; other finished
                        // downloads only show the toast.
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
                        // The broadcast said finished but no file was found, so the icon goes back
                        // to the not-downloaded state.
                        mDownloadIv
                                .setImageResource(R.drawable.media_no_download);
                    }
                }

            } else if (intent.getAction().equals(
                    "childedu.action.ACTION_DOWNLOAD_FILE_NOT_EXIST")) {
                // All three download failure actions end the same way: the download icon is
                // clickable again and the progress button is stopped and hidden.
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
                mClickOrAutoType = 3;
                Log.i("childedu.MediaPlayerActivity", "auto next");
                mIsPlayInit = false;
                // The candidate index is worked out in mTempPosition and copied to mPosition only
                // once the item turns out to be unlocked.
                mTempPosition = mPosition;
                // At the last index playback wraps to the first item; with 5 items, index 4
                // becomes 0.
                if (mTempPosition == MediaApplication.getInstance(
                        mContext).getMusics().size() - 1) {
                    mTempPosition = 0;
                } else if (!Util.isNullOrNil(intent.getStringExtra("item"))
                        && "childedu.action.PLAY_SAME_SONG"
                        .equals(intent.getStringExtra("item"))) {
                    mIsPlayingAD = false;
                } else if (mIsFromMediaShow) {
                    mIsPlayingAD = false;
                } else {
                    // With an ad path set, the step forward is flagged as playing an ad; either
                    // way the index moves up by one.
                    if (!Util.isNullOrNil(mAdPath)) {
                        mIsPlayingAD = true;
                        mTempPosition++;
                    } else {
                        mIsPlayingAD = false;
                        mTempPosition++;
                    }
                }
                mTempMediaData = MediaApplication.getInstance(
                        mContext).getMedia(mTempPosition);
                // 0 means the item may play; 1 shows the single-purchase tip, and any other value
                // shows the VIP tip. Both open the alert screen with module code 85.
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
                        // Request type 1 marks an automatic next; the random branch uses 3.
                        getMediaDataInfo(1, false);
                    } else {
                        getMediaInfoFromMediaShow(1,
                                false);
                        getGiftData(false);
                    }
                }

            } else if (intent.getAction().equals("childedu.action.RANDOM_NEXT")) {
                mClickOrAutoType = 4;
                // A random pick outside the playlist bounds is ignored, but the type and the init
                // flag have already been changed.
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
                        mPosition = mTempPosition;
                        mediaData = mTempMediaData;
                        mPlayIb.setImageResource(R.drawable.music_player_pausebt_b);
                        if (!mIsFromMediaShow) {
                            getMediaDataInfo(3, false);
                        } else {
                            getMediaInfoFromMediaShow(
                                    3, false);
                            getGiftData(false);
                        }
                    }
                }
            } else if (intent
                    .getAction()
                    .equals("childedu.action.VIDEO_PLAY_AMOUNT_DUE")) {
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
                mIsPlaying = false;

                mPlayIb.setImageResource(R.drawable.music_player_playbt_b);
                clearThumbIvAnimation();

            } else if (intent.getAction().equals(
                    "childedu.action.CONTINUE_PLAY")) {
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
                int percent = intent.getIntExtra(
                        "key_buffering_percent", 0);
                // Scales the buffered percentage to the bar's range; percent 40 on a bar with max
                // 100 gives 40, and on a bar with max 1000 gives 4.
                mSeekBar.setSecondaryProgress(percent * 100 / mSeekBar.getMax());

            } else if (intent.getAction().equals(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // nullAsNil lets a broadcast without a reason fall through without a null check.
                if (Util.nullAsNil(reason).equals("homekey")) {
                    // Pause video playback when the home key is pressed
                    if (mediaData != null && !mediaData.isAudio()
                            && MediaApplication.getInstance(mContext)
                            .isPlayerPlaying()) {
                        // Set before pausing so the pause can be told apart from one the user
                        // requested.
                        mShouldPausePlay = true;
                        playOrPause(false, false);
                    }
                }
            } else if (intent.getAction().equals(
                    "childedu.action.PLAY_NEW")) {
                if (mediaData.isAudio()) {
                    Log.i("childedu.MediaPlayerActivity", "click btn_play");
                    // Starting a new audio item resets the shared audio play amount counter.
                    MediaApplication.mAudioPlayAmount = 0;
                    // Without a path the audio item is only flagged and not started; playback
                    // waits until a path exists.
                    if (Util.isNullOrNil(mediaData.getPath())) {
                        mIsPlayNewWithoutPath = true;
                    } else {
                        mIsPlayNewWithoutPath = false;
                        playOrPause(!mIsPlaying, false);
                    }
                } else {
                    // Video is toggled from the current playing flag, whether or not a path is
                    // present.
                    if (!mediaData.isAudio()) {
                        mIsPlayNewWithoutPath = false;
                        playOrPause(!mIsPlaying, false);
                    }
                }
            } else if (intent.getAction().equals(
                    "childedu.action.PLAY_SAME_SONG")) {
                // Same-song replay counts as already initialised, unlike auto next and random
                // next, which clear the init flag.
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
                clearLoading();
                clearThumbIvAnimation();
                mIsPlayInit = false;
                mIsPlaying = false;
                // The play button is enabled again after a stop, so the user can start playback.
                mPlayIb.setEnabled(true);
            } else if (intent.getAction().equals(
                    "childedu.action.PLAY_INIT")) {
                mIsPlayInit = true;
                // Audio shows the spinning thumbnail; video hides it and stops its animation.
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
                // The ad flag from the extra is taken only when an ad path is known; otherwise it
                // is always false.
                if (!Util.isNullOrNil(mAdPath)) {
                    mIsPlayingAD = intent.getBooleanExtra("item", false);
                } else {
                    mIsPlayingAD = false;
                }
            }
        }
    }
}
