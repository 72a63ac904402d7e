/*
 * Drives the phone-binding screen through its views against StandInServer, with the store reset
 * before each test. The first test reads the SMS code the store issued for the phone and binds
 * with it. It then follows the started intent to the password screen, which must carry that same
 * code, and sets a new password there. The second test checks that both refusals leave the account
 * and the screen as they were.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;
import stub.server.Store;

/** Binding a phone with an SMS code, then setting the password with that code. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    private static final String PHONE = "13900000009";

    @Before
    public void setUp() {
        SchoolStandIn.reset();
    }

    private IndexBindPhoneActivity startBindPhone() {
        // A fresh screen for each call, built with an explicit intent and taken through setup so
        // its views exist before the test touches them.
        return Robolectric.buildActivity(IndexBindPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexBindPhoneActivity.class)).setup().get();
    }

    @Test
    public void aBoundPhonesCodeSetsTheNewPassword() throws Exception {
        Store.Account teacher = SchoolStandIn.signIn("demo_teacher");
        IndexBindPhoneActivity screen = startBindPhone();
        ((EditText) screen.findViewById(R.id.index_bind_phone_phone_et)).setText(PHONE);
        screen.findViewById(R.id.index_bind_phone_vertification_code_btn).performClick();
        SchoolStandIn.waitForToast("验证码发送中，请稍候");

        // The code comes from the store rather than being typed, so the bind only succeeds if the
        // screen asked for a code for this exact phone.
        String code = StandInServer.store().lastCode(PHONE);
        ((EditText) screen.findViewById(R.id.index_bind_phone_sms_code_et)).setText(code);
        screen.findViewById(R.id.index_bind_phone_bind_btn).performClick();
        SchoolStandIn.waitForToast("操作成功");
        // Read straight off the account returned at sign-in, once the success toast has shown.
        assertEquals(PHONE, teacher.phone);

        Intent next = shadowOf(screen).getNextStartedActivity();
        // The password screen is built from this very intent, so the code it sends comes only from
        // this extra.
        assertEquals(code, next.getStringExtra("captcha"));
        IndexModifyPwdActivity password = Robolectric.buildActivity(IndexModifyPwdActivity.class, next).setup().get();
        ((EditText) password.findViewById(R.id.index_modify_pwd_new_pwd_et)).setText("phone-pass1");
        password.findViewById(R.id.index_modify_pwd_confirm_btn).performClick();
        SchoolStandIn.waitForToast("修改成功");
        assertEquals("phone-pass1", teacher.password);
    }

    @Test
    public void aWrongCodeOrAPhoneOfAnotherMemberIsRefused() throws Exception {
        Store.Account teacher = SchoolStandIn.signIn("demo_teacher");
        IndexBindPhoneActivity screen = startBindPhone();
        EditText phone = (EditText) screen.findViewById(R.id.index_bind_phone_phone_et);
        phone.setText("13800000001");
        screen.findViewById(R.id.index_bind_phone_vertification_code_btn).performClick();
        SchoolStandIn.waitForToast("该手机号已被绑定");

        phone.setText(PHONE);
        ((EditText) screen.findViewById(R.id.index_bind_phone_sms_code_et)).setText("000000");
        screen.findViewById(R.id.index_bind_phone_bind_btn).performClick();
        SchoolStandIn.waitForToast("验证码错误");
        // After both refusals the account keeps its earlier number and the screen stays open.
        assertEquals("13800000003", teacher.phone);
        assertTrue(!screen.isFinishing());
    }
}
