/*
 * Opens MyMediaShowActivity as the mine page does and checks the intent that tapping the dubbing
 * entry starts. It must name MediaShowTabActivity and carry the DUB_MEDIA_SHOW type, the
 * self-publish flag and the show title.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zennotra.kindergarten.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyMediaShowActivityTest {

    @Test
    public void aShowTypeOpensTheMembersOwnShowsOfThatType() {
        // As the mine page starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMediaShowActivity.class);
        intent.putExtra("is_from_kindergarten", false);
        MyMediaShowActivity activity = Robolectric.buildActivity(MyMediaShowActivity.class, intent).setup().get();

        activity.findViewById(R.id.my_media_show_dubbing_tv).performClick();
        // Robolectric only records the started intent, so MediaShowTabActivity is never created
        // and its class is compared by name.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.brilemex.child.activity.MediaShowTabActivity", started.getComponent().getClassName());
        assertEquals(MyMediaShowActivity.DUB_MEDIA_SHOW, started.getIntExtra("key_typeid", 0));
        assertTrue(started.getBooleanExtra("is_self_publish", false));
        assertEquals("绘本秀", started.getStringExtra("title"));
    }
}
