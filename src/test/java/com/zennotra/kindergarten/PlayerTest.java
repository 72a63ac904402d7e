/*
 * Drives the app's media player under Robolectric, from a parent's sign-in through the kid tab,
 * the learn record page or My Downloads into MediaPlayerActivity. It checks titles, playback
 * state, next and previous, play mode, the sleep timer, collecting, downloading, sharing and the
 * play queue. Each test first gives ShadowMediaPlayer a duration for every URL it will play,
 * because the shadow player cannot prepare an unknown source. Opening a player screen only queues
 * service start intents, so runStartedService must follow each opening to hand them to
 * MusicPlayerService. AppStart.await polls until asynchronous loads and callbacks have settled
 * before anything is asserted.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.activity.setting.SleepModeSettingActivity;
import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.entity.ResultDownloadMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.mediaplayer.FullScreenMediaPlayerActivity;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayRecordByTypeIdActivity;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.mediaplayer.MusicPlayerService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StandInServer;

/** The player: a list played from the learn record page, then again from its play record list, and shared. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The download check looks up this URL in DownloadDBHelper, so it must match the URL of the
     * first song that the record list plays.
     */
    private static final String SONG = "http://files.kidsapp.example/content/m3001.mp3";
    private static final String STORY = "http://files.kidsapp.example/content/m3004.mp3";

    /**
     * Built from the first start intent found and then reused, so every later start reaches the
     * one service holding the playing state; JUnit makes a new test instance per test, so each
     * test begins with null.
     */
    private ServiceController<MusicPlayerService> mService;

    /**
     * runs the player service as Android runs it, with each start that the screen asks for, until
     * the one that plays a new item
     */
    private void runStartedService() throws Exception {
        // Each poll delivers at most one queued start, so any command that does not carry
        // key_is_play_new is still run and the loop keeps going; an empty queue returns false and
        // waits.
        AppStart.await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started == null) {
                return false;
            }
            if (mService == null) {
                // create() runs the service's onCreate only once, on the first intent, before any
                // start command reaches it.
                mService = Robolectric.buildService(MusicPlayerService.class, started).create();
            }
            // Flags 0 and start id 1 are passed on every start; the service sees the intent it was
            // really started with.
            mService.withIntent(started).startCommand(0, 1);
            // A start intent without the extra counts as false, so only the start that plays a new
            // item ends the wait.
            return started.getBooleanExtra("key_is_play_new", false);
        });
    }

    /** a parent signed in plays the first media of the kid tab's link (not on WiFi: after the question) */
    private MediaPlayerActivity playFirstOf(int link) throws Exception {
        // The server is reset before the sign-in, so the kid tab and media lists load from a fresh
        // server state.
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        ListView resources = KidTabTest.list(home, R.id.homepage_list_lv);
        // The links appear only after the resource list has loaded, so the click waits for the
        // link view to exist.
        AppStart.await(() -> KidTabTest.linkView(resources, link) != null);
        KidTabTest.linkView(resources, link).performClick();
        MediaTypeActivity medias = AppStart.next(home, MediaTypeActivity.class);
        ListView list = KidTabTest.list(medias, R.id.media_list_lv);
        // Adapter counts include the header rows, so with one header the count must exceed 2,
        // which means at least two media rows; the player then has a next item.
        AppStart.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        // Position getHeaderViewsCount() is the first media row, just below the headers.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The latest dialog is the not-on-WiFi question; its positive button lets playback go on.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        MediaPlayerActivity player = AppStart.next(medias, MediaPlayerActivity.class);
        // Must come after the activity starts, since the screen has only queued the service start
        // so far.
        runStartedService();
        return player;
    }

    private static String title(MediaPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.tv_songname)).getText().toString();
    }

    @Test
    public void theRecordListPlaysWhatWasPlayedAndThePlayerMovesCollectsAndDownloads() throws Exception {
        // the device's decoder: the two songs play ten minutes each
        for (String path : new String[]{SONG, "http://files.kidsapp.example/content/m3002.mp3"}) {
            // The second MediaInfo argument is a zero preparation delay, so preparing completes
            // without the scheduler being advanced.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        KidTabTest.list(home, R.id.homepage_list_lv);
        home.findViewById(R.id.kid_fragment_learn_record_rb).performClick();
        TextView recommended = (TextView) home.findViewById(R.id.daily_introduce_part_1_tv);
        // The recommendation text is filled asynchronously; tapping its row before it shows would
        // open nothing useful.
        AppStart.await(() -> "小星星".equals(recommended.getText().toString()));
        home.findViewById(R.id.daily_introduce_part_1_ll).performClick();
        MediaPlayerActivity first = AppStart.next(home, MediaPlayerActivity.class);
        runStartedService();
        MediaApplication playing = MediaApplication.getInstance(first);
        AppStart.await(() -> "小星星".equals(title(first)) && playing.isPlayerPlaying());
        first.findViewById(R.id.btn_next).performClick();
        // Index 1 is the second item of the zero-based play list, so next moved exactly one step.
        AppStart.await(() -> "两只老虎".equals(title(first)) && playing.getmCurrentIndex() == 1 && playing.isPlayerPlaying());
        // Finishing the player returns to the home screen, where the record entry can be tapped.
        first.finish();

        // 磨耳朵: the songs played, the last first; a row plays the list from it
        home.findViewById(R.id.learn_record_grinding_ear_ll).performClick();
        MediaPlayRecordByTypeIdActivity records = AppStart.next(home, MediaPlayRecordByTypeIdActivity.class);
        ListView rows = (ListView) records.findViewById(R.id.media_play_record_lv);
        // Rows are newest first: 两只老虎 was played last, so it is row 0 and 小星星 is row 1.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("两只老虎", ((ResultSchoolMediaInfo.Data) rows.getAdapter().getItem(0)).getName());
        // Tapping row 1 starts at 小星星 while keeping the whole record list as the queue, so
        // previous then reaches row 0 and next comes back.
        rows.performItemClick(null, 1, 1);
        MediaPlayerActivity player = AppStart.next(records, MediaPlayerActivity.class);
        runStartedService();
        AppStart.await(() -> "小星星".equals(title(player)));
        player.findViewById(R.id.btn_previous).performClick();
        AppStart.await(() -> "两只老虎".equals(title(player)));
        player.findViewById(R.id.btn_next).performClick();
        AppStart.await(() -> "小星星".equals(title(player)));

        player.findViewById(R.id.play_mode_ib).performClick();
        // One tap moves the play mode on to random, which the player reports only through a toast.
        assertEquals(player.getString(R.string.media_player_playmode_random), ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.media_play_sleep_mode_rl).performClick();
        SleepModeSettingActivity sleep = AppStart.next(player, SleepModeSettingActivity.class);
        ((RadioButton) sleep.findViewById(R.id.sleep_mode_10_minutes_rb)).setChecked(true);
        TextView left = (TextView) player.findViewById(R.id.media_play_sleep_mode_tv);
        // Accepts 10'00" or 09'50" through 09'59", which allows the countdown up to ten seconds of
        // ticking before the check.
        AppStart.await(() -> left.getText().toString().matches("(10'00|09'5\\d)\""));

        ImageView collect = (ImageView) player.findViewById(R.id.media_player_collection_iv);
        collect.performClick();
        // Collecting is confirmed by the icon's drawable switching to media_collection.
        AppStart.await(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.media_collection);

        player.findViewById(R.id.media_player_download_iv).performClick();
        // Polls for both the download record of SONG and the finished toast before going on.
        AppStart.await(() -> DownloadDBHelper.getDownloadInfoByURL(player, SONG) != null
                && String.valueOf(ShadowToast.getTextOfLatestToast()).contains("下载完毕"));
        assertNotNull(DownloadDBHelper.getDownloadInfoByURL(player, SONG));

        player.findViewById(R.id.media_player_share_iv).performClick();
        AlertShareActivity share = AppStart.next(player, AlertShareActivity.class);
        GridView targets = (GridView) share.findViewById(R.id.gv_alert_share);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            // A fresh cell is built for each position, with no view to reuse, so its ItemText
            // label can be read without any layout pass.
            names.add(((TextView) targets.getAdapter().getView(i, null, targets).findViewById(R.id.ItemText)).getText().toString());
        }
        // The share targets are compared in order as well as by name.
        assertEquals(Arrays.asList("微信", "微信朋友圈", "新浪微博", "QQ", "QQ空间"), names);
    }

    @Test
    public void theEndOfAVideoInFullScreenLeavesTheFullScreenOpen() throws Exception {
        // Two videos are registered so that the end of the first has a next video to move on to.
        for (String path : new String[]{"http://files.kidsapp.example/content/m3005.mp4", "http://files.kidsapp.example/content/m3006.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        // 203 is the kid tab link whose media list holds these videos.
        MediaPlayerActivity player = playFirstOf(203);
        MediaApplication playing = MediaApplication.getInstance(player);
        AppStart.await(() -> "认识颜色".equals(title(player)) && playing.isPlayerPlaying());

        player.findViewById(R.id.header_fullscreen).performClick();
        FullScreenMediaPlayerActivity full = AppStart.next(player, FullScreenMediaPlayerActivity.class);
        // Fires the shadow player's completion callback, as if the current video had played to its
        // end.
        shadowOf(playing.getPlayer()).invokeCompletionListener();
        // the player page beneath goes on to the next video
        runStartedService();
        // The full screen page is still open after the page beneath has moved on to the next item.
        assertFalse(full.isFinishing());
    }

    @Test
    public void aRelatedStoryTappedPlaysWithoutTakingTheShownStorysPlaceInTheList() throws Exception {
        for (String path : new String[]{"http://files.kidsapp.example/content/m3003.mp3", STORY}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        // 202 is the story link; its first story starts playing.
        MediaPlayerActivity player = playFirstOf(202);
        ViewGroup related = (ViewGroup) player.findViewById(R.id.media_player_related_story_rl);
        // Waits for the single related story view to be added beside the playing title.
        AppStart.await(() -> "龟兔赛跑".equals(title(player)) && related.getChildCount() == 1);
        related.getChildAt(0).performClick();
        // the story beside it now, with the first one as its related story
        AppStart.await(() -> "小马过河".equals(title(player)) && related.getChildCount() == 1 && "龟兔赛跑".equals(
                ((TextView) related.getChildAt(0).findViewById(R.id.item_related_story_title_tv)).getText().toString()));
        List<String> names = new ArrayList<String>();
        // The queue keeps the media page's list in its own order, so the tapped related story
        // neither replaced nor moved ahead of the first story.
        for (ResultSchoolMediaInfo.Data media : MediaApplication.getInstance(player).getMusics()) {
            names.add(media.getName());
        }
        assertEquals(Arrays.asList("龟兔赛跑", "小马过河"), names);
    }

    @Test
    public void aDownloadedStoryIsListedInMyDownloadsAndPlaysThereAndItsDeleteRemovesIt() throws Exception {
        // Only STORY is registered, since it is the only item this test plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STORY), new ShadowMediaPlayer.MediaInfo(600000, 0));
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        ListView resources = KidTabTest.list(home, R.id.homepage_list_lv);
        AppStart.await(() -> KidTabTest.linkView(resources, 202) != null);
        KidTabTest.linkView(resources, 202).performClick();
        MediaTypeActivity stories = AppStart.next(home, MediaTypeActivity.class);
        ListView medias = KidTabTest.list(stories, R.id.media_list_lv);
        AppStart.await(() -> medias.getAdapter() != null && medias.getAdapter().getCount() > medias.getHeaderViewsCount() + 1);
        // Position getHeaderViewsCount() + 1 is the second media row; its name is asserted before
        // it is tapped.
        assertEquals("小马过河", ((ResultSchoolMediaInfo.Data) medias.getAdapter().getItem(medias.getHeaderViewsCount() + 1)).getName());
        medias.performItemClick(null, medias.getHeaderViewsCount() + 1, 0);
        // not on WiFi: played after the question
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        MediaPlayerActivity player = AppStart.next(stories, MediaPlayerActivity.class);
        runStartedService();
        AppStart.await(() -> "小马过河".equals(title(player)));
        player.findViewById(R.id.media_player_download_iv).performClick();
        AppStart.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("下载完毕"));
        // Finishing the player returns to home, where the mine tab holds the downloads entry.
        player.finish();

        home.findViewById(R.id.kindergarten_homepage_mine_ll).performClick();
        // The entry is polled until it exists and has a click listener, since the mine tab fills
        // it in asynchronously.
        AppStart.await(() -> home.findViewById(R.id.layout_mine_media_download) != null
                && home.findViewById(R.id.layout_mine_media_download).hasOnClickListeners());
        home.findViewById(R.id.layout_mine_media_download).performClick();
        MineDownloadActivity downloads = AppStart.next(home, MineDownloadActivity.class);
        ListView audio = ((PullToRefreshListView) downloads.findViewById(R.id.fragment_collection_audio_listview)).getRefreshableView();
        // Exactly one row beyond the headers means the single finished download is listed.
        AppStart.await(() -> audio.getAdapter().getCount() == audio.getHeaderViewsCount() + 1);
        assertEquals("小马过河", ((ResultDownloadMediaInfo.Data) audio.getAdapter().getItem(audio.getHeaderViewsCount())).getName());
        // the list plays from its second tap (the first one sets the list's player)
        audio.performItemClick(null, audio.getHeaderViewsCount(), 0);
        // The second tap on the same row is the one that opens the player.
        audio.performItemClick(null, audio.getHeaderViewsCount(), 0);
        MediaPlayerActivity again = AppStart.next(downloads, MediaPlayerActivity.class);
        runStartedService();
        AppStart.await(() -> "小马过河".equals(title(again)) && MediaApplication.getInstance(again).isPlayerPlaying());
        again.finish();

        // The right header button switches the list into edit mode, which shows each row's
        // checkbox.
        downloads.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(() -> audio.findViewById(R.id.mine_collection_checkbox).isShown());
        downloads.findViewById(R.id.mine_collection_choose_audio_tv).performClick();
        // Choose-all for audio checks the row's box, marking it for the delete below.
        AppStart.await(() -> ((CheckBox) audio.findViewById(R.id.mine_collection_checkbox)).isChecked());
        downloads.findViewById(R.id.mine_collection_delete_audio_tv).performClick();
        assertEquals("删除 小马过河 文件成功", ShadowToast.getTextOfLatestToast());
        // A count equal to the header count leaves no download rows: the deleted story is gone
        // from the list.
        assertEquals(audio.getHeaderViewsCount(), audio.getAdapter().getCount());
    }
}
