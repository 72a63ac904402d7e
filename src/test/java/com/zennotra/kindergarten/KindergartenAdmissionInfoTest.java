/*
 * Checks the recruiting video's watermark screen as the demo head. The screen is started with the
 * extra that the broadcast page passes. Saving a text with the one-minute length shows 保存成功,
 * closes the screen and stores the length per account. A screen opened again loads the saved text
 * back. A blank text is refused with a toast, leaving the profile's watermark1 unset.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.brilemex.child.helper.Utilities;
import com.zennotra.kindergarten.kotlin.KindergartenAdmissionInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stub.server.Store;

/** The watermark of the recruiting video, as the recruit broadcast page opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class KindergartenAdmissionInfoTest {

    @Before
    public void setUp() {
        SchoolStandIn.reset();
    }

    private static KindergartenAdmissionInfoActivity start(boolean publicVideo) {
        // The screen reads is_from_public_video from the intent to tell where it was opened from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KindergartenAdmissionInfoActivity.class);
        intent.putExtra("is_from_public_video", publicVideo);
        return Robolectric.buildActivity(KindergartenAdmissionInfoActivity.class, intent).setup().get();
    }

    @Test
    public void theVideosWatermarkAndLengthAreSavedAndShownAgain() throws Exception {
        final Store.Account head = SchoolStandIn.signIn("demo_master");
        KindergartenAdmissionInfoActivity screen = start(true);
        ((EditText) screen.findViewById(R.id.text_et)).setText("阳光招生");
        // Choosing the one-minute option saves a length of 1.
        screen.findViewById(R.id.time_a_min_tv).performClick();
        screen.findViewById(R.id.save_bt).performClick();
        SchoolStandIn.waitForToast("保存成功");
        assertTrue(screen.isFinishing());
        // The length is stored under a key ending in the head's uid, so each account keeps its
        // own.
        assertEquals(1, Utilities.getIntFromAccountSharedPreferences(screen, "key_video_duration_" + head.uid));

        // A new screen loads the saved text asynchronously, so the test polls the field.
        final EditText again = (EditText) start(true).findViewById(R.id.text_et);
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "阳光招生".equals(again.getText().toString());
            }
        });
    }

    @Test
    public void aBlankWatermarkIsRefused() throws Exception {
        Store.Account head = SchoolStandIn.signIn("demo_master");
        // Refusal of a blank text does not depend on the public-video flag.
        KindergartenAdmissionInfoActivity screen = start(false);
        ((EditText) screen.findViewById(R.id.text_et)).setText("  ");
        screen.findViewById(R.id.save_bt).performClick();
        SchoolStandIn.waitForToast("请输入水印文字");
        assertFalse(screen.isFinishing());
        // The refused save leaves watermark1 unset in the profile.
        assertEquals(null, head.profile.getString("watermark1"));
    }
}
