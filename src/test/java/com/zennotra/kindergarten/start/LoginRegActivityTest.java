package com.zennotra.kindergarten.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brilemex.child.helper.Utilities;
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.KindergartenHomepageActivity;
import com.zennotra.kindergarten.LoginRegActivity;
import com.zennotra.kindergarten.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** Login through the login screen and the stand-in (the seed's parent, phone 13800000001). */
@RunWith(RobolectricTestRunner.class)
public class LoginRegActivityTest {

    private LoginRegActivity mActivity;

    @Before
    public void setUp() {
        StandInServer.reset();
        // A new screen for each test, so no intent left from an earlier test is read.
        mActivity = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
    }

    /**
     * Sets the fields directly and clicks, with no typing or focus; the screen checks the fields
     * when the click is handled.
     */
    private void login(String name, String password) {
        ((EditText) mActivity.findViewById(R.id.et_sign_username)).setText(name);
        ((EditText) mActivity.findViewById(R.id.et_sign_password)).setText(password);
        mActivity.findViewById(R.id.btn_sign_submit_login).performClick();
    }

    @Test
    public void aRegisteredPhoneAndItsPasswordReachTheHomePageAndKeepTheMember() throws Exception {
        // The seed parent's phone serves as the username.
        login("13800000001", "demo123456");
        // peek does not take the intent off the queue, so getNextStartedActivity can still read it
        // below.
        AppStart.await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);

        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(KindergartenHomepageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Utilities.getLoginStatus(mActivity));
        // The kept member is JSON text, and it holds the account's username, not the phone that
        // was typed.
        JSONObject member = new JSONObject(Utilities.getAccountFromSharedPreferences(mActivity));
        assertEquals("demo_parent", member.getString("username"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysHere() throws Exception {
        login("13800000001", "wrong-password");
        // The toast text comes from the server's reply, so the test waits for it; no intent
        // follows.
        AppStart.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldShowsTheScreensOwnWarningWithoutARequest() {
        // Two spaces count as empty. The warning is checked at once without waiting, which shows
        // that no reply was needed.
        login("13800000001", "  ");

        assertEquals(mActivity.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void theTemporaryAccountLogsInAndOpensTheHomePage() throws Exception {
        mActivity.findViewById(R.id.tv_sign_option_goin).performClick();
        AppStart.await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);

        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(KindergartenHomepageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(39, next.getIntExtra("module_code", 0));
        // The login status is read through the application context, not through the screen.
        assertTrue(Utilities.getLoginStatus(RuntimeEnvironment.getApplication()));
    }
}
