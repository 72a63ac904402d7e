package com.zennotra.kindergarten;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brilemex.child.activity.AITeacherMainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import stub.server.StandInServer;

/** The AI teacher from the home page's AI entry and from its push: its functions, and the answers that it plays. */
@RunWith(RobolectricTestRunner.class)
public class AITeacherTest {

    /** the players of the screen, as they are made */
    private final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() {
        // the device's decoder knows every voice that the stand-in serves
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        StandInServer.reset();
    }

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

    /** the URL of the voice that says text, as the stand-in serves it */
    private static String voice(String text) throws Exception {
        return "http://files.kidsapp.example/ai/voice/" + URLEncoder.encode(text, "UTF-8") + ".mp3";
    }

    /** waits until one of the screen's players plays one of the texts */
    private void awaitPlaying(String... texts) throws Exception {
        AppStart.await(() -> {
            for (MediaPlayer player : mPlayers) {
                for (String text : texts) {
                    if (DataSource.toDataSource(voice(text)).equals(shadowOf(player).getDataSource()) && player.isPlaying()) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private static AITeacherMainActivity openFromTheHomePage() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.ai_entry_gif).performClick();
        AITeacherMainActivity ai = AppStart.next(home, AITeacherMainActivity.class);
        AppStart.await(() -> shows(ai.getWindow().getDecorView(), "找视频"));
        return ai;
    }

    @Test
    public void theScreenShowsItsFunctionsAndPlaysTheAnswerToWhatTheRecognizerHandsOn() throws Exception {
        AITeacherMainActivity ai = openFromTheHomePage();

        // the recognizer of this build hears nothing: the screen asks for the answer to that
        ai.findViewById(R.id.record_iv).performClick();
        awaitPlaying("我没有听清楚，请再说一遍");
    }

    /** taps the time entry and waits until the screen plays the time */
    private void tapTheTimeAndHearIt(AITeacherMainActivity ai) throws Exception {
        LocalDateTime now = LocalDateTime.now();
        ai.findViewById(R.id.time_rl).performClick();
        LocalDateTime next = now.plusMinutes(1);
        awaitPlaying(String.format("现在是%d点%02d分", now.getHour(), now.getMinute()),
                String.format("现在是%d点%02d分", next.getHour(), next.getMinute()));
    }

    @Test
    public void theTimeEntryAnswersWithTheTime() throws Exception {
        tapTheTimeAndHearIt(openFromTheHomePage());
    }

    @Test
    public void aTimeRequestThatFailsLeavesTheTimeEntryTappable() throws Exception {
        AITeacherMainActivity ai = openFromTheHomePage();
        View time = ai.findViewById(R.id.time_rl);
        StandInServer.stop();
        try {
            time.performClick();
            AppStart.await(time::isEnabled);
        } finally {
            StandInServer.start();
        }
        tapTheTimeAndHearIt(ai);
    }

    @Test
    public void aTappedPushOfTheAITeacherOpensItAndPlaysItsMessage() throws Exception {
        AppStart.signIn("demo_parent", "demo123456");

        // the push service hands the tapped notification (type 2018, the seed's push) to the app's handler
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("type", "2018");
        extra.put("link_id", "0");
        extra.put("info_id", "0");
        extra.put("title", "AI老师");
        extra.put("sync_key", "ai-push-nap");
        UMessage push = new UMessage();
        push.extra = extra;
        Application app = RuntimeEnvironment.getApplication();
        PushAgent.getInstance(app).getNotificationClickHandler().openActivity(app, push);

        Intent opened = shadowOf(app).getNextStartedActivity();
        KindergartenHomepageActivity home = Robolectric.buildActivity(KindergartenHomepageActivity.class, opened).setup().get();
        AITeacherMainActivity ai = AppStart.next(home, AITeacherMainActivity.class);
        awaitPlaying("小朋友，午睡时间到了，我给你唱首摇篮曲吧");
        AppStart.await(() -> shows(ai.getWindow().getDecorView(), "找视频"));
    }

    @Test
    public void withNoNetworkAtOpenTheScreenStillComesUpAndAnswersOnceTheNetworkIsBack() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        mPlayers.clear();
        StandInServer.stop();
        AITeacherMainActivity ai;
        try {
            home.findViewById(R.id.ai_entry_gif).performClick();
            ai = AppStart.next(home, AITeacherMainActivity.class);
            // the screen makes its player once it is set up
            AppStart.await(() -> !mPlayers.isEmpty());
        } finally {
            StandInServer.start();
        }
        ai.findViewById(R.id.record_iv).performClick();
        awaitPlaying("我没有听清楚，请再说一遍");
    }

    /** the skin that the stand-in publishes */
    private static JSONObject skin() {
        return StandInServer.store().seed.getJSONObject("ai_teacher").getJSONObject("skin");
    }

    @Test
    public void aSkinOlderThanTheOneDownloadedBeforeStillOpensTheScreen() throws Exception {
        skin().put("ver", 2);
        skin().put("urls", Collections.nCopies(14, "http://files.kidsapp.example/ai/skin/part.png"));
        openFromTheHomePage();

        // the server goes back to an older skin
        skin().put("ver", 1);
        openFromTheHomePage();
    }

    /** the file that the stand-in's GifDrawable (a BitmapDrawable) on v was made from, or null */
    private static String skinFile(ImageView v) {
        return v.getDrawable() instanceof GifDrawable
                ? shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromPath() : null;
    }

    @Test
    public void aPublishedSkinShowsItsIdleRobotNotAWeatherImage() throws Exception {
        skin().put("ver", 2);
        skin().put("urls", Collections.nCopies(14, "http://files.kidsapp.example/ai/skin/part.gif"));
        AITeacherMainActivity ai = openFromTheHomePage();

        // the idle robot is the skin's robot5, not one of its weather images
        ImageView robot = ai.findViewById(R.id.gif_iv);
        AppStart.await(() -> skinFile(robot) != null
                && (skinFile(robot).endsWith("/robot5.gif") || skinFile(robot).endsWith("/weather4.gif")));
        assertTrue(skinFile(robot), skinFile(robot).endsWith("/robot5.gif"));
    }

    @Test
    public void aSkinFileThatCannotBeDownloadedLeavesTheDefaultSkin() throws Exception {
        skin().put("ver", 2);
        skin().put("urls", Collections.singletonList("http://files.kidsapp.example/ai/skin/missing"));
        AITeacherMainActivity ai = openFromTheHomePage();
        assertFalse(ai.findViewById(R.id.loading_rl).isShown());
    }
}
