/*
 * Drives MusicPlayerService through its AIDL MusicListener, with two audio items registered with
 * Robolectric's ShadowMediaPlayer. setUp puts the list into MediaApplication at position 0 in
 * auto-next mode and records every ACTION_AUTO_NEXT broadcast. Each call is followed by idling the
 * main looper, so posted work runs before the checks. The tests cover the recent-play record, an
 * ad-then-video item stopped while the video loads, and the broadcast sent when an item ends.
 */
package com.brilemex.child.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.entity.ResultSchoolMediaInfo;

import com.zennotra.kindergarten.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stub.server.StandInServer;

/**
 * The player service plays the shared list, keeps one recent-play record per item, and tells the
 * player page what to do when an item ends.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {

    private Context mContext;
    private MusicPlayerService mService;
    private MusicListener mListener;
    /**
     * Filled by the receiver registered in setUp, one intent per auto-next broadcast.
     */
    private final List<Intent> mBroadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        mContext = AppStart.signIn("demo_parent", "demo123456").getApplicationContext();
        ArrayList<ResultSchoolMediaInfo.Data> list = new ArrayList<ResultSchoolMediaInfo.Data>();
        for (int i = 1; i <= 2; i++) {
            ResultSchoolMediaInfo.Data data = new ResultSchoolMediaInfo.Data();
            data.setMedia_id(i);
            data.setName("song" + i);
            data.setIs_audio(1);
            data.setResource_type(1);
            data.setPath("http://media.example/" + i + ".mp3");
            list.add(data);
            // Registers each path with ShadowMediaPlayer as 60000 ms long, prepared with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data.getPath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        MediaApplication.getInstance(mContext).setMediaListAndPlayPos(list, 0);
        // Auto-next is the mode under which the last test expects the end-of-item broadcast.
        MediaApplication.musicPreference.savaPlayMode(mContext, Constant.PLAY_MODE_AUTO_NEXT);

        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        }, new IntentFilter(Constant.ACTION_AUTO_NEXT));

        mService = Robolectric.buildService(MusicPlayerService.class).create().get();
        // The binder is wrapped as the test's MusicListener; the service lives in this process, so
        // the calls reach it directly.
        mListener = MusicListener.Stub.asInterface(mService.onBind(new Intent()));
    }

    /**
     * Counts play_record rows for media 1, the item at position 0.
     */
    private int playRecordCount() {
        return new MyDatabaseDao(mContext).queryRecords(DBConstants.DB_USER_SEPERATE, "play_record",
                new String[]{"media_id"}, "media_id = ?", new String[]{"1"}, null, null, null).size();
    }

    @Test
    public void playingAnItemAgainKeepsOneRecentPlayRecord() throws Exception {
        mListener.play();
        // Runs the main-looper tasks that are due, so preparation and start have happened before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MediaApplication.getInstance(mContext).isPlayerPlaying());
        assertEquals(1, playRecordCount());

        // Jumping to the same position plays item 1 again, and its record stays a single row.
        mListener.jump(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, playRecordCount());
    }

    @Test
    public void stoppingWhileAVideoLoadsAfterItsAdSavesNoLearningTime() throws Exception {
        ResultSchoolMediaInfo.Data video = MediaApplication.getInstance(mContext).getMedia(0);
        // Turns item 0 into a video with an ad in front; the ad is 5000 ms long and ready at once.
        video.setIs_audio(0);
        video.setAd_path("http://media.example/ad.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAd_path()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // the video itself takes ten seconds to load
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 10000));
        // Play starts the ad, and completing it moves to the video. The video is still preparing,
        // because idle() does not advance the clock past its 10000 ms delay.
        mListener.play();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(MediaApplication.getInstance(mContext).getPlayer()).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();

        // Stopping now, before the video ever played, must leave no learn_record row for media 1.
        mListener.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new MyDatabaseDao(mContext).queryRecords(DBConstants.DB_USER_SEPERATE, "learn_record",
                new String[]{"play_time"}, "media_id = ?", new String[]{"1"}, null, null, null).size());
    }

    @Test
    public void theEndOfAnItemAsksThePlayerPageForTheNext() throws Exception {
        mListener.play();
        shadowOf(Looper.getMainLooper()).idle();

        // Ending the first item in auto-next mode must send exactly one broadcast, with no item
        // extra.
        shadowOf(MediaApplication.getInstance(mContext).getPlayer()).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, mBroadcasts.size());
        assertEquals(null, mBroadcasts.get(0).getStringExtra("item"));
    }
}
