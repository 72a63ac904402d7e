/*
 * Drives a teacher from sign-in through the class news video flow to the local video edit screen,
 * with the phone's media store and media decoders faked through Robolectric shadows. cameraVideo
 * registers one video row and teaches ShadowMediaMetadataRetriever its size, length, rotation and
 * a frame. picked then walks the screens to the single-video screen, and edit opens the edit
 * screen from there. setUp makes every MediaPlayer created afterwards emulate invalid-state
 * errors, so it has to run before any screen builds a player. Each test breaks one part of the
 * video, either a missing file or a failing cut, and checks what the edit screen shows.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.GridView;

import com.brilemex.child.activity.LocalVideoEditActivity;
import com.brilemex.child.activity.LocalVideoListActivity;
import com.brilemex.child.activity.LocalVideoSingleActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stub.server.StandInServer;

/** A teacher picks a long local video for the class news and cuts it on the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoEditTest {

    @Before
    public void setUp() {
        StandInServer.reset();
        // a player started before it has a video reports an error, as the phone's does, and throws nothing
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** the phone's camera saves an mp4 of the given length in 320x240 to its media store, which the phone's decoder reads; its path */
    static String cameraVideo(int millis) {
        // The DURATION and RESOLUTION columns carry the same length and 320x240 size that the
        // retriever metadata below reports, so the list screen and the edit screen read matching
        // values.
        ContentValues saved = new ContentValues();
        saved.put(MediaStore.Video.Media.DISPLAY_NAME, "video.mp4");
        saved.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/Camera");
        saved.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        saved.put(MediaStore.Video.Media.DURATION, millis);
        saved.put(MediaStore.Video.Media.RESOLUTION, "320x240");
        ContentResolver phone = RuntimeEnvironment.getApplication().getContentResolver();
        // insert returns the new row's URI, which is queried straight back for its DATA column;
        // that column holds the file path the media store gave the video, and try-with-resources
        // closes the cursor.
        try (Cursor row = phone.query(phone.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved),
                new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            // A cursor starts before its first row, so moveToFirst is needed before getString; the
            // URI names only the inserted row.
            row.moveToFirst();
            String video = row.getString(0);
            // keys and values are parallel arrays, so values[i] answers keys[i]: width 320, height
            // 240, the length in milliseconds as decimal text, and rotation 0.
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
            String[] values = {"320", "240", String.valueOf(millis), "0"};
            for (int i = 0; i < keys.length; i++) {
                ShadowMediaMetadataRetriever.addMetadata(video, keys[i], values[i]);
            }
            // Frame times are in microseconds, so millis * 500 is half the length: 60000 ms gives
            // 30,000,000 µs, the 30 s mark of a 60 s video; the long literal keeps the product out
            // of int range.
            ShadowMediaMetadataRetriever.addFrame(video, millis * 500L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
            return video;
        }
    }

    /** from the launcher to the class news' 发布视频, the local video picked */
    static LocalVideoSingleActivity picked() throws Exception {
        // The teacher account is needed because the class news header button leads to publishing.
        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        ClassShareMsgActivity news = HomeTiles.open(home, "班级圈", ClassShareMsgActivity.class);
        news.findViewById(R.id.header_common_right_btn).performClick();
        // The header button opens a popup window; tapping this item of its content leads to the
        // AlertButtonActivity source chooser.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_album_tv).performClick();
        AlertButtonActivity source = AppStart.next(news, AlertButtonActivity.class);
        // The second button picks from the phone's own videos and opens LocalVideoListActivity.
        source.findViewById(R.id.btn_alert_button_2).performClick();
        LocalVideoListActivity list = AppStart.next(source, LocalVideoListActivity.class);
        GridView grid = (GridView) list.findViewById(R.id.myGrid);
        // The grid has to hold exactly one cell, the row that cameraVideo inserted; a test that
        // skips cameraVideo would wait here.
        AppStart.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        return AppStart.next(list, LocalVideoSingleActivity.class);
    }

    /**
     * Taps the single-video screen's edit text and returns the edit screen that this starts.
     */
    private static LocalVideoEditActivity edit(LocalVideoSingleActivity picked) {
        picked.findViewById(R.id.local_video_single_edit_tv).performClick();
        return AppStart.next(picked, LocalVideoEditActivity.class);
    }

    @Test
    public void aPickedVideoDeletedBeforeItsEditClosesTheEditScreenWithItsToast() throws Exception {
        String video = cameraVideo(60000);
        LocalVideoSingleActivity picked = picked();
        // the file is deleted in the gallery meanwhile; the phone's decoder refuses it then
        new File(video).delete();
        // Any retriever opened on this path now throws IllegalArgumentException, which is how the
        // edit screen learns that the file is gone.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video), new IllegalArgumentException());

        LocalVideoEditActivity edit = edit(picked);
        // isFinishing is true straight after opening, so the screen closed itself during creation
        // instead of showing the editor.
        assertTrue(edit.isFinishing());
        assertEquals("视频文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRotatedCutThatFailsKeepsTheRotationThatThePreviewShows() throws Exception {
        String video = cameraVideo(60000);
        // cameraVideo only gives a path, so its folders are made here before 4096 zero bytes are
        // written to make the file exist.
        new File(video).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        // Gives the extractor one 320x240 AVC track on the path, so the cut started by the header
        // button has a track to read.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[4096]);

        LocalVideoEditActivity edit = edit(picked());
        edit.findViewById(R.id.rotate_video_iv).performClick();
        edit.findViewById(R.id.header_common_right_btn).performClick();
        // The cut fails after its first tap on rotate, i.e. with the preview at 90 degrees.
        AppStart.await(() -> "抱歉，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // turned once more, the preview stands upside down
        edit.findViewById(R.id.rotate_video_iv).performClick();
        // One tap before the failed cut and one after give 90 + 90 = 180; had the failure reset
        // the rotation to 0, the preview would read 90.
        assertEquals(180f, edit.findViewById(R.id.local_video_edit_textureView).getRotation(), 0f);
    }
}
