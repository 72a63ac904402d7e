package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stub.server.StandInServer;

/** The app's own start and its host: the home page, a picked photo, the homework recorder. */
@RunWith(RobolectricTestRunner.class)
public class AppHostTest {

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    @Test
    public void theLauncherWithAStoredAccountOpensAHomePageThatStaysOpen() throws Exception {
        KindergartenHomepageActivity first = AppStart.signIn("demo_parent", "demo123456");

        // The second launch finds the account stored by the first sign-in and goes straight home.
        // Neither home page may finish the other.
        KindergartenHomepageActivity home = AppStart.next(AppStart.launch(), KindergartenHomepageActivity.class);
        assertFalse(first.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aPickedPhotoIsShownInTheUploadGridAndItsPostInTheClassNewsOfTeacherAndParents() throws Exception {
        // a photo that the phone's camera took (not in the app's cache, which a login empties)
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.png");
        photo.getParentFile().mkdirs();
        // The bitmap is 64x48 and all red, so reading a pixel from the grid later can prove that
        // this very file was decoded and shown.
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the device's pictures: that photo, as the media store lists it
        PhoneRows.hold(MediaStore.AUTHORITY, new Object[]{photo.getAbsolutePath(), 0});

        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        Activity news = open(home, "班级圈", ClassShareMsgActivity.class);
        news.findViewById(R.id.header_common_right_btn).performClick();
        // The right header button opens a popup rather than a screen, so its add-album entry is
        // reached through the latest popup window of the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.add_album_tv).performClick();
        ClassShareMsgUploadActivity upload = AppStart.next(news, ClassShareMsgUploadActivity.class);

        upload.findViewById(R.id.album_upload_add_btn).performClick();
        AlertButtonActivity picker = AppStart.next(upload, AlertButtonActivity.class);
        // The alert's second button and the confirmation of its dialog lead to the album screen;
        // without the dialog tap no AlbumActivity is started.
        picker.findViewById(R.id.btn_alert_button_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        AlbumActivity album = AppStart.next(picker, AlbumActivity.class);
        ((GridView) album.findViewById(R.id.album_gv)).performItemClick(null, 0, 0);
        album.findViewById(R.id.header_common_right_btn).performClick();
        // Results go back in reverse order of the chain: the album's result to the picker, then
        // the picker's to the upload screen. Each uses the intent that started the answering
        // screen as its request.
        shadowOf(picker).receiveResult(album.getIntent(), Activity.RESULT_OK, shadowOf(album).getResultIntent());
        shadowOf(upload).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        GridLayout grid = (GridLayout) upload.findViewById(R.id.class_share_msgs_gl);
        // The grid reaches two children once the picked photo is in place, and the photo's cell is
        // the first.
        AppStart.await(() -> grid.getChildCount() == 2);
        ImageView shown = (ImageView) grid.getChildAt(0).findViewById(R.id.album_image_iv);
        // (10,10) lies inside the 64x48 bitmap, so its colour must be the red written to the file.
        assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10));

        ((EditText) upload.findViewById(R.id.class_share_msg_desc_et)).setText("春天的花");
        upload.findViewById(R.id.header_common_right_btn).performClick();
        // Sending runs outside the main thread, so the test polls with the real clock until the
        // upload screen finishes.
        AppStart.await(upload::isFinishing);
        assertPhotoPostFirst(home);
        assertPhotoPostFirst(AppStart.switchTo("demo_parent", "demo123456"));
    }

    /** the first row of the 班级圈 list: the post's words, and its one photo in the first group of four */
    private static void assertPhotoPostFirst(KindergartenHomepageActivity home) throws Exception {
        ListView rows = HomeTiles.rows(open(home, "班级圈", ClassShareMsgActivity.class), R.id.second_class_for_parent_listview, 1);
        // When the list has headers, its adapter counts them first, so the first post sits at
        // position getHeaderViewsCount().
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("春天的花", HomeTiles.text(rows, 0, R.id.class_share_msg_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.class_share_msg_image_group_1).getVisibility());
        // With a single photo, only the first group is visible and the second is gone.
        assertEquals(View.GONE, row.findViewById(R.id.class_share_msg_image_group_2).getVisibility());
    }

    @Test
    public void aRecordingStoppedInTheHomeworkRecorderShowsItsLengthAndIsSavedToTheHomework() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        Activity homework = open(home, "宝宝作业", ClassNoticeOrTaskActivity.class);
        homework.findViewById(R.id.header_common_right_btn).performClick();
        ClassNoticePublishActivity publish = AppStart.next(homework, ClassNoticePublishActivity.class);

        publish.findViewById(R.id.class_share_msg_voice_create_ll).performClick();
        // peek keeps the request intent for the later receiveResult and leaves it in the queue for
        // AppStart.next to take.
        Intent request = shadowOf(publish).peekNextStartedActivity();
        // the device's players answer a start before any sound is set with an error, as Android's do
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        HomeworkRecordingActivity recording = AppStart.next(publish, HomeworkRecordingActivity.class);
        recording.findViewById(R.id.homework_recording_record_iv).performClick();
        // The record tap first asks for confirmation in a dialog, and recording begins only once
        // it is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        // what the microphone records: 12 seconds of AAC frames (ADTS, 24 kHz, mono, 64 bytes each)
        File voice = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : recording.getFilesDir(), "61learn/voice/audio1.mp3");
        // 12 * 24 * 64 = 18432 bytes, that is 288 frames of 64 bytes. Each frame starts with the
        // same seven-byte header and is zero-filled after it.
        byte[] frames = new byte[12 * 24 * 64];
        for (int i = 0; i < frames.length; i += 64) {
            System.arraycopy(new byte[]{(byte) 0xff, (byte) 0xf1, 0x58, 0x40, 0x08, 0x1f, (byte) 0xfc}, 0, frames, i, 7);
        }
        Files.write(voice.toPath(), frames);
        // The shadow players report 12000 ms for this file, so a length read from a player for it
        // is 12 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        TextView length = (TextView) recording.findViewById(R.id.homework_recording_total_time_tv);
        // Polls until the shown length reads ten-odd seconds in the minutes-and-seconds form with
        // ' and " marks.
        AppStart.await(() -> length.getText().toString().startsWith("00'1"));

        recording.findViewById(R.id.homework_recording_record_iv).performClick();
        // idle runs what the stop tap posted to the main looper before the length is checked
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        // The pattern accepts 10 to 19 seconds, since the exact count depends on the real time
        // that passed before the stop tap.
        assertTrue(length.getText().toString().matches("00'1\\d\""));
        recording.findViewById(R.id.homework_recording_save_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recording).getResultCode());
        // The recording's result goes back to publish paired with the request intent peeked
        // earlier.
        shadowOf(publish).receiveResult(request, Activity.RESULT_OK, shadowOf(recording).getResultIntent());
        View saved = ((ViewGroup) publish.findViewById(R.id.class_share_msg_upload_voice2_ll)).getChildAt(0);
        assertTrue(((TextView) saved.findViewById(R.id.item_record_time_tv)).getText().toString().matches("00'1\\d\""));
    }

    /** taps the home page's function of that name and opens the screen that it starts */
    private static <T extends Activity> T open(KindergartenHomepageActivity home, String name, Class<T> screen)
            throws Exception {
        RecyclerView functions = (RecyclerView) home.findViewById(R.id.index_fragment_function_rv);
        // The function list fills asynchronously, so the test waits until the adapter has items.
        AppStart.await(() -> functions.getAdapter().getItemCount() > 0);
        // A RecyclerView creates child views only during layout. Measuring it 1080 wide and at
        // most 1920 high, then laying it out, makes the rows exist for the label search.
        functions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        functions.layout(0, 0, 1080, functions.getMeasuredHeight());
        View function = null;
        // The loop keeps the last row whose label matches, and assertNotNull fails with the
        // function's name if no row matches.
        for (int i = 0; i < functions.getChildCount(); i++) {
            TextView label = (TextView) functions.getChildAt(i).findViewById(R.id.class_msg_type_name_tv);
            if (name.equals(label.getText().toString())) {
                function = functions.getChildAt(i);
            }
        }
        assertNotNull(name, function);
        function.performClick();
        // The click may start its screen only after an asynchronous step, so the test waits for a
        // started intent before AppStart.next takes it.
        AppStart.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return AppStart.next(home, screen);
    }
}
