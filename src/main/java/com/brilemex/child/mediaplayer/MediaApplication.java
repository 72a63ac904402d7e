/*
 * Holds one shared playback state for the process: the play list, the current position in it, and
 * the MediaPlayer the service is using, plus static settings for play mode and audio limits. List
 * pages fill it with setMediaListAndPlayPos. MusicPlayerService moves the position with
 * getNextIndex, getPreviousIndex and setCurrentIndex, and registers its player through setPlayer.
 * Pages read that player for progress. exit tears playback down from outside the service.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.sdk.Log;

import java.util.ArrayList;

/**
 * 播放列表与当前位置：列表页把要播放的媒体和起始位置放在这里，播放页与 MusicPlayerService
 * 从这里读取。MusicPlayerService 播放时把它的 MediaPlayer 放在这里，播放页用它显示进度和视频画面。
 */
public class MediaApplication {

    private static final String TAG = "childedu.MediaApplication";

    /**
     * Created lazily by getInstance. The synchronized getter keeps two threads from creating two
     * instances.
     */
    private static MediaApplication mInstance;

    /** 播放模式的保存与读取 */
    public static MusicPreference musicPreference = new MusicPreference();

    /** 本次连续播放的音频个数，用户操作时清零 */
    public static int mAudioPlayAmount = 0;
    /** 连续播放的音频个数上限，mIsAudioAmountLimit 为 true 时有效 */
    public static int mAudioAmountLimit = Integer.MAX_VALUE;
    /**
     * MusicPlayerService checks this together with mAudioPlayAmount before loading an audio item
     * and after one finishes.
     */
    public static boolean mIsAudioAmountLimit = false;
    /** 睡眠模式的播放时长（秒），Integer.MAX_VALUE 表示不限 */
    public static int mAudioTimeLimit = Integer.MAX_VALUE;
    public static boolean mIsAudioTimeLimit = false;

    private Context mContext;

    private ArrayList<ResultSchoolMediaInfo.Data> mMusics = new ArrayList<ResultSchoolMediaInfo.Data>();

    private int mCurrentIndex = 0;

    private MediaPlayer mPlayer;

    private MediaApplication(Context context) {
        // Keeping the application context means this process-long singleton does not hold on to
        // the activity or service that first asked for it.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MediaApplication getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MediaApplication(context);
        }
        return mInstance;
    }

    /**
     * 设置播放列表和要播放的位置。列表复制一份保存，列表页之后清空或刷新自己的数据不影响正在播放的列表。
     */
    public synchronized void setMediaListAndPlayPos(ArrayList<ResultSchoolMediaInfo.Data> list, int pos) {
        mMusics = list != null ? new ArrayList<ResultSchoolMediaInfo.Data>(list)
                : new ArrayList<ResultSchoolMediaInfo.Data>();
        // pos is stored as given and is not checked against the list. getMedia turns an
        // out-of-range position into null.
        mCurrentIndex = pos;
        Log.i(TAG, "setMediaListAndPlayPos size=%s, pos=%s", mMusics.size(), pos);
    }

    public ArrayList<ResultSchoolMediaInfo.Data> getMusics() {
        // Returns the stored list itself, not a copy.
        return mMusics;
    }

    /**
     * 取列表中 pos 位置的媒体；位置不在列表内时返回 null。
     */
    public ResultSchoolMediaInfo.Data getMedia(int pos) {
        if (mMusics == null || pos < 0 || pos >= mMusics.size()) {
            return null;
        }
        return mMusics.get(pos);
    }

    public int getmCurrentIndex() {
        return mCurrentIndex;
    }

    void setCurrentIndex(int index) {
        mCurrentIndex = index;
    }

    /**
     * 顺序播放的下一首：最后一首之后回到第一首。
     */
    int getNextIndex() {
        if (mMusics == null || mMusics.size() == 0) {
            return 0;
        }
        // For example, with 3 items index 2 gives 0 and index 0 gives 1. An empty list gives 0.
        return mCurrentIndex >= mMusics.size() - 1 ? 0 : mCurrentIndex + 1;
    }

    /**
     * 顺序播放的上一首：第一首之前是最后一首。
     */
    int getPreviousIndex() {
        if (mMusics == null || mMusics.size() == 0) {
            return 0;
        }
        // For example, with 3 items index 0 gives 2 and index 2 gives 1.
        return mCurrentIndex <= 0 ? mMusics.size() - 1 : mCurrentIndex - 1;
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    void setPlayer(MediaPlayer player) {
        mPlayer = player;
    }

    public boolean isPlayerPlaying() {
        try {
            // MediaPlayer.isPlaying throws IllegalStateException in some states, such as after
            // release. That case is reported as not playing.
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * 退出播放：停止播放服务，释放播放器。
     */
    public void exit() {
        Log.i(TAG, "exit");
        // The service is stopped first and the player reference is cleared below. When the
        // service's hasPlayer then finds a different player here, it drops its own reference and
        // does not release the player a second time in onDestroy.
        mContext.stopService(new Intent(mContext, MusicPlayerService.class));
        if (mPlayer != null) {
            try {
                mPlayer.release();
            } catch (Exception e) {
                // A failing release is only logged, so the reference is still cleared and the flag
                // below is still set.
                Log.e(TAG, "exit release fail, %s", e.getMessage());
            }
            mPlayer = null;
        }
        // Tells the service and pages that no player is held any more.
        MusicPlayerService.mHasNeverPlay = true;
    }

    /**
     * 播放模式（Constant.PLAY_MODE_*）保存在 SharedPreferences 中。
     */
    public static class MusicPreference {

        private static final String PREFERENCE_NAME = "music_preference";
        private static final String KEY_PLAY_MODE = "play_mode";

        public int getPlayMode(Context context) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            // AUTO_NEXT is returned when no mode has been saved yet.
            return sp.getInt(KEY_PLAY_MODE, Constant.PLAY_MODE_AUTO_NEXT);
        }

        public void savaPlayMode(Context context, int playMode) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            // apply writes to disk in the background. getPlayMode already sees the new value
            // through the same SharedPreferences.
            sp.edit().putInt(KEY_PLAY_MODE, playMode).apply();
        }
    }
}
