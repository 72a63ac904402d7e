/*
 * Edits two eye-protection settings kept in the account preferences. The switch writes its value
 * straight through on every change. A radio group sets the video limit. onCreate checks the radio
 * that matches the stored count, and after that each newly checked radio is mapped through CHOICES
 * to a count that saveCount writes under three keys.
 */
package com.brilemex.child.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.view.SwitchButton;
import com.zennotra.kindergarten.R;

/**
 * 护眼模式：护眼开关和连续观看视频的集数（3、5、7 集或不限）。The same account settings as the
 * parent center's: "sp_key_protect_eyes", and for the count "sp_key_play_count_ctrl",
 * "sp_key_play_count_5" and "preference_video_play_max_amount_key" (no limit is Integer.MAX_VALUE).
 */
public class EyeProtectModeSettingActivity extends NewBaseActivity {

    private static final String TAG = "childedu.EyeProtectModeSettingActivity";

    /** The choices: radio button id and the number of videos. */
    private static final int[][] CHOICES = {
            {R.id.eye_protect_unlimited_rb, Integer.MAX_VALUE},
            {R.id.eye_protect_3_videos_rb, 3},
            {R.id.eye_protect_5_videos_rb, 5},
            {R.id.eye_protect_7_videos_rb, 7}};

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_eye_protect_mode_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.screens_eye_protect_title);
        SwitchButton protectEyesSb = (SwitchButton) findViewById(R.id.eye_protect_sb);
        protectEyesSb.setChecked(Utilities.getBooleanFromAccountSharedPreferences(this, "sp_key_protect_eyes"));
        protectEyesSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Utilities.saveBooleanToAccountSharedPreferences(EyeProtectModeSettingActivity.this, "sp_key_protect_eyes", isChecked);
            }
        });

        RadioGroup countRg = (RadioGroup) findViewById(R.id.eye_protect_count_rg);
        // The limit counts as unlimited unless "sp_key_play_count_ctrl" is true, in which case the
        // stored int picks the button.
        int count = Integer.MAX_VALUE;
        if (Utilities.getBooleanFromAccountSharedPreferences(this, "sp_key_play_count_ctrl")) {
            count = Utilities.getIntFromAccountSharedPreferences(this, "sp_key_play_count_5");
        }
        // A stored count that matches none of the four choices, such as 4, leaves no button
        // checked.
        for (int[] choice : CHOICES) {
            if (choice[1] == count) {
                // The restored value is checked before the listener is attached, so restoring it
                // does not write it back.
                countRg.check(choice[0]);
            }
        }
        countRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int[] choice : CHOICES) {
                    // Ids with no entry in CHOICES are ignored, including -1, which RadioGroup
                    // reports when its check is cleared.
                    if (choice[0] == checkedId) {
                        saveCount(choice[1]);
                    }
                }
            }
        });
    }

    private void saveCount(int count) {
        // The flag is false only for Integer.MAX_VALUE: choosing 5 saves true, 5 and 5L, while
        // "unlimited" saves false with Integer.MAX_VALUE in both counts.
        Utilities.saveBooleanToAccountSharedPreferences(this, "sp_key_play_count_ctrl", count != Integer.MAX_VALUE);
        Utilities.saveIntToAccountSharedPreferences(this, "sp_key_play_count_5", count);
        // The same count is also stored as a long under a third key; the int widens without loss.
        Utilities.saveLongToAccountSharedPreferences(this, "preference_video_play_max_amount_key", count);
    }
}
