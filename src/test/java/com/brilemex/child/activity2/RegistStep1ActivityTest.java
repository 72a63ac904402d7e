/*
 * Drives the phone-registration first step through the real screens. From the launched login
 * screen it taps the register-by-phone entry, asks for an SMS code, and waits until
 * StandInServer's store holds a code for the number. It then submits a code that is certainly
 * wrong and waits for the error toast. Next it submits the stored code and waits for the activity
 * to finish. The intent started last must open the identity choice, carrying the phone number and
 * the phone-register flags.
 */
package com.brilemex.child.activity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.LoginRegActivity;
import com.zennotra.kindergarten.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistStep1ActivityTest {

    @Test
    public void aCheckedPhoneCodeLeadsOnToChoosingTheIdentity() throws Exception {
        StandInServer.reset();
        // the login screen that the launcher opens, and its "register by phone"
        LoginRegActivity login = AppStart.next(AppStart.launch(), LoginRegActivity.class);
        ArrayList<View> phoneReg = new ArrayList<View>();
        // Collects every view in the window whose text matches the register-by-phone string; the
        // first match is clicked, so the test fails with an index error if the layout has none.
        login.getWindow().getDecorView().findViewsWithText(phoneReg,
                login.getString(R.string.start_phone_reg), View.FIND_VIEWS_WITH_TEXT);
        phoneReg.get(0).performClick();
        final RegistStep1Activity activity = AppStart.next(login, RegistStep1Activity.class);

        ((EditText) activity.findViewById(R.id.regist_step1_phone_et)).setText("13900000002");
        activity.findViewById(R.id.regist_step1_sms_btn).performClick();
        // The SMS request completes asynchronously; polling until the store has a code for this
        // number keeps the next step from reading null.
        AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.store().lastCode("13900000002") != null;
            }
        });

        ((EditText) activity.findViewById(R.id.regist_step1_code_et)).setText("000000".equals(
                StandInServer.store().lastCode("13900000002")) ? "111111" : "000000");
        // The code typed above is whichever of 000000 and 111111 differs from the stored one, so
        // this attempt is always wrong: a stored 000000 gets 111111, and anything else gets
        // 000000.
        activity.findViewById(R.id.regist_step1_next_btn).performClick();
        AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        ((EditText) activity.findViewById(R.id.regist_step1_code_et)).setText(StandInServer.store().lastCode("13900000002"));
        // Now the code the store holds for the number is entered.
        activity.findViewById(R.id.regist_step1_next_btn).performClick();
        AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing is the sign that the step accepted the code and moved on.
                return activity.isFinishing();
            }
        });
        // getNextStartedActivity hands back the most recent intent the activity started, here the
        // one launched after the accepted code.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zennotra.kindergarten.ChooseIdentityActivity", next.getComponent().getClassName());
        assertEquals("reg_phone", next.getStringExtra("module_code"));
        assertEquals("13900000002", next.getStringExtra("phone"));
        assertTrue(next.getBooleanExtra("is_phone_number_register", false));
    }
}
