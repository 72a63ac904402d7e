/*
 * Walks from the launcher's login screen into the phone password reset and checks both outcomes
 * against StandInServer's store. setUp resets the server and reaches FindPasswordByPhoneActivity
 * through the forgot-password link. sendCode requests an SMS code, then checks that the store
 * recorded one and that the send button is disabled. submit types a code and a new password. The
 * right code must finish the screen and change the stored password, and a wrong one must leave
 * both unchanged.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.LoginRegActivity;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.StandInServer;
import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordByPhoneActivityTest {

    /**
     * The store keeps the sent codes under this number, and a reset with it is expected to change
     * demo_parent's password.
     */
    private static final String PHONE = "13800000001";

    private FindPasswordByPhoneActivity mActivity;

    @Before
    public void setUp() {
        StandInServer.reset();
        // the login screen that the launcher opens, and its "forgot password"
        LoginRegActivity login = AppStart.next(AppStart.launch(), LoginRegActivity.class);
        login.findViewById(R.id.tv_sign_option_forget).performClick();
        mActivity = AppStart.next(login, FindPasswordByPhoneActivity.class);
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
        // Waiting for the toast first means the send request has been handled before the store is
        // asked for the code.
        AppStart.await(new Callable<Boolean>() {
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
        AppStart.await(new Callable<Boolean>() {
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
        // Chooses a code sure to differ from the one sent: 000000, unless that was the code sent,
        // in which case 111111.
        submit("000000".equals(StandInServer.store().lastCode(PHONE)) ? "111111" : "000000", "newpass123");
        AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(mActivity.isFinishing());
        // The password is still the original demo123456, so the refused code changed nothing.
        assertEquals("demo123456", StandInServer.store().findAccount("demo_parent").password);
    }
}
