package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/** The hot topics that the 宝贝 tab's function pager opens: the boards' thread classes, and a class's threads. */
@RunWith(RobolectricTestRunner.class)
public class ThreadClassTest {

    /** taps the view that shows text (or the first of its parents that takes a tap), once it shows */
    private static void tap(android.app.Activity screen, String text) throws Exception {
        AppStart.await(() -> AppStart.withText(screen.getWindow().getDecorView(), text) != null);
        View cell = AppStart.withText(screen.getWindow().getDecorView(), text);
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
    }

    @Test
    public void theThreadClassesShowAndOneOpensItsThreadsNewestFirst() throws Exception {
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        tap(home, "热门话题");
        ThreadClassAllActivity classes = AppStart.next(home, ThreadClassAllActivity.class);

        tap(classes, "感冒发烧");
        ThreadClassThreadsActivity threads = AppStart.next(classes, ThreadClassThreadsActivity.class);
        assertEquals("感冒发烧", ((TextView) threads.findViewById(R.id.head_title)).getText().toString());
        ListView rows = HomeTiles.rows(threads, R.id.threadclass_threads_lv, 2);
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertEquals("退烧贴有用吗", HomeTiles.text(rows, 0, R.id.threads_title_tv));
        assertEquals("宝宝发烧38度要去医院吗", HomeTiles.text(rows, 1, R.id.threads_title_tv));
    }
}
