package com.zennotra.kindergarten.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.entity.ResultFirstScreenAd;
import com.brilemex.child.helper.Utilities;
import com.zennotra.kindergarten.KindergartenHomepageActivity;
import com.zennotra.kindergarten.LauncherActivity;
import com.zennotra.kindergarten.LoginRegActivity;
import com.zennotra.kindergarten.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.StandInServer;

/** The launcher: where it leads a logged-out and a signed-in user, and the first-screen ad. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    private static void signIn() throws Exception {
        JSONObject inf = new JSONObject();
        inf.put("uid", "1");
        inf.put("token", "t1");
        inf.put("username", "demo_parent");
        Utilities.saveAccountInfo(RuntimeEnvironment.getApplication(), inf);
    }

    @Test
    public void loggedOutTheLauncherOpensTheLoginScreen() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withAStoredAccountTheLauncherOpensTheHomePageAfterItsDelay() throws Exception {
        signIn();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KindergartenHomepageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(39, next.getIntExtra("module_code", 0));
    }

    @Test
    public void aCachedAdShowsWithSkipAndSkipGoesHomeAtOnce() throws Exception {
        signIn();
        ResultFirstScreenAd ads = new ResultFirstScreenAd();
        ResultFirstScreenAd.FirstScreenAd ad = new ResultFirstScreenAd.FirstScreenAd();
        ad.setImg("http://files.kidsapp.example/ad/first_screen.png");
        ad.setShow_time(3);
        List<ResultFirstScreenAd.FirstScreenAd> list = new ArrayList<ResultFirstScreenAd.FirstScreenAd>();
        list.add(ad);
        ads.setData(list);
        ApplicationHolder.getInstance().getACache().put("cache_key_first_screen_ad", ads, 600);

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView skip = (TextView) activity.findViewById(R.id.skip_ad_tv);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(KindergartenHomepageActivity.class.getName(), next.getComponent().getClassName());
    }
}
