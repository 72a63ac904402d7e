/*
 * Drives the verification code screen that opens before an SMS code is sent. Each test starts it
 * with the same extras the bind-phone flow passes, after a reset and a teacher sign-in. A
 * filled-in code should make the server send an SMS code to the phone and close the screen with
 * RESULT_OK. An empty code is stopped on the screen with a toast.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brilemex.child.activity2.InputVCodeActivity;
import com.brilemex.child.entity.ResultVCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.StandInServer;

/** The verification code asked before the SMS code, as the bind phone screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class InputVCodeTest {

    @Before
    public void setUp() throws Exception {
        SchoolStandIn.reset();
        // A signed-in account is needed for the screen's request to the server.
        SchoolStandIn.signIn("demo_teacher");
    }

    private static InputVCodeActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputVCodeActivity.class);
        ResultVCode.VCode item = new ResultVCode.VCode();
        // The item's error code is set to ERROR_CODE_CERTAIN before the screen reads it.
        item.setError_code(ResultVCode.VCode.ERROR_CODE_CERTAIN);
        intent.putExtra("item", item);
        intent.putExtra("phone", "13900000009");
        // Marks the screen as reached from binding a phone.
        intent.putExtra("is_need_bind_phone", true);
        return Robolectric.buildActivity(InputVCodeActivity.class, intent).setup().get();
    }

    @Test
    public void theCodeGetsTheSmsSentAndTheScreenAnswersOk() throws Exception {
        final InputVCodeActivity screen = start();
        ((EditText) screen.findViewById(R.id.input_vcode_et)).setText("4827");
        // The request runs asynchronously, so the test polls until the screen finishes.
        screen.findViewById(R.id.input_vcode_confirm_btn).performClick();
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A code stored for the phone shows the server sent the SMS.
        assertNotNull(StandInServer.store().lastCode("13900000009"));
    }

    @Test
    public void anEmptyCodeIsNotSent() {
        InputVCodeActivity screen = start();
        // No text was entered, so the check fails before any request is made.
        screen.findViewById(R.id.input_vcode_confirm_btn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
