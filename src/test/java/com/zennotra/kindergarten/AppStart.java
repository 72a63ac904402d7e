package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The tests' way into the app as a user goes: the launcher that the manifest names, its splash,
 * the login screen that it opens, a member's name and password typed and sent to the stand-in
 * (started and reset by the caller, StandInServer.reset()), then the home page that the login
 * opens. The Application that the manifest declares does its own start; nothing here stores what
 * a screen stores. Then each next screen is the one that the current screen started.
 */
public final class AppStart {

    private AppStart() {
    }

    /**
     * from the launcher through the login screen to the home page, signed in as that member; when
     * a member is signed in already (the launcher goes home), through a re-login as switchTo
     */
    public static KindergartenHomepageActivity signIn(String username, String password) throws Exception {
        LauncherActivity launcher = launch();
        Intent started = shadowOf(launcher).peekNextStartedActivity();
        if (started != null && KindergartenHomepageActivity.class.getName().equals(started.getComponent().getClassName())) {
            return switchTo(username, password);
        }
        return logIn(next(launcher, LoginRegActivity.class), username, password);
    }

    /** another member, the stand-in's state kept: logs in on the login screen, as a re-login does */
    public static KindergartenHomepageActivity switchTo(String username, String password) throws Exception {
        return logIn(Robolectric.buildActivity(LoginRegActivity.class).setup().get(), username, password);
    }

    private static KindergartenHomepageActivity logIn(LoginRegActivity login, String username, String password)
            throws Exception {
        // the started screens are kept for the whole app: one started before this login (the
        // launcher's home page of the member signed in before) is not this login's
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        ((EditText) login.findViewById(R.id.et_sign_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_sign_password)).setText(password);
        login.findViewById(R.id.btn_sign_submit_login).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, KindergartenHomepageActivity.class);
    }

    /** the manifest's launcher activity, started as Android does, its splash delay run past */
    public static LauncherActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return launcher;
    }

    /** the screen that from started last, created and shown with the intent that started it */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * runs the main looper, its clock going on with the real time, until done says true (the
     * stand-in answers on other threads)
     */
    public static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("not reached in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the first shown TextView under v that shows text, or null */
    public static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** the page at url, as a browser gets it from the stand-in */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** the page that the web view shows (Robolectric's web view loads none: the stand-in's, as a browser gets it) */
    public static String page(WebView view) throws Exception {
        return get(shadowOf(view).getLastLoadedUrl());
    }
}
