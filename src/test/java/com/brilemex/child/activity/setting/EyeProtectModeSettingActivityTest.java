package com.brilemex.child.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;

import com.brilemex.child.helper.Utilities;
import com.zennotra.kindergarten.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EyeProtectModeSettingActivityTest {

    private EyeProtectModeSettingActivity start(Context context) {
        // As the learning record starts it: no extras.
        return Robolectric.buildActivity(EyeProtectModeSettingActivity.class,
                new Intent(context, EyeProtectModeSettingActivity.class)).setup().get();
    }

    @Test
    public void theChoicesGoToTheParentCentersVideoCountSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Utilities.saveAccountInfo(context, new JSONObject().put("uid", "7").put("token", "tk7"));
        EyeProtectModeSettingActivity activity = start(context);
        assertEquals(R.id.eye_protect_unlimited_rb,
                ((RadioGroup) activity.findViewById(R.id.eye_protect_count_rg)).getCheckedRadioButtonId());

        activity.findViewById(R.id.eye_protect_5_videos_rb).performClick();
        activity.findViewById(R.id.eye_protect_sb).performClick();
        assertTrue(Utilities.getBooleanFromAccountSharedPreferences(context, "sp_key_protect_eyes"));
        assertTrue(Utilities.getBooleanFromAccountSharedPreferences(context, "sp_key_play_count_ctrl"));
        assertEquals(5, Utilities.getIntFromAccountSharedPreferences(context, "sp_key_play_count_5"));

        // Opened again, it shows the count in force; "no limit" turns the count off.
        activity = start(context);
        RadioGroup count = (RadioGroup) activity.findViewById(R.id.eye_protect_count_rg);
        assertEquals(R.id.eye_protect_5_videos_rb, count.getCheckedRadioButtonId());
        activity.findViewById(R.id.eye_protect_unlimited_rb).performClick();
        assertFalse(Utilities.getBooleanFromAccountSharedPreferences(context, "sp_key_play_count_ctrl"));
    }
}
