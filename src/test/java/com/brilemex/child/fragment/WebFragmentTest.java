/*
 * Checks that WebFragment loads the address it is given at two points. The first is set after the
 * add is committed but before the transaction runs. The second is set later on a fragment already
 * showing, followed by init().
 */
package com.brilemex.child.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.zennotra.kindergarten.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Test
    public void loadsTheAddressSetBeforeItShowsAndTheOneSetAfter() {
        // As the holders use it: added to the activity, the address set right after (or later,
        // followed by init()).
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment fragment = new WebFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        fragment.setUrl("http://school.example/mobile/school.php?a=get_my_medias");
        // The commit is only queued; running it here creates the view after setUrl, so the view
        // must pick up an address stored before it existed.
        activity.getSupportFragmentManager().executePendingTransactions();

        WebView webView = (WebView) fragment.getView().findViewById(R.id.fragment_web_wv);
        assertEquals("http://school.example/mobile/school.php?a=get_my_medias", shadowOf(webView).getLastLoadedUrl());

        fragment.setUrl("http://school.example/health");
        // The second address is checked only after init(), the call that follows a later setUrl.
        fragment.init();
        assertEquals("http://school.example/health", shadowOf(webView).getLastLoadedUrl());
    }
}
