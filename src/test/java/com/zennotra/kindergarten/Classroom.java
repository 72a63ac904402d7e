package com.zennotra.kindergarten;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brilemex.child.AppException;
import com.brilemex.child.api.callback.CallBack;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.StandInServer;
import stub.server.Store;

/**
 * The classroom tests' school on the stand-in server: members of one school and its classes, the
 * member that the app is signed in as, and waiting for the replies of requests.
 */
final class Classroom {

    static final String SCHOOL = "1";

    private Classroom() {
    }

    /** a fresh stand-in; the app's context */
    static Context reset() {
        StandInServer.reset();
        return RuntimeEnvironment.getApplication();
    }

    static Store.Account head(String name) {
        Store.Account a = member(name, "2");
        a.profile.put("major", "幼儿园 园长");
        return a;
    }

    static Store.Account teacher(String name) {
        return member(name, "2");
    }

    static Store.Account parent(String name) {
        return member(name, "1");
    }

    private static Store.Account member(String name, String roleid) {
        Store.Account a = StandInServer.store().addAccount(name, "pw123456");
        a.nickname = name + "昵称";
        a.profile.put("roleid", roleid);
        a.profile.put("school_id", SCHOOL);
        return a;
    }

    static void join(Store.Account a, int classId) {
        a.profile.put("class_id", String.valueOf(classId));
    }

    /** the app signed in as a through the launcher and its login screen */
    static void signIn(Store.Account a) throws Exception {
        AppStart.signIn(a.username, a.password);
    }

    /**
     * runs the main looper, its clock going on with the real time, until done says true (a reply
     * has arrived and been handled)
     */
    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("no reply in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a request's reply, for arranging the school through the app's own API */
    abstract static class Got<T> extends CallBack<T> {
        T result;
        AppException error;
        boolean done;

        @Override
        public void success(T t) {
            result = t;
        }

        @Override
        public void failure(int errorNo, AppException e) {
            error = e;
        }

        @Override
        public void end() {
            done = true;
        }

        T get() throws Exception {
            await(() -> done);
            if (error != null) {
                throw new AssertionError("refused: " + error.getErrorMessage());
            }
            return result;
        }
    }
}
