/*
 * Drives the 宝贝 tab of the home page as the demo parent. linkView and tagged find the clickable
 * view for a link type by searching each adapter row depth-first. list waits for a pull-to-refresh
 * view and returns its inner ListView. The first test opens a media type from the resources page
 * and checks the learn record and category pages. The second opens a series and checks its title,
 * lesson count and rating. The third taps a category's second sub type and checks that the tab
 * screen opens with that tab selected and with no toast shown.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** The 宝贝 tab of the home page: its resources page, learn record and category pages. */
@RunWith(RobolectricTestRunner.class)
public class KidTabTest {

    /** the view in the list's rows whose tag is the link type typeId, or null */
    public static View linkView(ListView list, int typeId) {
        // Goes through every adapter position, headers and footers included, building a fresh row
        // view for each.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View found = tagged(adapter.getView(i, null, list), typeId);
            if (found != null) {
                return found;
            }
        }
        // Null when no row holds a clickable view tagged with that type.
        return null;
    }

    private static View tagged(View v, int typeId) {
        // A view matches only if its tag is a link Data of the type and it has a click listener. A
        // tagged view without a listener is passed over, and its children are searched.
        if (v.getTag() instanceof ResultSchoolLinksType.Data && ((ResultSchoolLinksType.Data) v.getTag()).getType_id() == typeId
                && v.hasOnClickListeners()) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group has no
        // children searched.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), typeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** the list of the pull-to-refresh view id, once the screen shows it */
    static ListView list(android.app.Activity screen, int id) throws Exception {
        // Polls because the page that holds the list may be added after the tab tap.
        AppStart.await(() -> screen.findViewById(id) != null);
        // The cast throws ClassCastException if the id is not a PullToRefreshListView.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    @Test
    public void theResourcesPageOpensAMediaTypeAndTheOtherPagesListTheSeed() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        ListView resources = list(home, R.id.homepage_list_lv);
        // Waits until the resources page has loaded a clickable link of type 201.
        AppStart.await(() -> linkView(resources, 201) != null);

        home.findViewById(R.id.kid_fragment_learn_record_rb).performClick();
        TextView recommended = (TextView) home.findViewById(R.id.daily_introduce_part_1_tv);
        AppStart.await(() -> "小星星".equals(recommended.getText().toString()));
        home.findViewById(R.id.kid_fragment_learn_category_rb).performClick();
        ListView categories = list(home, R.id.learn_category_list_lv);
        // The category page must hold exactly two data rows besides its headers and footers.
        AppStart.await(() -> categories.getAdapter() != null
                && categories.getAdapter().getCount() == categories.getHeaderViewsCount() + categories.getFooterViewsCount() + 2);
        // The first item after the headers is the first category.
        Object category = categories.getAdapter().getItem(categories.getHeaderViewsCount());
        assertEquals("儿歌故事", ((ResultSchoolLinksType.Data) category).getType_name());

        // Builds a fresh view of the row again and taps it, which opens the media type screen from
        // home.
        linkView(resources, 201).performClick();
        MediaTypeActivity songs = AppStart.next(home, MediaTypeActivity.class);
        ListView medias = list(songs, R.id.media_list_lv);
        // Needs the count to exceed headers plus one; with one header, at least three entries.
        AppStart.await(() -> medias.getAdapter() != null && medias.getAdapter().getCount() > medias.getHeaderViewsCount() + 1);
        Object first = medias.getAdapter().getItem(medias.getHeaderViewsCount());
        assertEquals("小星星", ((ResultSchoolMediaInfo.Data) first).getName());
    }

    @Test
    public void aSeriesOfTheResourcesPageShowsItsMediaAndItsRate() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        ListView resources = list(home, R.id.homepage_list_lv);
        // Type 210 is the link the test follows to the series screen.
        AppStart.await(() -> linkView(resources, 210) != null);

        linkView(resources, 210).performClick();
        MediaSeriesDetailActivity series = AppStart.next(home, MediaSeriesDetailActivity.class);
        TextView name = (TextView) series.findViewById(R.id.recommend_vip_detail_top_tv);
        TextView amount = (TextView) series.findViewById(R.id.recommend_vip_detail_curriculum_amount_rb);
        TextView rate = (TextView) series.findViewById(R.id.curriculum_comment_good_rate_tv);
        // The title and the rating load separately, so the wait needs both texts in place before
        // the lesson count is read.
        AppStart.await(() -> "睡前故事系列".equals(name.getText().toString()) && rate != null
                && "100%好评".equals(rate.getText().toString()));
        assertEquals("共3讲", amount.getText().toString());
    }

    @Test
    public void aCategorySubTypeOpensItsTabsWithItSelected() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        // The category radio button is awaited before the tap, because the tab's fragment may not
        // exist yet.
        AppStart.await(() -> home.findViewById(R.id.kid_fragment_learn_category_rb) != null);
        home.findViewById(R.id.kid_fragment_learn_category_rb).performClick();
        ListView categories = list(home, R.id.learn_category_list_lv);
        AppStart.await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > categories.getHeaderViewsCount());
        View songsAndStories = categories.getAdapter().getView(categories.getHeaderViewsCount(), null, categories);
        GridView subTypes = (GridView) songsAndStories.findViewById(R.id.item_learn_category_sub_type_gv);
        AppStart.await(() -> subTypes.getAdapter() != null && subTypes.getAdapter().getCount() == 2);

        // Taps position 1, the second of the two sub types, with id 1.
        subTypes.performItemClick(subTypes.getAdapter().getView(1, null, subTypes), 1, 1);
        LinkListTabActivity tabs = AppStart.next(home, LinkListTabActivity.class);
        ViewGroup tabRow = (ViewGroup) tabs.findViewById(R.id.tabLayoutTabs);
        // Two tabs, one per sub type of the category.
        AppStart.await(() -> tabRow.getChildCount() == 2);
        ScrollTabs scrollTabs = (ScrollTabs) tabs.findViewById(R.id.st_tabs);
        ViewPager pages = (ViewPager) tabs.findViewById(R.id.viewPager);
        AppStart.await(() -> scrollTabs.getCurrentIndex() == 1);
        // The pager shows the page of the selected tab.
        assertEquals(1, pages.getCurrentItem());
        assertEquals("故事", ((TextView) tabRow.getChildAt(1).findViewById(R.id.tvTabContent)).getText().toString());
        // the first load of the tabs tells of no error
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
