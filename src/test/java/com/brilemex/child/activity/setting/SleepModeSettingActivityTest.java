/*
 * Checks the sleep settings screen that caps audio playback. Its choices write to static fields of
 * MediaApplication and broadcast ACTION_AUDIO_SLEEP_MODE_SETTING for the player. A count choice
 * turns on the amount limit and resets the play counter. A minutes choice turns on a time limit in
 * seconds, and turns the amount limit off. Because this state is static and outlives a test, an
 * @After puts back the values with both limits off.
 */
package com.brilemex.child.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brilemex.child.mediaplayer.Constant;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.zennotra.kindergarten.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepModeSettingActivityTest {

    @After
    public void noLimit() {
        // Resets every static field this test changes, so a later test starts with both limits off
        // and no plays counted.
        MediaApplication.mIsAudioTimeLimit = false;
        MediaApplication.mAudioTimeLimit = Integer.MAX_VALUE;
        MediaApplication.mIsAudioAmountLimit = false;
        MediaApplication.mAudioAmountLimit = Integer.MAX_VALUE;
        MediaApplication.mAudioPlayAmount = 0;
    }

    private SleepModeSettingActivity start() {
        // As the learning record and the player start it: no extras.
        return Robolectric.buildActivity(SleepModeSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SleepModeSettingActivity.class)).setup().get();
    }

    @Test
    public void aChoiceSetsThePlayersLimitAndTellsThePlayer() {
        // A nonzero play count before the choice shows that choosing a count resets it to 0.
        MediaApplication.mAudioPlayAmount = 4;
        SleepModeSettingActivity activity = start();
        // With both limits off, the off choice is the one checked.
        assertTrue(((RadioButton) activity.findViewById(R.id.sleep_mode_off_rb)).isChecked());

        activity.findViewById(R.id.sleep_mode_3_plays_rb).performClick();
        assertTrue(MediaApplication.mIsAudioAmountLimit);
        assertEquals(3, MediaApplication.mAudioAmountLimit);
        assertEquals(0, MediaApplication.mAudioPlayAmount);
        assertFalse(MediaApplication.mIsAudioTimeLimit);
        // Only the last broadcast is checked, so earlier broadcasts from setup or sign-in do not
        // matter.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Constant.ACTION_AUDIO_SLEEP_MODE_SETTING, sent.get(sent.size() - 1).getAction());

        activity.findViewById(R.id.sleep_mode_20_minutes_rb).performClick();
        assertTrue(MediaApplication.mIsAudioTimeLimit);
        // Minutes are stored as seconds: the 20-minute choice gives 1200.
        assertEquals(20 * 60, MediaApplication.mAudioTimeLimit);
        assertFalse(MediaApplication.mIsAudioAmountLimit);

        // Opened again, it shows the limit in force.
        RadioGroup group = (RadioGroup) start().findViewById(R.id.sleep_mode_choice_rg);
        // The new instance reads the static fields, so it shows the 20-minute limit set by the
        // first one.
        assertEquals(R.id.sleep_mode_20_minutes_rb, group.getCheckedRadioButtonId());
    }
}
