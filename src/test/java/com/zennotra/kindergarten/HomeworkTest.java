/*
 * Runs the whole homework round through the screens, as the demo accounts sign in and out through
 * AppStart. A teacher posts a task from the 宝宝作业 tile. The parent opens that task's submit screen
 * from the list's first row, records a story over background music and a voice clip, types an
 * answer and sends it. The teacher then opens the answers from the same row, checks the text, the
 * voice bar and the music flag, plays the voice and rates it. Last, the parent reads the comment.
 * The helpers drive each recorder screen and hand its result back through the request intent kept
 * from the submit screen.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.entity.ResultHomeworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import stub.server.StandInServer;

/** A teacher sets homework; a parent records and writes its answer; the teacher corrects it and the parent reads the comment. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    @Before
    public void setUp() {
        // Every test begins from the seeded state, so the first homework row is the one the test
        // posts.
        StandInServer.reset();
    }

    /** the 宝宝作业 list, its first row's view viewId tapped, and the screen that it opens */
    private static <T extends Activity> T fromFirstHomework(KindergartenHomepageActivity home, int viewId, Class<T> screen) throws Exception {
        ClassNoticeOrTaskActivity list = HomeTiles.open(home, "宝宝作业", ClassNoticeOrTaskActivity.class);
        // Waits until the list has at least one row after its headers.
        ListView rows = HomeTiles.rows(list, R.id.class_notice_listview, 1);
        // Builds a fresh view of the first row from the adapter and taps the control it holds,
        // rather than one laid out on screen.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(viewId).performClick();
        return AppStart.next(list, screen);
    }

    /**
     * a voice recorded on the recorder that the submit screen opens (the machine's microphone writes the file),
     * after a story: the microphone, once allowed, is not asked for again
     */
    private static void recordVoice(ParentSubmitHomeworkActivity submit) throws Exception {
        submit.findViewById(R.id.parent_submit_homework_click_record_tv).performClick();
        // The request is kept so its result can later be matched to the submit screen's request
        // code in receiveResult.
        Intent request = shadowOf(submit).peekNextStartedActivity();
        SimpleRecordActivity recorder = AppStart.next(submit, SimpleRecordActivity.class);
        recorder.findViewById(R.id.record_voice_play_pause_iv).performClick();
        recorder.findViewById(R.id.record_voice_play_pause_iv).performClick();
        recorder.findViewById(R.id.record_voice_save_tv).performClick();
        // The recorder names the file in the key_path extra of its result.
        Intent recorded = shadowOf(recorder).getResultIntent();
        // Puts six bytes into that file, so the path the submit screen receives holds data.
        Files.write(new File(recorded.getStringExtra("key_path")).toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
        // Delivers the recorder's result code and intent against the kept request, as if the
        // recorder had finished.
        shadowOf(submit).receiveResult(request, shadowOf(recorder).getResultCode(), recorded);
    }

    /** a 12 s story told to the background music musicId on the recorder that the submit screen opens */
    private static void recordStory(ParentSubmitHomeworkActivity submit, int musicId) throws Exception {
        submit.findViewById(R.id.parent_submit_homework_voice_create_ll).performClick();
        Intent request = shadowOf(submit).peekNextStartedActivity();
        // Set before the recorder starts, so every MediaPlayer it makes uses emulated
        // invalid-state behaviour instead of the shadow's default.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        HomeworkRecordingActivity recorder = AppStart.next(submit, HomeworkRecordingActivity.class);
        // Chooses the background music before recording starts.
        recorder.findViewById(musicId).performClick();
        recorder.findViewById(R.id.homework_recording_record_iv).performClick();
        // Confirms the dialog that the first tap on the record control shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        // Uses external storage when it is mounted and the recorder's files dir otherwise, under
        // the same relative path.
        File voice = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : recorder.getFilesDir(), "61learn/voice/audio1.mp3");
        // 12 * 24 * 64 = 18432 bytes, which makes 288 blocks of 64 bytes.
        byte[] frames = new byte[12 * 24 * 64];
        for (int i = 0; i < frames.length; i += 64) {
            // Each block starts with the same seven bytes; the rest of the block stays zero.
            System.arraycopy(new byte[]{(byte) 0xff, (byte) 0xf1, 0x58, 0x40, 0x08, 0x1f, (byte) 0xfc}, 0, frames, i, 7);
        }
        Files.write(voice.toPath(), frames);
        // Tells the shadow player that this path holds 12000 ms of media with no preparation
        // delay, matching the 12 s in the helper's doc.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        TextView length = (TextView) recorder.findViewById(R.id.homework_recording_total_time_tv);
        // The total time reads "00'1" followed by a digit (for example 00'12) once ten to nineteen
        // seconds are shown.
        AppStart.await(() -> length.getText().toString().startsWith("00'1"));
        // A second tap on the record control ends the recording before save.
        recorder.findViewById(R.id.homework_recording_record_iv).performClick();
        recorder.findViewById(R.id.homework_recording_save_tv).performClick();
        shadowOf(submit).receiveResult(request, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
    }

    @Test
    public void aParentSubmitsAStoryWithMusicVoiceAndTextAndTheTeacherCorrectsIt() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        ClassNoticeOrTaskActivity list = HomeTiles.open(home, "宝宝作业", ClassNoticeOrTaskActivity.class);
        // The header's right button on the 宝宝作业 list opens the publish screen.
        list.findViewById(R.id.header_common_right_btn).performClick();
        ClassNoticePublishActivity publish = AppStart.next(list, ClassNoticePublishActivity.class);
        ((EditText) publish.findViewById(R.id.class_share_msg_desc_et)).setText("给宝宝讲一个故事");
        // Adds a recording request to the task, which gives the parent's row its story recorder.
        publish.findViewById(R.id.class_share_msg_select_recording_rl).performClick();
        publish.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(publish::isFinishing);

        home = AppStart.switchTo("demo_parent", "demo123456");
        ParentSubmitHomeworkActivity submit = fromFirstHomework(home, R.id.item_class_notice_submit_homework_btn, ParentSubmitHomeworkActivity.class);
        // The story is recorded with the lyric background music chosen.
        recordStory(submit, R.id.lyric_bg_music_rb);
        recordVoice(submit);
        // the recorded row shows its 试听 bar inside the row, and a tap on a voice that the phone cannot play leaves no row playing
        View recorded = ((ViewGroup) submit.findViewById(R.id.parent_submit_homework_voice_simple_ll)).getChildAt(0);
        // Fixes the width at 720 px and lets the height be natural, then lays the row out so
        // getTop and getBottom hold real positions for the check below.
        recorded.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        recorded.layout(0, 0, 720, recorded.getMeasuredHeight());
        View tip = recorded.findViewById(R.id.item_record_time_tip_tv);
        assertTrue("试听 lies off its row", tip.getTop() >= 0 && tip.getBottom() <= ((View) tip.getParent()).getHeight());
        recorded.findViewById(R.id.item_record_sound_ll).performClick();
        // An icon that is not an AnimationDrawable means no row is shown playing after the tap.
        assertFalse("the row plays", ((ImageView) recorded.findViewById(R.id.item_record_icon_iv)).getDrawable() instanceof AnimationDrawable);
        ((EditText) submit.findViewById(R.id.parent_submit_homework_content_et)).setText("讲了小红帽");
        submit.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(submit::isFinishing);

        home = AppStart.switchTo("demo_teacher", "demo123456");
        // The teacher reaches the submissions through the row's query control, not the parent's
        // submit button.
        HomeworkListActivity answers = fromFirstHomework(home, R.id.item_class_notice_query_homework_tv, HomeworkListActivity.class);
        ListView rows = HomeTiles.rows(answers, R.id.homework_list_listview, 1);
        assertEquals("讲了小红帽", HomeTiles.text(rows, 0, R.id.homework_list_teacher_content_tv));
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.homework_list_teacher_sound_ll).getVisibility());
        // The submission carries bg_music 1 after the story was recorded with the music chosen.
        assertEquals(1, ((ResultHomeworkInfo.HomeworkInfo) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getBg_music());
        ImageView icon = (ImageView) row.findViewById(R.id.homework_list_teacher_sound_iv);
        row.findViewById(R.id.homework_list_teacher_can_sound_ll).performClick();
        // Tapping the voice starts the icon's animation, and the wait ends once the icon is no
        // longer an AnimationDrawable.
        AppStart.await(() -> !(icon.getDrawable() instanceof AnimationDrawable));
        // On the answers screen the header's right button opens the correction screen.
        answers.findViewById(R.id.header_common_right_btn).performClick();
        HomeworkCorrectActivity correct = AppStart.next(answers, HomeworkCorrectActivity.class);
        correct.findViewById(R.id.homework_correct_three_star_rb).performClick();
        ((EditText) correct.findViewById(R.id.homework_correct_comment_et)).setText("讲得真好");
        correct.findViewById(R.id.homework_correct_confirm_tv).performClick();
        AppStart.await(correct::isFinishing);

        home = AppStart.switchTo("demo_parent", "demo123456");
        // Once the homework is corrected, the parent reaches the list through the row's finished
        // symbol.
        HomeworkListActivity mine = fromFirstHomework(home, R.id.item_homework_finished_symbol_btn, HomeworkListActivity.class);
        assertEquals("讲得真好", HomeTiles.text(HomeTiles.rows(mine, R.id.homework_list_listview, 1), 0, R.id.homework_list_teacher_judge_tv));
    }
}
