package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zennotra.kindergarten.R;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.Utilities;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;

import stub.server.StandInServer;
import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class TextResultActivityTest {

    private TextResultActivity start(int moduleCode, String key, String old) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TextResultActivity.class);
        i.putExtra("module_code", moduleCode);
        i.putExtra(key, old);
        return Robolectric.buildActivity(TextResultActivity.class, i).setup().get();
    }

    @Test
    public void handsTheEditedNicknameBack() {
        // As the mine-info screens start it for the nickname (request 81).
        TextResultActivity activity = start(81, "modify_nickname", "小明");
        EditText et = (EditText) activity.findViewById(R.id.text_result_content_et);
        assertEquals("小明", et.getText().toString());

        et.setText("");
        activity.findViewById(R.id.header_common_right_btn).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        et.setText(" 小红 ");
        activity.findViewById(R.id.header_common_right_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("小红", shadowOf(activity).getResultIntent().getStringExtra("modify_nickname"));
    }

    @Test
    public void bioModesShareTheBioExtra() {
        // Position (11112) comes in and goes back under "bio", and may be left empty.
        TextResultActivity activity = start(11112, "old_bio", "园长");
        EditText et = (EditText) activity.findViewById(R.id.text_result_content_et);
        assertEquals("园长", et.getText().toString());
        et.setText("");
        activity.findViewById(R.id.header_common_right_btn).performClick();
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("bio"));
    }

    @Test
    public void aReportOfAUserIsSentWithItsReason() throws Exception {
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication(),
                ApplicationHolder.getInstance().getIApp());
        StandInServer.start();
        StandInServer.reset();
        Store.Account demo = StandInServer.store().findAccount("demo_parent");
        Utilities.saveAccountInfo(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("uid", demo.uid).put("token", StandInServer.store().issueToken(demo)));

        // As the member's menu starts it (report, module 65).
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TextResultActivity.class);
        i.putExtra("module_code", 65);
        i.putExtra("rtype", "user");
        i.putExtra("uid", "12");
        TextResultActivity activity = Robolectric.buildActivity(TextResultActivity.class, i).setup().get();
        ((EditText) activity.findViewById(R.id.text_result_content_et)).setText("发广告");
        activity.findViewById(R.id.header_common_right_btn).performClick();

        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals("举报已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }
}
