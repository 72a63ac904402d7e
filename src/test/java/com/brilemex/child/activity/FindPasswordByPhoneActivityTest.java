package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brilemex.child.ApplicationHolder;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.StandInServer;
import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordByPhoneActivityTest {

    private static final String PHONE = "13800000001";

    private FindPasswordByPhoneActivity mActivity;

    @Before
    public void setUp() {
        // What the Application does when the app starts (each test has a new Application).
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication(),
                ApplicationHolder.getInstance().getIApp());
        StandInServer.start();
        StandInServer.reset();
        // As the login screens start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordByPhoneActivity.class);
        intent.putExtra("is_find_password", true);
        mActivity = Robolectric.buildActivity(FindPasswordByPhoneActivity.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no reply in time", done.call());
    }

    private void submit(String code, String password) {
        ((EditText) mActivity.findViewById(R.id.find_password_code_et)).setText(code);
        ((EditText) mActivity.findViewById(R.id.find_password_new_password_et)).setText(password);
        mActivity.findViewById(R.id.find_password_submit_btn).performClick();
    }

    private void sendCode() throws Exception {
        final Store store = StandInServer.store();
        ((EditText) mActivity.findViewById(R.id.find_password_phone_et)).setText(PHONE);
        mActivity.findViewById(R.id.find_password_sms_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码发送中，请稍候".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNotNull(store.lastCode(PHONE));
        assertFalse(mActivity.findViewById(R.id.find_password_sms_btn).isEnabled());
    }

    @Test
    public void theCodeSentToThePhoneSetsANewPassword() throws Exception {
        sendCode();
        submit(StandInServer.store().lastCode(PHONE), "newpass123");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.isFinishing();
            }
        });
        assertEquals("newpass123", StandInServer.store().findAccount("demo_parent").password);
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        sendCode();
        submit("000000".equals(StandInServer.store().lastCode(PHONE)) ? "111111" : "000000", "newpass123");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(mActivity.isFinishing());
        assertEquals("demo123456", StandInServer.store().findAccount("demo_parent").password);
    }
}
