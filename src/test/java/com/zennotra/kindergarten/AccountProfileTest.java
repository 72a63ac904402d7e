package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.entity.Child;
import com.brilemex.child.helper.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/** The sign-in, and the member's own profile (00010) as the home page asks for it after it. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    @Test
    public void theSignInsPasswordIsInNoRequestLineThatTheServerLogs() throws Exception {
        AppStart.signIn("demo_parent", "demo123456");
        // Every logged request line is checked, so the password may not appear in a query string
        // or a path.
        for (String line : StandInServer.store().requestLines()) {
            assertFalse(line, line.contains("demo123456"));
        }
    }

    @Test
    public void theKidTabKeepsTheChildOfTheParentsOwnProfile() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        // The profile answer arrives asynchronously, so the test polls until the cache entry
        // exists before it reads it.
        AppStart.await(() -> ApplicationHolder.getInstance().getACache().getAsObject("preferences_child_info") != null);

        Child child = (Child) ApplicationHolder.getInstance().getACache().getAsObject("preferences_child_info");
        assertEquals("2021-05-01", child.getBirthday());
        assertTrue(Utilities.getLoginStatus(home));
    }
}
