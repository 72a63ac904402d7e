/*
 * Signs in as the demo parent and walks three lists: the 宝宝文章 articles opened from a home tile,
 * and the stories and books that push handling opens. In each list one row is clicked and the
 * intent it starts is checked. Article and book rows must carry their page's address in the
 * extras, and a story row must start MediaPlayerActivity. pushed rebuilds the home activity with
 * push extras to reach the screen that a notification of a given type opens. For the article, the
 * test also fetches the page's text directly, since Robolectric's web view loads nothing.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilemex.child.activity.DailyStoryActivity;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/** The articles that the home page's 宝宝文章 tile opens, the stories and books that a push notification opens, and the page of a row. */
@RunWith(RobolectricTestRunner.class)
public class DailyListsTest {

    /** the screen that the notification of push type opens, as the push helper starts home */
    private static <T extends Activity> T pushed(KindergartenHomepageActivity home, int type, Class<T> screen) {
        // Builds the intent the way the push helper does, with is_push set and the numeric type
        // that selects the screen.
        Intent push = new Intent(home, KindergartenHomepageActivity.class).putExtra("is_push", true).putExtra("type", type);
        return AppStart.next(Robolectric.buildActivity(KindergartenHomepageActivity.class, push).setup().get(), screen);
    }

    /**
     * Searches a view tree depth first for the view whose tag equals the given tag, checking the
     * view itself before its children. It returns null when no view matches, and a view that is
     * not a ViewGroup is checked only against itself.
     */
    private static View taggedWith(View v, String tag) {
        if (tag.equals(v.getTag())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = taggedWith(((ViewGroup) v).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Turns the extras Bundle of the next started activity into text, so a caller can check that
     * an address appears in it. Robolectric's getNextStartedActivity also removes that intent from
     * the queue.
     */
    private static String startedUrl(Activity from) {
        return String.valueOf(shadowOf(from).getNextStartedActivity().getExtras());
    }

    @Test
    public void articlesStoriesAndBooksListTheirRowsAndARowOpensItsPage() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");

        HotArticleActivity articles = HomeTiles.open(home, "宝宝文章", HotArticleActivity.class);
        ListView articleRows = KidTabTest.list(articles, R.id.hot_article_listview);
        String article = "http://www.kidsapp.example/article/7102.html";
        // Waits for two article rows past the headers and for more than one laid-out child,
        // because the row is then looked up among the child views rather than through the adapter.
        AppStart.await(() -> articleRows.getAdapter() != null && articleRows.getAdapter().getCount() == articleRows.getHeaderViewsCount() + 2
                && articleRows.getChildCount() > 1);
        View row = null;
        // Scans the laid-out rows for the one tagged with the article's address and stops at the
        // first match.
        for (int i = 0; row == null && i < articleRows.getChildCount(); i++) {
            row = taggedWith(articleRows.getChildAt(i), article);
        }
        row.performClick();
        assertTrue(startedUrl(articles).contains(article));
        // Robolectric's web view loads no page: the stand-in's, as a browser gets it
        assertTrue(AppStart.get(article).contains("每天睡前陪宝宝读十分钟绘本"));

        DailyStoryActivity stories = pushed(home, 1011, DailyStoryActivity.class);
        ListView storyRows = KidTabTest.list(stories, R.id.daily_story_listview);
        AppStart.await(() -> storyRows.getAdapter() != null && storyRows.getAdapter().getCount() >= 3);
        // Clicks position 1 without a view, once at least three entries have arrived.
        storyRows.performItemClick(null, 1, 0);
        Intent play = shadowOf(stories).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());

        DailyReadActivity books = pushed(home, 1012, DailyReadActivity.class);
        ListView bookRows = KidTabTest.list(books, R.id.daily_story_listview);
        AppStart.await(() -> bookRows.getAdapter() != null && bookRows.getAdapter().getCount() >= bookRows.getHeaderViewsCount() + 2);
        // Like the story list, the book list is clicked at position 1, once two rows past the
        // headers are present.
        bookRows.performItemClick(null, 1, 0);
        assertTrue(startedUrl(books).contains("http://www.kidsapp.example/book/7202.html"));
    }
}
