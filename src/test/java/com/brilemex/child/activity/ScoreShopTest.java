/*
 * Opens ScoreRewardActivity through the score link after signing in to a freshly reset
 * StandInServer, and checks the seeded credits, shop, tasks and points record. openScore opens a
 * category and waits for the amount view, and tapGood looks up a good by its title in the
 * two-column shop list. The exchange test buys once, adding an address on the way. It then retries
 * from a detail screen that still counts the old credits and expects the server to refuse. The
 * last test recreates the page and counts the visible fragments.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity2.AddressListActivity;
import com.brilemex.child.activity2.GoodDetailActivity;
import com.brilemex.child.activity2.OrderConfirmActivity;
import com.brilemex.child.entity.Credit;
import com.brilemex.child.entity.Task;
import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.KindergartenHomepageActivity;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** The score page from its link: credits, the shop, an exchange, the tasks and the points record. */
@RunWith(RobolectricTestRunner.class)
public class ScoreShopTest {

    /**
     * The home screen after sign-in, from which every link is opened.
     */
    private KindergartenHomepageActivity mHome;

    @Before
    public void signIn() throws Exception {
        StandInServer.reset();
        mHome = AppStart.signIn("demo_parent", "demo123456");
    }

    /** the score page as a link of a web page or the home page opens it, its profile loaded */
    private ScoreRewardActivity openScore(String category) throws Exception {
        // The category parameter sets the tab the page opens on; these tests use store, my and
        // task.
        AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(mHome, "childedu://score?category=" + category);
        ScoreRewardActivity score = AppStart.next(mHome, ScoreRewardActivity.class);
        // The amount view appears once the profile has loaded, so callers can read it straight
        // away.
        AppStart.await(() -> score.findViewById(R.id.amount) != null);
        return score;
    }

    /** the good in the shop's list named name, tapped */
    private static void tapGood(ScoreRewardActivity score, String name) {
        // Each row holds two goods side by side, so both cells of every row are searched.
        ListView list = (ListView) score.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int cell : new int[]{R.id.content_ll1, R.id.content_ll2}) {
                // The first cell's title is title_tv and the second's is title_tv2, and a cell
                // without that title is skipped.
                TextView title = (TextView) row.findViewById(cell == R.id.content_ll1 ? R.id.title_tv : R.id.title_tv2);
                if (title != null && name.equals(title.getText().toString())) {
                    row.findViewById(cell).performClick();
                    return;
                }
            }
        }
        throw new AssertionError(name + " not in the shop");
    }

    @Test
    public void aGoodIsExchangedForCreditsOnceAndNotWhenTheyDontCoverIt() throws Exception {
        ScoreRewardActivity score = openScore("store");
        // The member starts with 120 credits.
        assertEquals("120", ((TextView) score.findViewById(R.id.amount)).getText().toString());
        AppStart.await(() -> ((ListView) score.findViewById(R.id.list_view)).getAdapter() != null);

        tapGood(score, "宝宝保温杯");
        GoodDetailActivity cup = AppStart.next(score, GoodDetailActivity.class);
        AppStart.await(() -> "900积分".equals(((TextView) cup.findViewById(R.id.good_detail_credit_tv)).getText().toString()));
        cup.findViewById(R.id.good_detail_exchange_btn).performClick();
        // 900 is more than the 120 held, so the detail screen refuses the exchange itself and
        // starts nothing.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cup).getNextStartedActivity());

        tapGood(score, "儿童水彩笔");
        GoodDetailActivity pens = AppStart.next(score, GoodDetailActivity.class);
        AppStart.await(() -> "80积分".equals(((TextView) pens.findViewById(R.id.good_detail_credit_tv)).getText().toString()));
        // 80 fits within 120, so the order screen opens.
        pens.findViewById(R.id.good_detail_exchange_btn).performClick();
        OrderConfirmActivity order = AppStart.next(pens, OrderConfirmActivity.class);
        assertEquals("儿童水彩笔", ((TextView) order.findViewById(R.id.name)).getText().toString());

        // the member has no address yet: one added on the address screen and picked
        order.findViewById(R.id.edit_addr).performClick();
        AddressListActivity addresses = AppStart.next(order, AddressListActivity.class);
        ((EditText) addresses.findViewById(R.id.address_list_name_et)).setText("小明妈妈");
        ((EditText) addresses.findViewById(R.id.address_list_tel_et)).setText("13800000001");
        ((EditText) addresses.findViewById(R.id.address_list_address_et)).setText("深圳市阳光路1号");
        addresses.findViewById(R.id.address_list_add_btn).performClick();
        ListView rows = (ListView) addresses.findViewById(R.id.address_list_lv);
        AppStart.await(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        // The address screen's result is handed to the order by hand, because Robolectric does not
        // return results between activities on its own.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
                shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("小明妈妈", ((TextView) order.findViewById(R.id.consignee)).getText().toString());

        order.findViewById(R.id.confirm).performClick();
        // The order finishes once the server accepts it, leaving 120 - 80 = 40 credits.
        AppStart.await(order::isFinishing);

        // the detail still counts the 120 credits that the page had: the stand-in refuses
        pens.findViewById(R.id.good_detail_exchange_btn).performClick();
        OrderConfirmActivity again = AppStart.next(pens, OrderConfirmActivity.class);
        // The address added before is expected to fill in on its own this time.
        AppStart.await(() -> "小明妈妈".equals(((TextView) again.findViewById(R.id.consignee)).getText().toString()));
        again.findViewById(R.id.confirm).performClick();
        AppStart.await(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        // A refused order keeps its screen open.
        assertFalse(again.isFinishing());

        ScoreRewardActivity after = openScore("my");
        // 40 shows that exactly one exchange of 80 was charged and the refused second try cost
        // nothing.
        assertEquals("40", ((TextView) after.findViewById(R.id.amount)).getText().toString());
        // On the my tab the pager's second child lists exchanges, and its single row must be the
        // -80 spend.
        ListView exchanges = (ListView) ((ViewPager) after.findViewById(R.id.viewpager)).getChildAt(1);
        AppStart.await(() -> exchanges.getAdapter().getCount() == 1);
        assertEquals("-80", ((Credit) exchanges.getAdapter().getItem(0)).getCredit());
    }

    @Test
    public void theExchangeButtonListsEveryGoodAndGreysThoseBeyondTheCredits() throws Exception {
        ScoreRewardActivity score = openScore("my");
        score.findViewById(R.id.submit).performClick();
        GoodGridActivity grid = AppStart.next(score, GoodGridActivity.class);
        GridView goods = (GridView) grid.findViewById(R.id.gridview);
        // All four goods are listed, whether the credits cover them or not.
        AppStart.await(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 4);
        View pens = goods.getAdapter().getView(0, null, goods);
        View cup = goods.getAdapter().getView(2, null, goods);
        assertEquals("儿童水彩笔", ((TextView) pens.findViewById(R.id.goods_grid_item_name_tv)).getText().toString());
        // An enabled credit label marks a good within the 120 credits: the 80-credit pens are
        // enabled and the 900-credit cup is not.
        assertTrue(pens.findViewById(R.id.goods_grid_item_credit_tv).isEnabled());
        assertEquals("900积分", ((TextView) cup.findViewById(R.id.goods_grid_item_credit_tv)).getText().toString());
        assertFalse(cup.findViewById(R.id.goods_grid_item_credit_tv).isEnabled());
    }

    @Test
    public void theTasksAndThePointsRecordListTheSeedsRows() throws Exception {
        ScoreRewardActivity score = openScore("task");
        PullToRefreshListView tasks = (PullToRefreshListView) score.findViewById(R.id.listview);
        ListAdapter taskRows = tasks.getRefreshableView().getAdapter();
        // the list's loading header, then two kinds, each with its two tasks
        AppStart.await(() -> taskRows.getCount() == 1 + 6);
        // Item 1 is a kind header given as a plain string, and item 2 is that kind's first Task.
        assertEquals("新手任务", taskRows.getItem(1));
        assertEquals("完善个人资料", ((Task) taskRows.getItem(2)).getTitle());

        // This button switches to the points record, which is the pager's first child.
        score.findViewById(R.id.activity_viewpager_fragment_second_btn).performClick();
        ViewPager pager = (ViewPager) score.findViewById(R.id.viewpager);
        AppStart.await(() -> pager.getChildCount() > 0);
        ListView points = (ListView) pager.getChildAt(0);
        AppStart.await(() -> points.getAdapter().getCount() == 3);
        assertEquals("邀请好友", ((Credit) points.getAdapter().getItem(0)).getTitle());
        // The first of the three point rows is the invite, worth 50.
        assertEquals("50", ((Credit) points.getAdapter().getItem(0)).getCredit());
    }

    @Test
    public void theScorePageTurnedShowsOneTabAndNotTheOldOnesBeneath() throws Exception {
        AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(mHome, "childedu://score?category=store");
        ActivityController<ScoreRewardActivity> page = Robolectric.buildActivity(ScoreRewardActivity.class,
                shadowOf(mHome).getNextStartedActivity()).setup();
        AppStart.await(() -> page.get().findViewById(R.id.amount) != null);
        // After recreate the fragment manager may also hold tabs restored from the old instance,
        // so the loop below counts only the fragments that are not hidden, and exactly one must
        // show.
        page.recreate();
        AppStart.await(() -> page.get().findViewById(R.id.amount) != null);
        int shown = 0;
        for (Fragment tab : page.get().getSupportFragmentManager().getFragments()) {
            shown += tab.isHidden() ? 0 : 1;
        }
        assertEquals(1, shown);
    }
}
