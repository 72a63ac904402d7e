/*
 * Checks the launcher's three routes. With no stored account it opens the login screen. After a
 * sign-in it opens the home page following a delay, and when a cached first-screen ad is skipped
 * it opens the home page at once. The signed-in cases sign in first so the app holds an account,
 * then build a new launcher that reads it.
 */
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
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.KindergartenHomepageActivity;
import com.zennotra.kindergarten.LauncherActivity;
import com.zennotra.kindergarten.LoginRegActivity;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.server.StandInServer;

/** The launcher: where it leads a logged-out and a signed-in user, and the first-screen ad. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() {
        // Each test starts from the seed's state, with no replies cached by the previous test.
        StandInServer.reset();
    }

    /** a member signed in once through the launcher and the login screen: the account the app keeps */
    private static KindergartenHomepageActivity signIn() throws Exception {
        // Leaves the member stored in the app; the returned home page is used only by the ad test.
        return AppStart.signIn("demo_parent", "demo123456");
    }

    @Test
    public void loggedOutTheLauncherOpensTheLoginScreen() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // One second of main looper time is enough for the logged-out route.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withAStoredAccountTheLauncherOpensTheHomePageAfterItsDelay() throws Exception {
        signIn();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // Nothing is started at 4000 ms, but the home page is started by 5500 ms, so the delay
        // lies in (4000, 5500] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KindergartenHomepageActivity.class.getName(), next.getComponent().getClassName());
        // The same module_code 39 that the temporary account's login sends.
        assertEquals(39, next.getIntExtra("module_code", 0));
    }

    @Test
    public void aCachedAdShowsWithSkipAndSkipGoesHomeAtOnce() throws Exception {
        // the 宝贝 tab's resources page fetches the stand-in's first-screen ad and keeps it for the next start
        signIn().findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        // Polls the app's cache until the ad object is stored under that key. Only then is the
        // launcher built, so that it finds the ad.
        AppStart.await(() -> ApplicationHolder.getInstance().getACache()
                .getAsObject("cache_key_first_screen_ad") != null);

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView skip = (TextView) activity.findViewById(R.id.skip_ad_tv);
        // Read right after setup, with no looper time passed: the skip control shows before any
        // delay.
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        // idle() runs only the work due now, so the home page's intent cannot come from the
        // launcher's delayed route.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(KindergartenHomepageActivity.class.getName(), next.getComponent().getClassName());
    }
}
