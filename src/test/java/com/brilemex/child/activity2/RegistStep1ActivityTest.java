package com.brilemex.child.activity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.brilemex.child.ApplicationHolder;
import com.zennotra.kindergarten.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistStep1ActivityTest {

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no reply in time", done.call());
    }

    @Test
    public void aCheckedPhoneCodeLeadsOnToChoosingTheIdentity() throws Exception {
        // What the Application does when the app starts (each test has a new Application).
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication(),
                ApplicationHolder.getInstance().getIApp());
        StandInServer.start();
        StandInServer.reset();
        // The identity chooser is started by name and is not in the build yet.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // As the login screens start it (Util.go2Activity with a bundle).
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromHomeActivity", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistStep1Activity.class);
        intent.putExtras(bundle);
        final RegistStep1Activity activity = Robolectric.buildActivity(RegistStep1Activity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.regist_step1_phone_et)).setText("13900000002");
        activity.findViewById(R.id.regist_step1_sms_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.store().lastCode("13900000002") != null;
            }
        });

        ((EditText) activity.findViewById(R.id.regist_step1_code_et)).setText("000000".equals(
                StandInServer.store().lastCode("13900000002")) ? "111111" : "000000");
        activity.findViewById(R.id.regist_step1_next_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        ((EditText) activity.findViewById(R.id.regist_step1_code_et)).setText(StandInServer.store().lastCode("13900000002"));
        activity.findViewById(R.id.regist_step1_next_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zennotra.kindergarten.ChooseIdentityActivity", next.getComponent().getClassName());
        assertEquals("reg_phone", next.getStringExtra("module_code"));
        assertEquals("13900000002", next.getStringExtra("phone"));
        assertTrue(next.getBooleanExtra("is_phone_number_register", false));
    }
}
