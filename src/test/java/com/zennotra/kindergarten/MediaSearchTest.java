/*
 * Runs the 宝贝 tab's search with three keywords in turn on one ForumSearchActivity: whitespace
 * only, a keyword that matches one media item, and one that matches none. The blank keyword is
 * refused on the spot with a toast and no new screen. Each accepted keyword starts its own
 * SearchMediaActivity, whose list or tip text is then checked.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.SearchMediaActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.entity.ResultSchoolMediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** The 宝贝 tab's search: media found by a keyword, a keyword that finds none shows the tip, an empty keyword refused. */
@RunWith(RobolectricTestRunner.class)
public class MediaSearchTest {

    @Test
    public void aKeywordFindsTheMediaThatHoldItOneThatFindsNoneShowsTheTipAndAnEmptyOneIsRefused() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        // Called for its wait on the tab's list before the header button is used; the list it
        // returns is not kept.
        KidTabTest.list(home, R.id.homepage_list_lv);
        home.findViewById(R.id.kid_fragment_header_btn).performClick();
        ForumSearchActivity search = AppStart.next(home, ForumSearchActivity.class);

        ((EditText) search.findViewById(R.id.et_search_input)).setText("  ");
        search.findViewById(R.id.header_common_right_btn).performClick();
        assertEquals(search.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.et_search_input)).setText("老虎");
        search.findViewById(R.id.header_common_right_btn).performClick();
        SearchMediaActivity found = AppStart.next(search, SearchMediaActivity.class);
        ListView rows = KidTabTest.list(found, R.id.search_media_listview);
        // The wait ends once the adapter holds more rows than headers, that is once at least one
        // result has loaded.
        AppStart.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        // Exactly one result: with 1 header and 1 footer the adapter count is 1 + 1 + 1 = 3.
        assertEquals(rows.getHeaderViewsCount() + rows.getFooterViewsCount() + 1, rows.getAdapter().getCount());
        // Adapter positions count the headers first, so the first result sits at the header count.
        Object first = rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertEquals("两只老虎", ((ResultSchoolMediaInfo.Data) first).getName());
        assertEquals(View.GONE, found.findViewById(R.id.search_media_tips_tv).getVisibility());

        // Clears the latest dialog, so the wait below sees only the new search's dialog and not
        // one left from the search before.
        ShadowDialog.reset();
        ((EditText) search.findViewById(R.id.et_search_input)).setText("恐龙");
        search.findViewById(R.id.header_common_right_btn).performClick();
        SearchMediaActivity none = AppStart.next(search, SearchMediaActivity.class);
        // An empty result adds no rows to wait on, so the end of loading is seen as the newest
        // dialog having been shown and closed again.
        AppStart.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        TextView tip = (TextView) none.findViewById(R.id.search_media_tips_tv);
        assertTrue(tip.isShown());
        assertEquals(none.getString(R.string.search_no_result), tip.getText().toString());
    }
}
