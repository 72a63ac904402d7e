/*
 * Drives the app through Robolectric as a teacher and then as a parent. The teacher publishes
 * class notices, homework and a recommendation through the home page's tiles, and the tests then
 * check the parent's home page cards and lists for them. Each test begins with
 * StandInServer.reset(), so the unread counts asserted on a card count only the items published
 * within that test. The helpers publish, recommend and first each open a tile's list from the home
 * activity passed in, and card polls that home page's class message list. AppStart.switchTo
 * returns a new home activity that replaces the one in use.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/**
 * A plain teacher publishes a notice, a homework and a recommendation from the home page; the
 * parents of its class see them on their home page's cards and read them there.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassNoticesTest {

    @Before
    public void setUp() {
        // Without this reset, notices from an earlier test would raise the counts "1" and "2" that
        // the cards must show.
        StandInServer.reset();
    }

    /**
     * Opens the tile's list and taps its header's right button to reach the publish screen. It
     * then types the content and taps the same header button on that screen to send it. The send
     * counts as done once the publish screen is finishing, and the latest toast must then read
     * 发布成功.
     */
    private static void publish(KindergartenHomepageActivity home, String tile, String content) throws Exception {
        ClassNoticeOrTaskActivity list = HomeTiles.open(home, tile, ClassNoticeOrTaskActivity.class);
        list.findViewById(R.id.header_common_right_btn).performClick();
        ClassNoticePublishActivity publish = AppStart.next(list, ClassNoticePublishActivity.class);
        ((EditText) publish.findViewById(R.id.class_share_msg_desc_et)).setText(content);
        publish.findViewById(R.id.header_common_right_btn).performClick();
        // The toast is checked only after this wait, so the check follows the handling of the
        // send.
        AppStart.await(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    /** waits until the home page's class message card of that name shows text and its unread count */
    private static void card(KindergartenHomepageActivity home, String name, String text, String count) throws Exception {
        // Each poll asks the adapter for fresh views with getView(i, null, cards) instead of
        // reading laid-out child views, so a card counts even before the ListView has drawn it.
        ListView cards = (ListView) home.findViewById(R.id.index_fragment_class_msg_lv);
        AppStart.await(() -> {
            for (int i = 0; i < cards.getAdapter().getCount(); i++) {
                View card = cards.getAdapter().getView(i, null, cards);
                TextView tip = (TextView) card.findViewById(R.id.index_unread_tip_tv);
                // A card matches only when its type name, its message text and its visible unread
                // tip's text all equal the arguments. If the text is right but the tip is hidden
                // or shows another count, polling goes on.
                if (name.equals(((TextView) card.findViewById(R.id.class_msg_type_name_tv)).getText().toString())
                        && text.equals(((TextView) card.findViewById(R.id.class_msg_message_tv)).getText().toString())
                        && tip.getVisibility() == View.VISIBLE && count.equals(tip.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Follows the same path as publish, but taps the add-link control before typing the URL into
     * the jump-url field. No toast is checked afterwards.
     */
    private static void recommend(KindergartenHomepageActivity home, String content, String link) throws Exception {
        ClassNoticeOrTaskActivity list = HomeTiles.open(home, "推荐", ClassNoticeOrTaskActivity.class);
        list.findViewById(R.id.header_common_right_btn).performClick();
        TeacherRecommendPublishActivity publish = AppStart.next(list, TeacherRecommendPublishActivity.class);
        ((EditText) publish.findViewById(R.id.teacher_recommend_publish_content_et)).setText(content);
        publish.findViewById(R.id.teacher_recommend_add_link_tv).performClick();
        ((EditText) publish.findViewById(R.id.teacher_recommend_publish_jump_url_et)).setText(link);
        publish.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(publish::isFinishing);
    }

    /**
     * Returns the content of the list's top row. The tests rely on the newest item being there,
     * for example 明天请穿运动鞋 right after it was published.
     */
    private static String first(KindergartenHomepageActivity home, String tile) throws Exception {
        ClassNoticeOrTaskActivity list = HomeTiles.open(home, tile, ClassNoticeOrTaskActivity.class);
        ListView rows = HomeTiles.rows(list, R.id.class_notice_listview, 1);
        return HomeTiles.text(rows, 0, R.id.item_class_notice_content);
    }

    @Test
    public void theTeachersNoticeAndHomeworkReachTheParentsOfItsClass() throws Exception {
        // The teacher publishes all three items first, then checks that its own 班级通知 list holds
        // the notice at the top.
        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        publish(home, "班级通知", "明天请穿运动鞋");
        publish(home, "宝宝作业", "和宝宝一起读一本绘本");
        recommend(home, "入园前可以读一读", "http://www.kidsapp.example/article/7101.html");
        assertEquals("明天请穿运动鞋", first(home, "班级通知"));

        // One notice and one homework were published, so each card must show that item with an
        // unread count of 1. The recommendation is checked only in its own list, since no card is
        // asserted for it.
        home = AppStart.switchTo("demo_parent", "demo123456");
        card(home, "班级通知", "明天请穿运动鞋", "1");
        card(home, "宝宝作业", "和宝宝一起读一本绘本", "1");
        assertEquals("明天请穿运动鞋", first(home, "班级通知"));
        assertEquals("和宝宝一起读一本绘本", first(home, "宝宝作业"));
        assertEquals("入园前可以读一读", first(home, "推荐"));
    }

    @Test
    public void aNoticeThatTheParentConfirmsIsNoLongerCountedOnItsCard() throws Exception {
        // Two notices are published, so the parent's card should show the newer text, 周五去公园, with
        // a count of 2.
        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        publish(home, "班级通知", "明天请穿运动鞋");
        publish(home, "班级通知", "周五去公园");

        home = AppStart.switchTo("demo_parent", "demo123456");
        card(home, "班级通知", "周五去公园", "2");
        ClassNoticeOrTaskActivity list = HomeTiles.open(home, "班级通知", ClassNoticeOrTaskActivity.class);
        ListView rows = HomeTiles.rows(list, R.id.class_notice_listview, 2);
        // Adding getHeaderViewsCount() skips any header rows, so this is the first data row; its
        // read control confirms that notice.
        View confirm = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
                .findViewById(R.id.item_class_notice_read_ll);
        confirm.performClick();
        // Polls until the confirm view is enabled again before leaving the screen.
        AppStart.await(confirm::isEnabled);

        // Signing in again builds a new home page, so the count is read afresh: one of the two
        // notices is confirmed, which leaves 1.
        card(AppStart.switchTo("demo_parent", "demo123456"), "班级通知", "周五去公园", "1");
    }
}
