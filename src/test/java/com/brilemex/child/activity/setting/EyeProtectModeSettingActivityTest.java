/*
 * Opens the eye-protection settings from the learning record page's header and checks that its
 * choices go to per-account shared preferences. Choosing five videos and turning the switch on
 * stores the protect flag, the count-control flag and the count 5. Reopening the screen shows the
 * stored count, and choosing no limit clears the count-control flag.
 */
package com.brilemex.child.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;

import com.brilemex.child.helper.Utilities;
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.KindergartenHomepageActivity;
import com.zennotra.kindergarten.LearnRecordPage;
import com.zennotra.kindergarten.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EyeProtectModeSettingActivityTest {

    /**
     * Clicks the entry in the header and returns the activity that the click started from home;
     * each call yields a new instance, which reads the saved settings anew.
     */
    private static EyeProtectModeSettingActivity open(KindergartenHomepageActivity home, View header) {
        header.findViewById(R.id.learn_record_eye_protect_mode_ll).performClick();
        return AppStart.next(home, EyeProtectModeSettingActivity.class);
    }

    @Test
    public void theChoicesGoToTheParentCentersVideoCountSettings() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        View header = LearnRecordPage.open(home);
        EyeProtectModeSettingActivity activity = open(home, header);
        // A fresh account has no stored count, so the unlimited choice is checked.
        assertEquals(R.id.eye_protect_unlimited_rb,
                ((RadioGroup) activity.findViewById(R.id.eye_protect_count_rg)).getCheckedRadioButtonId());

        // The count is chosen before the switch is turned on; all three preferences are checked
        // only after both clicks.
        activity.findViewById(R.id.eye_protect_5_videos_rb).performClick();
        activity.findViewById(R.id.eye_protect_sb).performClick();
        assertTrue(Utilities.getBooleanFromAccountSharedPreferences(home, "sp_key_protect_eyes"));
        assertTrue(Utilities.getBooleanFromAccountSharedPreferences(home, "sp_key_play_count_ctrl"));
        assertEquals(5, Utilities.getIntFromAccountSharedPreferences(home, "sp_key_play_count_5"));

        // Opened again, it shows the count in force; "no limit" turns the count off.
        activity = open(home, header);
        RadioGroup count = (RadioGroup) activity.findViewById(R.id.eye_protect_count_rg);
        assertEquals(R.id.eye_protect_5_videos_rb, count.getCheckedRadioButtonId());
        // Only the count-control flag is checked after this; the protect flag and the stored count
        // are not asserted again.
        activity.findViewById(R.id.eye_protect_unlimited_rb).performClick();
        assertFalse(Utilities.getBooleanFromAccountSharedPreferences(home, "sp_key_play_count_ctrl"));
    }
}
