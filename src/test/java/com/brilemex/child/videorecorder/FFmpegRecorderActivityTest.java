/*
 * Drives the video recorder screen through one recording per test and checks where the result
 * goes, depending on the extras of the starting intent. recordFor builds the activity, taps the
 * record button, advances the main looper's clock by the given seconds, and taps the button again.
 * With is_from_media_show the screen finishes at once with the video path and its length. With
 * video_show_flag 3 it starts the media-show upload screen for a result and finishes only when
 * that result comes back OK.
 */
package com.brilemex.child.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zennotra.kindergarten.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FFmpegRecorderActivityTest {

    private FFmpegRecorderActivity recordFor(Intent intent, int seconds) {
        FFmpegRecorderActivity activity = Robolectric.buildActivity(FFmpegRecorderActivity.class, intent).setup().get();
        activity.findViewById(R.id.ffmpeg_recorder_record_btn).performClick();
        // idleFor moves the looper's clock forward, so timed tasks posted by the recorder see the
        // seconds pass without the test waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        activity.findViewById(R.id.ffmpeg_recorder_record_btn).performClick();
        return activity;
    }

    @Test
    public void reRecordingFromTheUploadScreenHandsTheVideoBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFmpegRecorderActivity.class);
        intent.putExtra("is_from_media_show", true);
        FFmpegRecorderActivity activity = recordFor(intent, 5);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getStringExtra("item").endsWith(".mp4"));
        // The time extra is in milliseconds. Dividing by 1000 must give the 5 seconds run in
        // recordFor, with the remainder cut off.
        assertEquals(5L, result.getLongExtra("time", 0) / 1000);
    }

    @Test
    public void aVideoShowRecordingGoesOnToTheMediaShowUploadAndEndsWhenItSucceeds() {
        // As the choose-video dialog starts it for the video show (video_show_flag 3).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFmpegRecorderActivity.class);
        intent.putExtra("video_show_flag", 3);
        intent.putExtra("msg_type", 2);
        intent.putExtra("max_time", 20000);
        FFmpegRecorderActivity activity = recordFor(intent, 30);

        ShadowActivity.IntentForResult upload = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.brilemex.child.activity.VideoUploadInMediaShowActivity", upload.intent.getComponent().getClassName());
        // The recording ran 30 seconds but max_time is 20000 ms, so the length handed to the
        // upload is capped at the maximum.
        assertEquals(20000L, upload.intent.getLongExtra("time", 0));
        assertEquals(2, upload.intent.getIntExtra("msg_type", 0));

        // receiveResult plays the upload screen returning OK; only after this does the recorder
        // finish with OK itself.
        shadowOf(activity).receiveResult(upload.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
