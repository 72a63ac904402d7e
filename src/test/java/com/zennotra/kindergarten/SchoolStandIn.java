package com.zennotra.kindergarten;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.StandInServer;
import stub.server.Store;

/** The school tests' use of the stand-in: a fresh server state, a signed-in seed member, waiting for replies. */
final class SchoolStandIn {

    private SchoolStandIn() {
    }

    /** a fresh stand-in state, and the app's holder set up as the app's start does */
    static void reset() {
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        // each test has a new application; the holder is static and would keep the last one's
        ApplicationHolder.getInstance().init(app, ApplicationHolder.getInstance().getIApp());
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    /** signs the seed member in on the stand-in and stores its account as the app's login does */
    static Store.Account signIn(String username) throws Exception {
        Store store = StandInServer.store();
        Store.Account account = store.findAccount(username);
        String token = store.issueToken(account);
        Utilities.saveAccountInfo(RuntimeEnvironment.getApplication(),
                new JSONObject(account.inf(token).toJSONString()));
        return account;
    }

    /** runs the main looper until the condition holds (the replies come on a worker thread) */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // the screens post their first loads with a delay: the main looper's clock moves on too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("no reply in time", false);
    }

    /** waits for a toast with that text */
    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
