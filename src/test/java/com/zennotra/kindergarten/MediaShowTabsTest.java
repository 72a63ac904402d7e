/*
 * Tests MediaShowTabActivity reached two ways: from the function pager under the 宝贝 tab's banner,
 * and from a teacher's 发布 screen under 我的. The helpers find a view by its shown text through
 * AppStart.withText and climb its parents to the clickable cell or to the row that holds the dub
 * button. Several tests put data on the server through API calls before touching any screen. Tests
 * that play the drawing video register its length on ShadowMediaPlayer before the server reset and
 * sign-in. The tests that open the drawing detail screens finish them and run the main looper at
 * the end, so their seek bar thread stops before the next test.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.brilemex.child.activity.DrawBooksDubbingActivity;
import com.brilemex.child.activity.DrawBooksListActivity;
import com.brilemex.child.activity.DrawVideoDetailActivity;
import com.brilemex.child.activity.DrawVideoUserDetailActivity;
import com.brilemex.child.activity.ImageUploadInMediaShowActivity;
import com.brilemex.child.activity.LoadingImageActivity;
import com.brilemex.child.activity.MediaShowTabActivity;
import com.brilemex.child.activity.VideoUploadInMediaShowActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawVideoCompleteData;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.videorecorder.FFmpegRecorderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.server.StandInServer;

/** The picture-book dubbing and drawing-video tabs that the 宝贝 tab's function pager opens, and the video show that a teacher's 发布 opens. */
@RunWith(RobolectricTestRunner.class)
public class MediaShowTabsTest {

    /** the function of the pager under the banner, as a finger taps its name */
    private static MediaShowTabActivity openFunction(KindergartenHomepageActivity home, String name) throws Exception {
        // The wait only checks for the text; the view is looked up again on the next line because
        // the lambda's result is not kept.
        AppStart.await(() -> AppStart.withText(home.getWindow().getDecorView(), name) != null);
        View cell = AppStart.withText(home.getWindow().getDecorView(), name);
        // The text view itself may have no click listener, so the loop climbs to the nearest
        // ancestor that has one, which is taken to be the pager cell.
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        return AppStart.next(home, MediaShowTabActivity.class);
    }

    /** the "dub" button of the row that shows the book's name, once the tab lists it */
    private static View dubButton(MediaShowTabActivity tab, String book) throws Exception {
        AppStart.await(() -> AppStart.withText(tab.getWindow().getDecorView(), book) != null);
        View row = AppStart.withText(tab.getWindow().getDecorView(), book);
        // Every row has its own view with this id, so climbing from the book's name finds the dub
        // button of that book's row and not the first one in the list.
        while (row.findViewById(R.id.item_draw_books_dub_tv) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.item_draw_books_dub_tv);
    }

    /** the clickable view that holds the text, once the screen shows it */
    private static View tapTarget(Activity screen, String text) throws Exception {
        AppStart.await(() -> AppStart.withText(screen.getWindow().getDecorView(), text) != null);
        View v = AppStart.withText(screen.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void aMemberWhoDrewAVideoIsListedUnderItAndTheirDrawingOpens() throws Exception {
        // MediaInfo(600000, 0) gives the video a 600 s length and no preparation delay, so the
        // players on the drawing screens prepare at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.kidsapp.example/content/v4101.mp4"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        AtomicBoolean uploaded = new AtomicBoolean();
        // The drawing is uploaded for video 4101, the same number as in the registered video file,
        // by the member signed in just above.
        API.uploadDrawVideoDubbing(1, true, 4101, 10, "星星幼儿园", "小明", "", "我画的小鸡", 90, "90,90", null,
                new CallBack<ResultDrawVideoCompleteData>() {
                    @Override
                    public void success(ResultDrawVideoCompleteData t) {
                        // The test goes on only when the answer counts one person, this member's
                        // single drawing, so a drawing left from elsewhere would hold it here.
                        uploaded.set(t.getData().getPeople() == 1);
                    }
                });
        AppStart.await(uploaded::get);
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        MediaShowTabActivity drawing = openFunction(home, "绘画视频");
        // The drawing tab's rows use the same dub button layout, so the button on the "画小鸡" row
        // opens that video's detail screen.
        dubButton(drawing, "画小鸡").performClick();
        DrawVideoDetailActivity video = AppStart.next(drawing, DrawVideoDetailActivity.class);
        // The drawer's name in the detail screen opens the screen of that member's drawing.
        tapTarget(video, "小明").performClick();
        DrawVideoUserDetailActivity drawn = AppStart.next(video, DrawVideoUserDetailActivity.class);
        AppStart.await(() -> AppStart.withText(drawn.getWindow().getDecorView(), "小明") != null);
        AppStart.await(() -> AppStart.withText(drawn.getWindow().getDecorView(), "画小鸡") != null);
        // leaving the screen ends its seek bar thread (100 ms a round) before the next test signs out
        drawn.finish();
        // 300 ms covers three 100 ms rounds of the seek bar thread; idling afterwards runs
        // anything that it posted to the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the member's drawing of video 4101, uploaded as the upload screen sends it */
    private static void drawChick(String child) throws Exception {
        AtomicBoolean uploaded = new AtomicBoolean();
        API.uploadDrawVideoDubbing(1, true, 4101, 10, "星星幼儿园", child, "", "我画的小鸡", 90, "90,90", null,
                new CallBack<ResultDrawVideoCompleteData>() {
                    @Override
                    public void success(ResultDrawVideoCompleteData t) {
                        uploaded.set(true);
                    }
                });
        AppStart.await(uploaded::get);
    }

    @Test
    public void aDrawingFourthInTheHotListOpensAsItsOwnMembersDrawingAndTakesAComment() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.kidsapp.example/content/v4101.mp4"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        StandInServer.reset();
        // The teacher's account draws three times, so those three drawings come before the
        // parent's one.
        AppStart.signIn("demo_teacher", "demo123456");
        drawChick("小红");
        drawChick("小刚");
        drawChick("小丽");
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        drawChick("小明");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        MediaShowTabActivity drawing = openFunction(home, "绘画视频");
        dubButton(drawing, "画小鸡").performClick();
        DrawVideoDetailActivity video = AppStart.next(drawing, DrawVideoDetailActivity.class);
        // The tapped row belongs to the teacher's account, so the parent opens another member's
        // drawing.
        AppStart.await(() -> AppStart.withText(video.findViewById(R.id.draw_video_good_recyclerView), "小红") != null);
        View row = AppStart.withText(video.findViewById(R.id.draw_video_good_recyclerView), "小红");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        DrawVideoUserDetailActivity drawn = AppStart.next(video, DrawVideoUserDetailActivity.class);
        // The comment tip's view existing shows that the drawing screen's layout has been built.
        AppStart.await(() -> drawn.findViewById(R.id.comment_tip_ll) != null);
        // Read now but asserted only after the screen is finished, so a failing assertion still
        // leaves the seek bar thread stopped.
        int details = drawn.findViewById(R.id.detail_tv).getVisibility();
        // a comment sent on it shows in its comments
        ((EditText) drawn.findViewById(R.id.media_show_detail_input_comment_et)).setText("画得真好");
        drawn.findViewById(R.id.media_show_detail_input_comment_btn).performClick();
        AppStart.await(() -> AppStart.withText(drawn.findViewById(R.id.draw_books_comment_listview), "画得真好") != null);
        drawn.finish();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // another member's drawing: only its comments, no details tab
        assertEquals(View.GONE, details);
    }

    @Test
    public void theTabPanelListsEachTabOnceAfterARefresh() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        MediaShowTabActivity show = openFunction(home, "萌宝秀");
        GridView panel = (GridView) show.findViewById(R.id.gridview);
        View refresh = show.findViewById(R.id.btn_refresh);
        // The refresh button is enabled again once loading has ended, which marks when the tab
        // count can be read.
        AppStart.await(refresh::isEnabled);
        int tabs = panel.getAdapter().getCount();
        assertTrue(tabs > 0);
        refresh.performClick();
        AppStart.await(refresh::isEnabled);
        // The same count after a refresh means that the tabs were reloaded, not appended to those
        // already shown.
        assertEquals(tabs, panel.getAdapter().getCount());
    }

    @Test
    public void aPhotoUploadedToTheBabyShowIsPrefilledAndThenListedInItsTab() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        MediaShowTabActivity show = openFunction(home, "萌宝秀");
        AppStart.await(() -> show.findViewById(R.id.fragment_media_show_headerview_ll) != null);
        show.findViewById(R.id.fragment_media_show_headerview_ll).performClick();
        // The request has to be peeked before AppStart.next takes the start, because the upload's
        // result is handed back with it further down.
        Intent started = shadowOf(show).peekNextStartedActivityForResult().intent;
        ImageUploadInMediaShowActivity upload = AppStart.next(show, ImageUploadInMediaShowActivity.class);
        EditText school = upload.findViewById(R.id.image_upload_school_name_et);
        // The school name is filled in from the server, so the test waits for it before typing.
        AppStart.await(() -> "星星幼儿园".equals(school.getText().toString()));

        ((EditText) upload.findViewById(R.id.image_upload_title_et)).setText("我的画");
        ((ViewGroup) ((ViewGroup) upload.findViewById(R.id.image_upload_gl)).getChildAt(0)).getChildAt(0).performClick();
        upload.findViewById(R.id.image_upload_image_iv).performClick();
        // Image taps open the AlertButtonActivity source chooser; the test skips driving it and
        // answers with its result instead.
        Intent picker = shadowOf(upload).getNextStartedActivity();
        assertEquals(AlertButtonActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer carries avatar 4 and img_path pointing to a 64x64 PNG written to the cache
        // folder, as if a picture had been chosen.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("avatar", 4).putExtra("img_path", photo.getAbsolutePath()));
        upload.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(upload::isFinishing);
        // The show screen receives the upload's result code with no data, which makes it list the
        // new photo under its title.
        shadowOf(show).receiveResult(started, shadowOf(upload).getResultCode(), null);
        AppStart.await(() -> AppStart.withText(show.getWindow().getDecorView(), "我的画") != null);
    }

    @Test
    public void theDubbingTabListsItsBooksAndAllOfThemAndTheDrawingTabItsVideosAndEachOpens() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.kidsapp.example/content/v4101.mp4"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();

        MediaShowTabActivity dubbing = openFunction(home, "绘本配音");
        // The pager cell opens MediaShowTabActivity with type 33 for dubbing, and with 17 for
        // drawing further down.
        assertEquals(33, dubbing.getmTypeId());
        dubButton(dubbing, "小熊找妈妈").performClick();
        LoadingImageActivity loading = AppStart.next(dubbing, LoadingImageActivity.class);
        // LoadingImageActivity closes itself once ready and starts the dubbing screen, whose
        // intent is checked for book 4001.
        AppStart.await(loading::isFinishing);
        Intent dub = shadowOf(loading).getNextStartedActivity();
        assertEquals(DrawBooksDubbingActivity.class.getName(), dub.getComponent().getClassName());
        assertEquals(4001, dub.getIntExtra("msg_id", 0));
        // The tab header's dub item opens the full book list, which shows books beyond those in
        // the tab.
        dubbing.findViewById(R.id.draw_books_story_show_headerview_dub_ll).performClick();
        DrawBooksListActivity more = AppStart.next(dubbing, DrawBooksListActivity.class);
        AppStart.await(() -> AppStart.withText(more.getWindow().getDecorView(), "好朋友") != null);

        MediaShowTabActivity drawing = openFunction(home, "绘画视频");
        assertEquals(17, drawing.getmTypeId());
        dubButton(drawing, "画小鸡").performClick();
        DrawVideoDetailActivity video = AppStart.next(drawing, DrawVideoDetailActivity.class);
        AppStart.await(() -> AppStart.withText(video.getWindow().getDecorView(), "跟着视频画一只小鸡") != null);
    }

    /** records for that many seconds on the recorder */
    private static void record(FFmpegRecorderActivity recorder, int seconds) {
        recorder.findViewById(R.id.ffmpeg_recorder_record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        recorder.findViewById(R.id.ffmpeg_recorder_record_btn).performClick();
    }

    @Test
    public void aVideoRecordedAgainIsUploadedWithItsOwnLength() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_mine_ll).performClick();
        AppStart.await(() -> home.findViewById(R.id.mine_kindergarten_publish_tv) != null
                && home.findViewById(R.id.mine_kindergarten_publish_tv).isShown());
        home.findViewById(R.id.mine_kindergarten_publish_tv).performClick();
        PublishActivity publish = AppStart.next(home, PublishActivity.class);
        publish.findViewById(R.id.mine_kindergarten_video_show_tv).performClick();
        MediaShowTabActivity show = AppStart.next(publish, MediaShowTabActivity.class);
        tapTarget(show, "我要上传视频").performClick();
        AlertButtonActivity source = AppStart.next(show, AlertButtonActivity.class);
        source.findViewById(R.id.btn_alert_button_1).performClick();
        FFmpegRecorderActivity recorder = AppStart.next(source, FFmpegRecorderActivity.class);
        // The first recording is 20 s long and leads straight to the upload screen.
        record(recorder, 20);
        VideoUploadInMediaShowActivity upload = AppStart.next(recorder, VideoUploadInMediaShowActivity.class);

        upload.findViewById(R.id.video_upload_rerecording_tv).performClick();
        // Peeked before AppStart.next takes the start, so the second recorder's result can be sent
        // back to the upload screen.
        Intent again = shadowOf(upload).peekNextStartedActivityForResult().intent;
        FFmpegRecorderActivity second = AppStart.next(upload, FFmpegRecorderActivity.class);
        record(second, 5);
        // The second recorder's result intent names the file path under "item"; the test writes
        // 4096 bytes there.
        Intent recorded = shadowOf(second).getResultIntent();
        // the phone's recorder has written the video there
        try (FileOutputStream out = new FileOutputStream(recorded.getStringExtra("item"))) {
            out.write(new byte[4096]);
        }
        shadowOf(upload).receiveResult(again, shadowOf(second).getResultCode(), recorded);
        ((EditText) upload.findViewById(R.id.video_upload_title_et)).setText("我的视频");
        ((ViewGroup) ((ViewGroup) upload.findViewById(R.id.video_upload_gl)).getChildAt(0)).getChildAt(0).performClick();
        upload.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(upload::isFinishing);

        // An anonymous subclass keeps ResultMediaShow as the answer type for the API call.
        Classroom.Got<ResultMediaShow> mine = new Classroom.Got<ResultMediaShow>() {};
        API.getMediaShowInfo(Utilities.getUtypeInSchool(show), true, true, 101, 1, false, 1, mine);
        // Lengths are in milliseconds and the division truncates, so 5000 to 5999 ms all give 5:
        // the 5 s recording replaced the 20 s one.
        assertEquals(5, mine.get().getData().get(0).getVideo_length() / 1000);
    }
}
