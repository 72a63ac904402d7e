/*
 * Builds two screens on NewBaseActivity and checks the frame around them. TextResultActivity,
 * started with a module code, must show the header with its title and its own content under it,
 * and the header's back button must finish it. SoundRecordGuideActivity must hide the header and
 * paint the ancestor layout translucent black.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennotra.kindergarten.R;
import com.zennotra.kindergarten.SoundRecordGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The frame that NewBaseActivity gives its screens: the screen's layout under a header with the
 * title and a back button that closes the screen, or no header at all.
 */
@RunWith(RobolectricTestRunner.class)
public class NewBaseActivityTest {

    @Test
    public void theScreenShowsUnderTheHeaderAndBackClosesIt() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TextResultActivity.class);
        // The header title depends on this module code, and with 81 the test expects the nickname
        // label.
        i.putExtra("module_code", 81);
        TextResultActivity activity = Robolectric.buildActivity(TextResultActivity.class, i).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_common).getVisibility());
        assertEquals("昵称", ((TextView) activity.findViewById(R.id.header_common_title)).getText().toString());
        assertNotNull(activity.findViewById(R.id.text_result_content_et));

        activity.findViewById(R.id.header_common_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenWithoutHeaderTintsTheWholeFrame() {
        // Built without an intent, because this screen is given no extras.
        SoundRecordGuideActivity activity = Robolectric.buildActivity(SoundRecordGuideActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.header_common).getVisibility());
        assertNotNull(activity.findViewById(R.id.sound_record_guide_btn));
        // The background is cast to ColorDrawable, so the frame has to be painted with a plain
        // color for this check to work at all.
        assertEquals(activity.getResources().getColor(R.color.black_translucent),
                ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.base_ancestor_rl).getBackground()).getColor());
    }
}
