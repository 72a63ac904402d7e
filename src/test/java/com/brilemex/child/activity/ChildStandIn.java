package com.brilemex.child.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennotra.kindergarten.AppStart;



import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.StandInServer;
import stub.server.Store;

/** The child area's tests on the stand-in: a fresh server, a signed-in member, waiting for replies. */
final class ChildStandIn {

    private ChildStandIn() {
    }

    /** a fresh stand-in and the app signed in as the seed's member username */
    static Store.Account signIn(String username) throws Exception {
        StandInServer.reset();
        Store.Account a = StandInServer.store().findAccount(username);
        AppStart.signIn(a.username, a.password);
        return a;
    }

    /** the app signed in as another member, the server's state kept */
    static Store.Account actAs(String username) throws Exception {
        Store.Account a = StandInServer.store().findAccount(username);
        AppStart.switchTo(a.username, a.password);
        return a;
    }

    /** runs the main looper, its clock going on with the real time, until done says true */
    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("no reply in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
