package com.zennotra.kindergarten;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.activity.AITeacherMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import stub.server.StandInServer;

/** The AI teacher from the home page's AI entry: its functions, and the answer to what it heard. */
@RunWith(RobolectricTestRunner.class)
public class AITeacherTest {

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theScreenShowsItsFunctionsAndPlaysTheAnswerToWhatTheRecognizerHandsOn() throws Exception {
        // the device's decoder knows the voices of the greeting and of the answer to nothing heard
        String notHeard = "http://files.kidsapp.example/ai/voice/" + URLEncoder.encode("我没有听清楚，请再说一遍", "UTF-8") + ".mp3";
        String greeting = "http://files.kidsapp.example/ai/voice/" + URLEncoder.encode("小朋友你好，想听什么就告诉我吧", "UTF-8") + ".mp3";
        for (String voice : new String[]{notHeard, greeting}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");

        home.findViewById(R.id.ai_entry_gif).performClick();
        AITeacherMainActivity ai = AppStart.next(home, AITeacherMainActivity.class);
        AppStart.await(() -> shows(ai.getWindow().getDecorView(), "找视频"));

        // the recognizer of this build hears nothing: the screen asks for the answer to that
        ai.findViewById(R.id.record_iv).performClick();
        AppStart.await(() -> {
            for (MediaPlayer player : players) {
                ShadowMediaPlayer shadow = org.robolectric.Shadows.shadowOf(player);
                if (DataSource.toDataSource(notHeard).equals(shadow.getDataSource()) && player.isPlaying()) {
                    return true;
                }
            }
            return false;
        });
    }
}
