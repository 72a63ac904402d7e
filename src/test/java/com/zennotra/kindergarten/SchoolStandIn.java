package com.zennotra.kindergarten;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.StandInServer;
import stub.server.Store;

/** The school tests' use of the stand-in: a fresh server state, a signed-in seed member, waiting for replies. */
final class SchoolStandIn {

    private SchoolStandIn() {
    }

    /** a fresh stand-in state */
    static void reset() {
        StandInServer.reset();
    }

    /** the seed member signed in through the launcher and the login screen */
    static Store.Account signIn(String username) throws Exception {
        Store.Account account = StandInServer.store().findAccount(username);
        AppStart.signIn(account.username, account.password);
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
