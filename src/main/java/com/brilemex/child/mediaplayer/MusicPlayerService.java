/*
 * Plays the items in MediaApplication's play list. Requests come through the bound MusicListener,
 * which posts each call onto the main thread, and through broadcasts caught by ControlReceiver.
 * Results go back to the player page as package-local broadcasts. prepareAndPlay resets the player
 * and loads the ad or the media, and onPrepared starts it unless a pause came in first.
 * onCompletion swaps an ad for its media or broadcasts what should play next. Each start opens a
 * timed segment that saveLearnRecord closes into learn_record.
 */
package com.brilemex.child.mediaplayer;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.sdk.Log;

import java.util.Random;

/**
 * 播放 MediaApplication 播放列表中的媒体。播放页通过绑定得到的 MusicListener 或广播
 * （Constant.ACTION_*）控制它；它用广播告诉播放页播放状态（UPDATE、END_LOAD、AUTO_NEXT ...）。
 * 每次开始播放写一条 play_record（最近播放），每段播放结束时把播放时长写入 learn_record（学习记录）。
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "childedu.MusicPlayerService";

    /**
     * Set in onCreate and passed to MusicNotification. It is null until the service has been
     * created.
     */
    public static NotificationManager manager;

    /** 从未开始过播放（或已退出播放）时为 true，此时 MediaApplication 中没有播放器 */
    public static boolean mHasNeverPlay = true;

    private MediaApplication mApp;
    private MediaPlayer mPlayer;
    private Handler mHandler;
    private ControlReceiver mControlReceiver;

    /** 播放器中已准备好或正在准备的媒体 id，-1 表示没有 */
    private int mPlayerMediaId = -1;
    /**
     * True once the player has finished preparing mPlayerMediaId. Only then are start, seekTo and
     * getDuration used on it.
     */
    private boolean mIsPrepared = false;
    /**
     * True between prepareAsync and onPrepared, and false again after an error or stopPlayer.
     */
    private boolean mIsPreparing = false;
    /**
     * Tells onPrepared whether to start playback. pause clears it, so a pause during loading still
     * holds once loading ends.
     */
    private boolean mPlayWhenPrepared = false;
    /**
     * True when the player's data source is the ad and not the media itself. It keeps the ad out
     * of the duration, the play count and both records.
     */
    private boolean mIsPlayingAD = false;
    /**
     * Comes from the latest start command. It turns ads off and becomes part of the play_record
     * key.
     */
    private boolean mIsFromMediaShow = false;
    private int mPlayMode = Constant.PLAY_MODE_AUTO_NEXT;

    /** 当前这一段播放开始的时间，0 表示没有在计时 */
    private long mPlayStartTime = 0;

    /**
     * Every binder call is posted to the main-thread handler, so it runs on the same thread as the
     * receiver, the start commands and the player callbacks. The player state is therefore never
     * touched by two threads at once.
     */
    private final MusicListener.Stub mBinder = new MusicListener.Stub() {
        @Override
        public void play() {
            post(new Runnable() {
                public void run() {
                    MusicPlayerService.this.play();
                }
            });
        }

        @Override
        public void pause() {
            post(new Runnable() {
                public void run() {
                    MusicPlayerService.this.pause();
                }
            });
        }

        @Override
        public void stop() {
            post(new Runnable() {
                public void run() {
                    MusicPlayerService.this.stop();
                }
            });
        }

        @Override
        public void next() {
            post(new Runnable() {
                public void run() {
                    MusicPlayerService.this.next();
                }
            });
        }

        @Override
        public void previous() {
            post(new Runnable() {
                public void run() {
                    MusicPlayerService.this.previous();
                }
            });
        }

        @Override
        public void jump(final int position) {
            post(new Runnable() {
                public void run() {
                    prepareAndPlay(position);
                }
            });
        }

        @Override
        public void changeList() {
            // The list is read from MediaApplication at every use, so a changed list needs nothing
            // more than this log.
            Log.i(TAG, "changeList size=%s", mApp.getMusics().size());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        mApp = MediaApplication.getInstance(this);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Restores the saved play mode. Later changes arrive through ACTION_SET_PLAYMODE.
        mPlayMode = MediaApplication.musicPreference.getPlayMode(this);

        mControlReceiver = new ControlReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_PLAY);
        filter.addAction(Constant.ACTION_PAUSE);
        filter.addAction(Constant.ACTION_STOP);
        filter.addAction(Constant.ACTION_NEXT);
        filter.addAction(Constant.ACTION_PREVIOUS);
        filter.addAction(Constant.ACTION_JUMR);
        filter.addAction(Constant.ACTION_SEEK);
        filter.addAction(Constant.ACTION_SET_PLAYMODE);
        filter.addAction(Constant.ACTION_LISTCHANGED);
        filter.addAction(Constant.ACTION_RESET_AD);
        registerReceiver(mControlReceiver, filter);
        Log.i(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // Without an intent there is nothing to do. START_NOT_STICKY keeps the system from
            // restarting the service after it is killed.
            return START_NOT_STICKY;
        }
        mIsFromMediaShow = intent.getBooleanExtra("is_from_media_show", false);
        if (intent.getBooleanExtra("key_is_play_new", false)) {
            int pos = intent.getIntExtra("key_is_play_pos", 0);
            ResultSchoolMediaInfo.Data media = mApp.getMedia(pos);
            Log.i(TAG, "onStartCommand play new pos=%s", pos);
            // The item at pos has the same media id as the one loading or playing, so it keeps
            // going and only the index moves.
            if (media != null && media.getMedia_id() == mPlayerMediaId
                    && (mIsPreparing || mApp.isPlayerPlaying())) {
                // 与正在播放（或正在加载）的是同一个媒体，继续播放
                mApp.setCurrentIndex(pos);
                sendPlayerBroadcast(new Intent(Constant.ACTION_PLAY_SAME_SONG));
            } else {
                // Otherwise the old item is stopped and its time saved. Nothing new is loaded
                // here; loading waits for a play or jump request.
                stopPlayer();
                mApp.setCurrentIndex(pos);
                sendPlayerBroadcast(new Intent(Constant.ACTION_PLAY_NEW));
            }
        } else if (mPlayerMediaId != -1) {
            // The service was started again without a new item, so the current item is sent again
            // and a reopened page can refresh.
            sendUpdate();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mControlReceiver);
        // Closes any open timing segment before the player goes away.
        saveLearnRecord();
        MusicNotification.cancelNotify(manager);
        // hasPlayer is false when MediaApplication.exit has already released the player, so the
        // player is never released twice.
        if (hasPlayer()) {
            // The player is cleared from MediaApplication before release, so pages stop using it
            // first.
            mApp.setPlayer(null);
            mHasNeverPlay = true;
            mPlayer.release();
            mPlayer = null;
        }
        Log.i(TAG, "onDestroy");
    }

    private void post(Runnable r) {
        mHandler.post(r);
    }

    /**
     * MediaApplication.exit() 释放了播放器后，这里的引用不能再用。
     */
    private boolean hasPlayer() {
        // This is an identity check. If MediaApplication now holds another player or null, this
        // reference was released elsewhere and is dropped together with its load state.
        if (mPlayer != null && mApp.getPlayer() != mPlayer) {
            mPlayer = null;
            mIsPrepared = false;
            mIsPreparing = false;
        }
        return mPlayer != null;
    }

    private MediaPlayer getPlayer() {
        if (!hasPlayer()) {
            // The four listeners are attached once per new player, and this service receives all
            // of them.
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
        }
        // Registered on every call so MediaApplication always holds the player in use.
        mApp.setPlayer(mPlayer);
        return mPlayer;
    }

    private void play() {
        ResultSchoolMediaInfo.Data media = mApp.getMedia(mApp.getmCurrentIndex());
        // Resumes only when the prepared player holds the current item. If that item is still
        // loading, onPrepared is asked to start it. In every other case the item is loaded from
        // scratch.
        if (media != null && hasPlayer() && mIsPrepared && media.getMedia_id() == mPlayerMediaId) {
            mPlayer.start();
            // Opens a new timed segment for learn_record.
            mPlayStartTime = System.currentTimeMillis();
            MusicNotification.showNotify(this, manager, media.getName());
            sendPlayerBroadcast(new Intent(Constant.ACTION_CONTINUE_PLAY));
        } else if (media != null && mIsPreparing && media.getMedia_id() == mPlayerMediaId) {
            mPlayWhenPrepared = true;
        } else {
            prepareAndPlay(mApp.getmCurrentIndex());
        }
    }

    private void pause() {
        // Cleared even when nothing is playing, so an item still loading stays paused once it is
        // prepared.
        mPlayWhenPrepared = false;
        if (hasPlayer() && mApp.isPlayerPlaying()) {
            mPlayer.pause();
            // Closes the segment that start opened.
            saveLearnRecord();
        }
        sendPlayerBroadcast(new Intent(Constant.ACTION_KEEP_PAUSE));
    }

    private void stop() {
        stopPlayer();
        MusicNotification.cancelNotify(manager);
        sendPlayerBroadcast(new Intent(Constant.ACTION_KEEP_STOP));
    }

    private void next() {
        prepareAndPlay(mApp.getNextIndex());
    }

    private void previous() {
        prepareAndPlay(mApp.getPreviousIndex());
    }

    private void seek(int percent) {
        if (hasPlayer() && mIsPrepared) {
            int duration = mPlayer.getDuration();
            // The value is a percentage of the duration. For example, 240000 ms at 25 gives 60000.
            // The long math keeps long media from overflowing int: six hours is 21600000 ms, and
            // 21600000 × 100 is past the int range.
            mPlayer.seekTo((int) ((long) duration * percent / 100));
        }
    }

    /** 停止播放，播放器保留（回到未设置数据源的状态） */
    private void stopPlayer() {
        // Saved first, while mIsPlayingAD and the current index still describe the segment that is
        // ending.
        saveLearnRecord();
        mPlayWhenPrepared = false;
        mIsPrepared = false;
        mIsPreparing = false;
        mIsPlayingAD = false;
        mPlayerMediaId = -1;
        if (hasPlayer()) {
            // reset returns the player to the idle state, where setDataSource is allowed again, so
            // the same object is reused.
            mPlayer.reset();
        }
    }

    /**
     * 开始播放列表中 index 位置的媒体。非会员的视频先播放它的广告（ad_path）。
     */
    private void prepareAndPlay(int index) {
        ResultSchoolMediaInfo.Data media = mApp.getMedia(index);
        if (media == null) {
            Log.e(TAG, "prepareAndPlay no media at %s", index);
            return;
        }
        // Once the count has reached the limit, no more audio is loaded and the page is told the
        // quota is used up.
        if (media.isAudio() && MediaApplication.mIsAudioAmountLimit
                && MediaApplication.mAudioPlayAmount >= MediaApplication.mAudioAmountLimit) {
            stopPlayer();
            sendPlayerBroadcast(new Intent(Constant.ACTION_AUDIO_PLAY_AMOUNT_DUE));
            return;
        }
        // stopPlayer must run before setCurrentIndex, because saveLearnRecord credits the time to
        // the item at the current index.
        stopPlayer();
        mApp.setCurrentIndex(index);

        String adPath = media.getAd_path();
        // An ad plays only for a video, for a non-member (0), when not started from the media
        // show, and when the ad path is not empty.
        mIsPlayingAD = !media.isAudio() && media.getIs_vip_member() == 0 && !mIsFromMediaShow
                && adPath != null && adPath.length() > 0;
        setDataSourceAndPrepare(media, mIsPlayingAD ? adPath : media.getPath());
        Intent adState = new Intent(Constant.ACTION_SET_AD_STATE);
        adState.putExtra("item", mIsPlayingAD);
        sendPlayerBroadcast(adState);
    }

    private void setDataSourceAndPrepare(ResultSchoolMediaInfo.Data media, String path) {
        // The id is set before the path check, so even a failed load marks which item this player
        // belongs to.
        mPlayerMediaId = media.getMedia_id();
        // Sent while mIsPrepared is false, so totalms stays 0 until onPrepared sends the real
        // duration.
        sendUpdate();
        if (path == null || path.length() == 0) {
            Log.e(TAG, "no path for media %s", media.getMedia_id());
            sendLoadError();
            return;
        }
        try {
            MediaPlayer player = getPlayer();
            // The stream type must be set before the player is prepared.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            mIsPreparing = true;
            // A new load always starts once prepared, unless pause clears this first.
            mPlayWhenPrepared = true;
            mHasNeverPlay = false;
            // prepareAsync returns at once. onPrepared or onError follows later on this thread.
            player.prepareAsync();
            Log.i(TAG, "prepare %s", path);
        } catch (Exception e) {
            // A failed setDataSource or prepareAsync ends the load with the error broadcasts.
            Log.e(TAG, "prepare fail, %s", e.getMessage());
            mIsPreparing = false;
            sendLoadError();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsPreparing = false;
        mIsPrepared = true;
        ResultSchoolMediaInfo.Data media = mApp.getMedia(mApp.getmCurrentIndex());
        // This is false when a pause came in during loading. The player then stays prepared but
        // not started, and play later starts it through its first branch.
        if (mPlayWhenPrepared) {
            mp.start();
            mPlayStartTime = System.currentTimeMillis();
            if (media != null) {
                MusicNotification.showNotify(this, manager, media.getName());
            }
        }
        // The order is: loading ended, then the update with the real duration, then the init
        // broadcast.
        sendPlayerBroadcast(new Intent(Constant.ACTION_MEDIA_END_LOAD));
        sendUpdate();
        sendPlayerBroadcast(new Intent(Constant.ACTION_PLAY_INIT));
        // Ad loads are neither counted nor recorded; the media loaded after the ad is. Audio is
        // counted when it is prepared, not when it finishes.
        if (media != null && !mIsPlayingAD) {
            if (media.isAudio()) {
                MediaApplication.mAudioPlayAmount++;
            }
            savePlayRecord(media);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ResultSchoolMediaInfo.Data media = mApp.getMedia(mApp.getmCurrentIndex());
        if (mIsPlayingAD && media != null) {
            // 广告播完，播放媒体本身
            mPlayStartTime = 0;
            // Zeroing the start time above drops the ad's playing time from learn_record.
            mIsPlayingAD = false;
            mIsPrepared = false;
            mp.reset();
            // setDataSourceAndPrepare sets mPlayWhenPrepared again, so the media starts on its own
            // after loading.
            setDataSourceAndPrepare(media, media.getPath());
            Intent adState = new Intent(Constant.ACTION_SET_AD_STATE);
            adState.putExtra("item", false);
            sendPlayerBroadcast(adState);
            return;
        }
        // Closes the segment of the item that just finished.
        saveLearnRecord();
        MusicNotification.cancelNotify(manager);
        // For example, with a limit of 3, the third audio was counted when prepared, so the amount
        // is 3. After that audio finishes, the quota broadcast is sent instead of a next-item
        // broadcast.
        if (media != null && media.isAudio() && MediaApplication.mIsAudioAmountLimit
                && MediaApplication.mAudioPlayAmount >= MediaApplication.mAudioAmountLimit) {
            sendPlayerBroadcast(new Intent(Constant.ACTION_AUDIO_PLAY_AMOUNT_DUE));
            return;
        }
        Intent intent;
        // The service does not start the next item itself. It broadcasts the choice and waits for
        // a request from the page.
        if (mPlayMode == Constant.PLAY_MODE_RANDOM_NEXT) {
            intent = new Intent(Constant.ACTION_RANDOM_NEXT);
            int size = mApp.getMusics().size();
            // Any index from 0 to size-1, so the current item may be picked again. For example,
            // size 5 gives 0 to 4. An empty list gives 0.
            intent.putExtra("position", size > 0 ? new Random().nextInt(size) : 0);
        } else {
            intent = new Intent(Constant.ACTION_AUTO_NEXT);
            if (mPlayMode == Constant.PLAY_MODE_PLAY_ONCE) {
                // Play-once mode adds the same-song marker to the AUTO_NEXT broadcast.
                intent.putExtra("item", Constant.ACTION_PLAY_SAME_SONG);
            }
        }
        sendPlayerBroadcast(intent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError what=%s, extra=%s", what, extra);
        stopPlayer();
        sendLoadError();
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Intent intent = new Intent(Constant.ACTION_BUFFERING_UPDATE);
        // The percentage from MediaPlayer is passed on unchanged.
        intent.putExtra("key_buffering_percent", percent);
        sendPlayerBroadcast(intent);
    }

    private void sendLoadError() {
        // Loading is reported as ended with the error flag, and then the page is told playback has
        // stopped.
        Intent intent = new Intent(Constant.ACTION_MEDIA_END_LOAD);
        intent.putExtra("is_media_error", true);
        sendPlayerBroadcast(intent);
        sendPlayerBroadcast(new Intent(Constant.ACTION_KEEP_STOP));
    }

    private void sendUpdate() {
        int pos = mApp.getmCurrentIndex();
        ResultSchoolMediaInfo.Data media = mApp.getMedia(pos);
        // Nothing is sent when the current index has no item.
        if (media == null) {
            return;
        }
        Intent intent = new Intent(Constant.ACTION_UPDATE);
        intent.putExtra("position", pos);
        intent.putExtra("music", media);
        // getDuration is read only from a prepared player. It is 0 while loading or during an ad,
        // so the page never shows the ad's length.
        intent.putExtra("totalms", hasPlayer() && mIsPrepared && !mIsPlayingAD ? mPlayer.getDuration() : 0);
        sendPlayerBroadcast(intent);
    }

    private void sendPlayerBroadcast(Intent intent) {
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 最近播放：同一媒体（区分是否来自宝宝秀）只保留一条，再次播放时更新它。
     */
    private void savePlayRecord(ResultSchoolMediaInfo.Data media) {
        try {
            MyDatabaseDao dao = new MyDatabaseDao(this);
            ContentValues values = new ContentValues();
            values.put("media_name", media.getName());
            values.put("thumb_img", media.getThumb_img());
            values.put("seconds", media.getSeconds());
            values.put("is_favorite", media.getIs_favorite());
            values.put("path", media.getPath());
            values.put("parent_type_id", media.getResource_type());
            values.put("is_audio", media.isAudio() ? 1 : 0);
            values.put("last_play_time", System.currentTimeMillis());
            // The record key is the media id plus the media-show flag. For example, the same id
            // played from a list and from the media show gives two rows.
            String whereClause = "media_id = ? and is_from_media_show = ?";
            String[] whereArgs = {media.getMedia_id() + "", (mIsFromMediaShow ? 1 : 0) + ""};
            // Tries an update first. Only when no row matched are the key columns added and a new
            // row inserted.
            if (dao.update(DBConstants.DB_USER_SEPERATE, "play_record", values, whereClause, whereArgs) == 0) {
                values.put("media_id", media.getMedia_id());
                values.put("is_from_media_show", mIsFromMediaShow ? 1 : 0);
                dao.insert(DBConstants.DB_USER_SEPERATE, "play_record", values);
            }
        } catch (Exception e) {
            // Database failures are only logged, and playback goes on.
            Log.e(TAG, "savePlayRecord fail, %s", e.getMessage());
        }
    }

    /**
     * 学习记录：把刚结束的这段播放时长（秒）按资源类型记入 learn_record。
     */
    private void saveLearnRecord() {
        if (mPlayStartTime == 0) {
            return;
        }
        long seconds = (System.currentTimeMillis() - mPlayStartTime) / 1000;
        // The start time is reset before the checks, so a segment is counted at most once, even
        // when nothing is written. For example, a start 95400 ms ago gives 95 seconds; fractions
        // of a second are dropped.
        mPlayStartTime = 0;
        ResultSchoolMediaInfo.Data media = mApp.getMedia(mApp.getmCurrentIndex());
        // With no current item, or during an ad, the measured time is thrown away.
        if (media == null || mIsPlayingAD) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("media_id", media.getMedia_id());
            values.put("parent_type_id", media.getResource_type());
            values.put("play_time", seconds);
            values.put("add_time", System.currentTimeMillis());
            new MyDatabaseDao(this).insert(DBConstants.DB_USER_SEPERATE, "learn_record", values);
        } catch (Exception e) {
            Log.e(TAG, "saveLearnRecord fail, %s", e.getMessage());
        }
    }

    private class ControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered this way runs on the main thread, the same thread as the
            // posted binder calls.
            String action = intent.getAction();
            Log.d(TAG, "onReceive %s", action);
            if (Constant.ACTION_PLAY.equals(action)) {
                play();
            } else if (Constant.ACTION_PAUSE.equals(action)) {
                pause();
            } else if (Constant.ACTION_STOP.equals(action)) {
                stop();
            } else if (Constant.ACTION_NEXT.equals(action)) {
                next();
            } else if (Constant.ACTION_PREVIOUS.equals(action)) {
                previous();
            } else if (Constant.ACTION_JUMR.equals(action)) {
                // Without a position extra, the current item is loaded again.
                prepareAndPlay(intent.getIntExtra("position", mApp.getmCurrentIndex()));
            } else if (Constant.ACTION_SEEK.equals(action)) {
                // seekcurr is a percentage, with 0 when the extra is missing.
                seek(intent.getIntExtra("seekcurr", 0));
            } else if (Constant.ACTION_SET_PLAYMODE.equals(action)) {
                // The new mode is kept only in memory here and takes effect at the next
                // completion.
                mPlayMode = intent.getIntExtra("play_mode", Constant.PLAY_MODE_AUTO_NEXT);
            } else if (Constant.ACTION_RESET_AD.equals(action)) {
                // 离开播放页时广告不再继续：直接播放媒体本身
                if (mIsPlayingAD && hasPlayer()) {
                    // Reuses the ad-finished path of onCompletion, which loads the media itself.
                    // The mIsPlayingAD check keeps a normal item from being treated as finished.
                    onCompletion(mPlayer);
                }
            }
        }
    }
}
