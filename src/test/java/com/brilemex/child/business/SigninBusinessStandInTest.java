package com.brilemex.child.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.brilemex.child.helper.DataResponseCallBack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/** A login sent by SigninBusiness over AsyncHttpClientUsage to the stand-in server, and its reply. */
@RunWith(RobolectricTestRunner.class)
public class SigninBusinessStandInTest {

    private static class Outcome extends DataResponseCallBack {
        JSONObject json;
        String refusal;
        boolean done;

        @Override
        public void onSuccess(JSONObject json) {
            this.json = json;
            done = true;
        }

        @Override
        public void onApiFailure(Context context, String msg) {
            refusal = msg;
            done = true;
        }

        @Override
        public void onAllError(Context context) {
            done = true;
        }

        Outcome await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no reply in time", done);
            return this;
        }
    }

    private SigninBusiness mSignin;

    @Before
    public void startStandIn() {
        StandInServer.reset();
        mSignin = new SigninBusiness(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void loginWithTheRightPasswordGetsTheMembersToken() throws Exception {
        Outcome outcome = new Outcome();
        mSignin.doLogin("demo_parent", "demo123456", outcome);
        outcome.await();

        assertNull(outcome.refusal);
        JSONObject inf = outcome.json.getJSONObject("inf");
        assertEquals("demo_parent", inf.getString("username"));
        assertFalse(inf.getString("token").isEmpty());
    }

    @Test
    public void loginWithAWrongPasswordOrAnUnknownAccountIsRefusedWithAMessage() throws Exception {
        Outcome wrong = new Outcome();
        mSignin.doLogin("demo_parent", "not-the-password", wrong);
        assertEquals("密码错误", wrong.await().refusal);

        Outcome unknown = new Outcome();
        mSignin.doLogin("nobody", "demo123456", unknown);
        assertEquals("帐号不存在", unknown.await().refusal);
    }
}
