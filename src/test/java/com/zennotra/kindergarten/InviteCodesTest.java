/*
 * Sends agent codes and school or class invite codes to the server through their two screens, each
 * signed in as a seeded account. A valid agent code is stored in shared preferences and moves the
 * head's school. A non-numeric or unknown agent code is refused with its own toast. A parent's
 * wrong class code leaves its school as it was, while a right one sets the school, the class and
 * the real name. Each outcome is awaited through its toast before the profile is checked.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brilemex.child.helper.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Store;

/** Giving the code of an agent or of a school (or class) to the stand-in, as a head or a parent. */
@RunWith(RobolectricTestRunner.class)
public class InviteCodesTest {

    @Before
    public void setUp() {
        SchoolStandIn.reset();
    }

    /**
     * Builds the screen through setup(), so it is created, started and resumed before the test
     * touches its views.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void aHeadBindsToTheAgentOfAValidCode() throws Exception {
        Store.Account head = SchoolStandIn.signIn("demo_master");
        AgentCodeActivity screen = start(AgentCodeActivity.class);
        ((EditText) screen.findViewById(R.id.invite_code_et)).setText("8001");
        screen.findViewById(R.id.invite_code_confirm_tv).performClick();
        SchoolStandIn.waitForToast("邀请码设置成功");

        assertTrue(screen.isFinishing());
        // The accepted code is kept locally under key_agent_code.
        assertEquals("8001", Utilities.getStringFromSharedPreferences(screen, "key_agent_code"));
        // Binding to the code's agent moves the head's school_id to 1.
        assertEquals("1", head.profile.getString("school_id"));
    }

    @Test
    public void anUnknownOrANonNumericAgentCodeIsRefused() throws Exception {
        SchoolStandIn.signIn("demo_master");
        AgentCodeActivity screen = start(AgentCodeActivity.class);
        EditText code = (EditText) screen.findViewById(R.id.invite_code_et);
        // Letters are refused with a toast asking for digits.
        code.setText("AB12");
        screen.findViewById(R.id.invite_code_confirm_tv).performClick();
        SchoolStandIn.waitForToast("请输入合法数字");

        // Digits that name no agent reach the server and are refused there, and the screen stays
        // open.
        code.setText("8009");
        screen.findViewById(R.id.invite_code_confirm_tv).performClick();
        SchoolStandIn.waitForToast("邀请码输入有误");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aParentCompletesItsInfoWithAClassInviteCode() throws Exception {
        Store.Account parent = SchoolStandIn.signIn("demo_parent");
        CompleteGardenAndAgentCodeInfoActivity screen = start(CompleteGardenAndAgentCodeInfoActivity.class);
        EditText code = (EditText) screen.findViewById(R.id.invite_code_et);
        EditText realName = (EditText) screen.findViewById(R.id.real_name_et);
        realName.setText("陈小红");
        // An unknown invite code is refused and the parent's school_id stays 2.
        code.setText("9999");
        screen.findViewById(R.id.complete_garden_code_btn).performClick();
        SchoolStandIn.waitForToast("邀请码无效");
        assertEquals("2", parent.profile.getString("school_id"));

        // Code 1011 puts the parent in school 1 and class 101 and saves the name typed above.
        code.setText("1011");
        screen.findViewById(R.id.complete_garden_code_btn).performClick();
        SchoolStandIn.waitForToast("操作成功");
        assertEquals("1", parent.profile.getString("school_id"));
        assertEquals("101", parent.profile.getString("class_id"));
        assertEquals("陈小红", parent.realName);
    }
}
