/*
 * Shows the sleep-mode radio choices with the one matching MediaApplication's current static
 * limits already checked. Each new choice rewrites those limit fields and sends the sleep-mode
 * action as a broadcast inside this app's package. onCreate checks the current choice before it
 * installs the change listener, so restoring the saved choice on open never re-applies it or
 * resets the play count.
 */
package com.brilemex.child.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.mediaplayer.Constant;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.R;

/**
 * 睡眠模式：音频播放到一定时长或一定首数后自动停止。The choice goes into MediaApplication's
 * audio limits (time in seconds, or a count of plays that starts again from 0), and the
 * players hear of it through ACTION_AUDIO_SLEEP_MODE_SETTING.
 */
public class SleepModeSettingActivity extends NewBaseActivity {

    private static final String TAG = "childedu.SleepModeSettingActivity";

    /** The choices: radio button id, minutes of play (0: none), plays (0: none). */
    private static final int[][] CHOICES = {
            {R.id.sleep_mode_off_rb, 0, 0},
            {R.id.sleep_mode_10_minutes_rb, 10, 0},
            {R.id.sleep_mode_20_minutes_rb, 20, 0},
            {R.id.sleep_mode_30_minutes_rb, 30, 0},
            {R.id.sleep_mode_60_minutes_rb, 60, 0},
            {R.id.sleep_mode_1_play_rb, 0, 1},
            {R.id.sleep_mode_2_plays_rb, 0, 2},
            {R.id.sleep_mode_3_plays_rb, 0, 3},
            {R.id.sleep_mode_5_plays_rb, 0, 5}};

    private RadioGroup mChoiceRg;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_sleep_mode_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.screens_sleep_mode_title);
        mChoiceRg = (RadioGroup) findViewById(R.id.sleep_mode_choice_rg);
        // Done while no listener is set yet, so this check does not reach apply().
        mChoiceRg.check(currentChoice());
        mChoiceRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId that matches no row, such as -1 after the group is cleared, applies
                // nothing.
                for (int[] choice : CHOICES) {
                    if (choice[0] == checkedId) {
                        apply(choice[1], choice[2]);
                        break;
                    }
                }
            }
        });
    }

    /** The button of the limit now in force; the "off" one when it matches none. */
    private int currentChoice() {
        for (int[] choice : CHOICES) {
            // The time limit is held in seconds, so the row's minutes are scaled for the
            // comparison; the 20-minute row matches when mAudioTimeLimit is 1200.
            if (choice[1] > 0 && MediaApplication.mIsAudioTimeLimit
                    && MediaApplication.mAudioTimeLimit == choice[1] * 60) {
                return choice[0];
            }
            if (choice[2] > 0 && MediaApplication.mIsAudioAmountLimit
                    && MediaApplication.mAudioAmountLimit == choice[2]) {
                return choice[0];
            }
        }
        // A limit in force that is not one of the rows, such as 900 seconds, also lands here; the
        // static fields keep that limit until the user picks a row.
        return R.id.sleep_mode_off_rb;
    }

    private void apply(int minutes, int plays) {
        Log.i(TAG, "sleep mode: %d minutes, %d plays", minutes, plays);
        MediaApplication.mIsAudioTimeLimit = minutes > 0;
        // The unused limit is set to Integer.MAX_VALUE next to a false flag; for example, 30
        // minutes gives true and 1800, while "off" gives false and Integer.MAX_VALUE.
        MediaApplication.mAudioTimeLimit = minutes > 0 ? minutes * 60 : Integer.MAX_VALUE;
        MediaApplication.mIsAudioAmountLimit = plays > 0;
        MediaApplication.mAudioAmountLimit = plays > 0 ? plays : Integer.MAX_VALUE;
        // Every choice resets the count, including "off" and a re-pick of the same count.
        MediaApplication.mAudioPlayAmount = 0;
        Intent intent = new Intent(Constant.ACTION_AUDIO_SLEEP_MODE_SETTING);
        // setPackage limits the broadcast to receivers in this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
