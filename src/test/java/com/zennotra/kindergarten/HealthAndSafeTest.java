/*
 * Opens the health and safety screen as the demo parent with both Lovi flags set, then checks the
 * address each web page loads. The punch page's address is checked first, and then the health
 * page's after its button is tapped. Each page's address arrives later, so the test polls with
 * SchoolStandIn.waitFor.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilemex.child.fragment.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;


/** The health and punch pages of the school, opened with both Lovi pages on. */
@RunWith(RobolectricTestRunner.class)
public class HealthAndSafeTest {

    @Before
    public void setUp() {
        SchoolStandIn.reset();
    }

    @Test
    public void thePunchPageAndThenTheHealthPageShowTheirAddresses() throws Exception {
        SchoolStandIn.signIn("demo_parent");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthAndSafeActivity.class);
        intent.putExtra("key_lovi_punch", true);
        intent.putExtra("key_lovi_health", true);
        final HealthAndSafeActivity screen = Robolectric.buildActivity(HealthAndSafeActivity.class, intent).setup().get();
        // The fragment list is read once and indexed later: the punch page is expected at index 1
        // and the health page at index 2.
        final List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The punch page's getUrl stays null until its address is set, so the wait polls
                // for a non-null value.
                return ((WebFragment) pages.get(1)).getUrl() != null;
            }
        });
        assertEquals("http://health.kidsapp.example/school/punch.html", ((WebFragment) pages.get(1)).getUrl());

        // After the health button is tapped, the page at index 2 must receive its own address.
        screen.findViewById(R.id.lovi_health_btn).performClick();
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((WebFragment) pages.get(2)).getUrl() != null;
            }
        });
        assertEquals("http://health.kidsapp.example/school/health.html", ((WebFragment) pages.get(2)).getUrl());
    }
}
