/*
 * Checks that the message screen has two pages, private messages and notifications, and that its
 * tab labels follow the pager. The private-message tab starts selected. Clicking the notification
 * tab moves the pager to page 1 and moves the selection there. The server is reset but no one
 * signs in.
 */
package com.brilemex.child.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.zennotra.kindergarten.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void theTabsSwitchBetweenPrivateMessagesAndNotifications() {
        StandInServer.reset();
        // As the home page's message entry starts it.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        // Idles the main looper so work the screen posted during setup runs before the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.message_vp);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.message_pm_tab_tv).isSelected());

        activity.findViewById(R.id.message_notify_tab_tv).performClick();
        // Idles again so any change the tab click posted has landed before the current page and
        // the selection are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.message_notify_tab_tv).isSelected());
        assertFalse(activity.findViewById(R.id.message_pm_tab_tv).isSelected());
    }
}
