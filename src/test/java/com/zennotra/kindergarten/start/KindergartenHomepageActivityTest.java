package com.zennotra.kindergarten.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotra.kindergarten.ActivitiesOrBulletinActivity;
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.ClassNoticeOrTaskActivity;
import com.zennotra.kindergarten.ClassNoticeOrTaskTabActivity;
import com.zennotra.kindergarten.KindergartenHomepageActivity;
import com.zennotra.kindergarten.LoginRegActivity;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/** The home page of a signed-in parent: its tabs, each with its data from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KindergartenHomepageActivityTest {

    /**
     * The home page from setUp's sign-in; tests that switch account work on the home page that
     * switchTo returns.
     */
    private KindergartenHomepageActivity mActivity;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        mActivity = AppStart.signIn("demo_parent", "demo123456");
    }

    @Test
    public void theIndexTabShowsTheSchoolsFunctionsAndOneOpensItsScreen() throws Exception {
        final RecyclerView functions = (RecyclerView) mActivity.findViewById(R.id.index_fragment_function_rv);
        // 14 is the number of functions the seed gives the parent; any other count keeps the wait
        // going.
        AppStart.await(() -> functions.getAdapter().getItemCount() == 14);
        // A RecyclerView creates no child views until it is measured and laid out. Here it gets
        // exactly 1080 px of width and up to 1920 px of height, so the tiles that fit are bound
        // and getChildAt can find them.
        functions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        functions.layout(0, 0, 1080, functions.getMeasuredHeight());

        // Stays null if no tile carries the name, and then the click below throws
        // NullPointerException.
        View activities = null;
        for (int i = 0; i < functions.getChildCount(); i++) {
            TextView name = (TextView) functions.getChildAt(i).findViewById(R.id.class_msg_type_name_tv);
            if ("校园活动".equals(name.getText().toString())) {
                activities = functions.getChildAt(i);
            }
        }
        activities.performClick();

        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ActivitiesOrBulletinActivity.class.getName(), next.getComponent().getClassName());
        // The tile passes its message type as msg_type; the 0 default would mean the extra is
        // missing.
        assertEquals(17, next.getIntExtra("msg_type", 0));
    }

    @Test
    public void theHeadOpeningTheSchoolActivitiesGetsThePublishButton() throws Exception {
        // Makes the seed head the app's current member, with a home page of its own.
        KindergartenHomepageActivity home = AppStart.switchTo("demo_master", "demo123456");
        final RecyclerView functions = (RecyclerView) home.findViewById(R.id.index_fragment_function_rv);
        // Waits for any functions at all, because the head's count differs from the parent's 14.
        AppStart.await(() -> functions.getAdapter() != null && functions.getAdapter().getItemCount() > 0);
        functions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        functions.layout(0, 0, 1080, functions.getMeasuredHeight());
        // Clicks every child that shows the text, not just the first one.
        for (int i = 0; i < functions.getChildCount(); i++) {
            if (AppStart.withText(functions.getChildAt(i), "校园活动") != null) {
                functions.getChildAt(i).performClick();
            }
        }

        ActivitiesOrBulletinActivity activities = AppStart.next(home, ActivitiesOrBulletinActivity.class);
        View publish = activities.findViewById(R.id.header_common_right_btn);
        // The head's screen shows its header's right button; the test passes only once the button
        // is VISIBLE.
        AppStart.await(() -> publish.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theLearnTabListsTheClassMessagesAndTheBadgeCountsTheUnread() throws Exception {
        mActivity.findViewById(R.id.kindergarten_homepage_learn_ll).performClick();
        AppStart.await(() -> {
            // Looked up again on each poll, because the tab's fragment may not have created its
            // list yet; the null check covers that case.
            ListView messages = (ListView) mActivity.findViewById(R.id.learn_fragment_class_msg_lv);
            return messages != null && messages.getAdapter().getCount() == 2;
        });

        // no teacher has published yet: nothing is unread
        TextView badge = (TextView) mActivity.findViewById(R.id.kindergarten_homepage_learn_notifiy_tv);
        // GONE, not INVISIBLE: the badge takes no room while nothing is unread.
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** the home page as the push helper starts it for a notice (push type 1006) */
    private static KindergartenHomepageActivity noticePushed(KindergartenHomepageActivity home) {
        // The same three extras the push helper sets; the type 1006 is what marks the push as a
        // notice.
        Intent push = new Intent(home, KindergartenHomepageActivity.class).putExtra("is_push", true)
                .putExtra("type", 1006).putExtra("title", "通知");
        // A new home page instance, set up so its creation reads the push extras.
        return Robolectric.buildActivity(KindergartenHomepageActivity.class, push).setup().get();
    }

    @Test
    public void aVisitorsNoticePushOpensTheParentsListAfterAHeadsRolesWereKept() throws Exception {
        // The head goes first, so the visitor's route below is tested after a head's roles were
        // stored.
        KindergartenHomepageActivity head = noticePushed(AppStart.switchTo("demo_master", "demo123456"));
        AppStart.await(() -> shadowOf(head).peekNextStartedActivity() != null);
        AppStart.next(head, ClassNoticeOrTaskTabActivity.class);

        // A fresh login screen, whose tv_sign_option_goin option signs in the temporary account.
        LoginRegActivity login = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
        login.findViewById(R.id.tv_sign_option_goin).performClick();
        AppStart.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The visitor's notice push must open the single list, not the head's tabbed one.
        KindergartenHomepageActivity visitor = noticePushed(AppStart.next(login, KindergartenHomepageActivity.class));
        AppStart.next(visitor, ClassNoticeOrTaskActivity.class);
    }
}
