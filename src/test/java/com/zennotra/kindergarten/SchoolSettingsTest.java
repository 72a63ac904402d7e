package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brilemex.child.ApplicationHolder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.StandInServer;
import stub.server.Store;

/** The head's settings screens of a school, each started as the school management page starts it. */
@RunWith(RobolectricTestRunner.class)
public class SchoolSettingsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts after the same reset.
        SchoolStandIn.reset();
    }

    /** the kindergarten list, once it tells of the signed-in owner's two kindergartens */
    private static KindergartenListActivity ownersKindergartens() throws Exception {
        // The wait is on the tip rather than on the list rows, so the reply has been applied
        // before the caller looks at the rows.
        KindergartenListActivity screen = start(KindergartenListActivity.class);
        final TextView tip = (TextView) screen.findViewById(R.id.kindergarten_list_tv);
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "旗下有2个幼儿园".equals(tip.getText().toString());
            }
        });
        return screen;
    }

    private static <T extends android.app.Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so it is resumed and
        // visible when returned.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void theFunctionSettingsShowTheSchoolsChoiceAndSubmitAChange() throws Exception {
        SchoolStandIn.signIn("demo_master");
        FunctionMgrActivity screen = start(FunctionMgrActivity.class);
        final ToggleButton bulletin = (ToggleButton) screen.findViewById(R.id.function_mgr_bulletin_tb);
        final ToggleButton mailbox = (ToggleButton) screen.findViewById(R.id.function_mgr_mailbox_tb);
        // Waiting for the bulletin switch to show on means the loaded settings are in place before
        // the mailbox is checked off.
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bulletin.isChecked();
            }
        });
        assertFalse(mailbox.isChecked());

        // Tapping the row flips the mailbox switch, and the header button then sends the changed
        // set.
        screen.findViewById(R.id.function_mgr_mailbox_rl).performClick();
        screen.findViewById(R.id.header_common_right_btn).performClick();
        SchoolStandIn.waitForToast("操作成功");

        // A second, freshly started screen has to load the mailbox as on from the server, which
        // shows the change was stored and not only displayed.
        final ToggleButton mailboxAgain = (ToggleButton) start(FunctionMgrActivity.class).findViewById(R.id.function_mgr_mailbox_tb);
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mailboxAgain.isChecked();
            }
        });
    }

    @Test
    public void onlyAManagerChangesTheFunctions() throws Exception {
        SchoolStandIn.signIn("demo_teacher");
        FunctionMgrActivity screen = start(FunctionMgrActivity.class);
        screen.findViewById(R.id.header_common_right_btn).performClick();
        // A teacher's send is refused with the no-permission toast.
        SchoolStandIn.waitForToast("您没有功能管理的权限");
    }

    @Test
    public void theChiefTurnsASettingOnAndAManagerIsRefused() throws Exception {
        final Store.Account master = SchoolStandIn.signIn("demo_master");
        MasterSettingActivity screen = start(MasterSettingActivity.class);
        screen.findViewById(R.id.master_setting_allow_parent_show_address_list_rl).performClick();
        SchoolStandIn.waitForToast("操作成功");
        // The account returned by signIn is read after the toast, so the flag reflects the
        // server's change: 65536 after this one switch.
        assertEquals(65536, master.profile.getIntValue("flag"));

        Store.Account manager = SchoolStandIn.signIn("demo_manager");
        start(MasterSettingActivity.class).findViewById(R.id.master_setting_allow_parent_comment_in_class_circle_rl)
                .performClick();
        SchoolStandIn.waitForToast("只有园长可以修改园长设置");
        // The manager's refused tap leaves its own flag at 0.
        assertEquals(0, manager.profile.getIntValue("flag"));
    }

    @Test
    public void aSecondSwitchTappedBeforeTheFirstReplyKeepsEachSwitchToItsOwnReply() throws Exception {
        final Store.Account master = SchoolStandIn.signIn("demo_master");
        MasterSettingActivity screen = start(MasterSettingActivity.class);
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The taps below must act on loaded switches, so the test first waits for this
                // cache key to be set.
                return ApplicationHolder.getInstance().getACache().getAsObject("cache_key_user_switch") != null;
            }
        });
        // Toasts are counted from here, since earlier steps may have shown some, and each reply
        // adds one.
        final int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.master_setting_allow_parent_show_address_list_rl).performClick();
        // The dialog from the first tap is cancelled, so the second row can be tapped while the
        // first request is still out.
        ShadowDialog.getLatestDialog().cancel();
        screen.findViewById(R.id.master_setting_allow_parent_comment_in_class_circle_rl).performClick();
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two more toasts means both replies have come back.
                return ShadowToast.shownToastCount() == toasts + 2;
            }
        });

        // Each reply sets its own bit: 65536 | 262144 is 327680, which only holds if neither reply
        // undid the other's switch.
        assertEquals(65536 | 262144, master.profile.getIntValue("flag"));
        // Both icons showing open means each reply was applied to the switch that sent it, not
        // just to the last one tapped.
        assertEquals(R.drawable.ic_setting_switch_open, shadowOf(((ImageView) screen.findViewById(
                R.id.master_setting_allow_parent_show_address_list_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_setting_switch_open, shadowOf(((ImageView) screen.findViewById(
                R.id.master_setting_allow_parent_comment_in_class_circle_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theClassManagementShowsEachManageGroupOfTheSchool() throws Exception {
        // the server's classes of the master's school: two of them manage groups
        JSONArray classes = StandInServer.store().seed.getJSONArray("schools").getJSONObject(1).getJSONArray("classes");
        // Each group gets id 203 plus the current size. The size grows after the first add, so
        // with n classes seeded the groups get 203 + n and 204 + n and never share an id.
        for (String name : new String[]{"管理组", "后勤组"}) {
            JSONObject group = new JSONObject();
            group.put("class_id", 203 + classes.size());
            group.put("class_name", name);
            group.put("is_manage_group", 1);
            classes.add(group);
        }
        SchoolStandIn.signIn("demo_master");
        ClassManageActivity screen = start(ClassManageActivity.class);
        final LinearLayout groups = (LinearLayout) screen.findViewById(R.id.class_manager_group_ll);
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for a first child only shows that the reply arrived; the count of
                // exactly 2 is checked afterwards.
                return groups.getChildCount() > 0;
            }
        });
        assertEquals(2, groups.getChildCount());
    }

    @Test
    public void anOwnerOfTwoKindergartensSwitchesToTheOther() throws Exception {
        final Store.Account master = SchoolStandIn.signIn("demo_master");
        KindergartenListActivity screen = ownersKindergartens();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.kindergarten_list_listview)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        // The first row after any header views, built fresh with a null convertView, is expected
        // to name the kindergarten to switch to.
        View row = adapter.getView(list.getHeaderViewsCount(), null, list);
        assertEquals("阳光幼儿园", ((TextView) row.findViewById(R.id.item_kindergarten_name_tv)).getText().toString());
        row.findViewById(R.id.item_kindergarten_switch_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The switch waits on the confirm dialog until its positive button is pressed.
        confirm.findViewById(R.id.custom_dialog_positive_btn).performClick();
        SchoolStandIn.waitForToast("操作成功");

        // The stored profile now points at school 1, and the screen restarts the app at its
        // launcher. getNextStartedActivity takes that intent off the queue.
        assertEquals("1", master.profile.getString("school_id"));
        Intent relaunch = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.zennotra.kindergarten.LauncherActivity", relaunch.getComponent().getClassName());
    }

    @Test
    public void pullingTheKindergartenListUpReloadsItAndEndsTheRefresh() throws Exception {
        SchoolStandIn.signIn("demo_master");
        KindergartenListActivity screen = ownersKindergartens();
        final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.kindergarten_list_listview);
        // a finger drags the list up by 300 px and lets go
        long t = SystemClock.uptimeMillis();
        // The touch starts 10 px above the bottom at half the width and moves 30 px up every 10 ms
        // for ten moves, reaching y - 300 at t + 100, then lifts at t + 110.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 300, 0));
        // The release must leave the list refreshing at once, before any reply arrives.
        assertTrue(list.isRefreshing());
        SchoolStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refresh ends once the reload's reply arrives, and the tip still reads two
                // kindergartens.
                return !list.isRefreshing();
            }
        });
        assertEquals("旗下有2个幼儿园", ((TextView) screen.findViewById(R.id.kindergarten_list_tv)).getText().toString());
    }

    @Test
    public void aMemberWithoutKindergartensOfItsOwnIsTold() throws Exception {
        SchoolStandIn.signIn("demo_teacher");
        start(KindergartenListActivity.class);
        // A teacher owns no kindergarten, so the list says so in a toast.
        SchoolStandIn.waitForToast("您名下没有幼儿园");
    }

    @Test
    public void thePasswordChangesWithTheOldOneAndNotWithAWrongOne() throws Exception {
        Store.Account parent = SchoolStandIn.signIn("demo_parent");
        IndexModifyPwdActivity screen = start(IndexModifyPwdActivity.class);
        EditText old = (EditText) screen.findViewById(R.id.index_modify_pwd_old_pwd_et);
        EditText fresh = (EditText) screen.findViewById(R.id.index_modify_pwd_new_pwd_et);
        old.setText("wrong-one");
        fresh.setText("newpass88");
        // A wrong old password is refused, and the screen stays open for another try.
        screen.findViewById(R.id.index_modify_pwd_confirm_btn).performClick();
        SchoolStandIn.waitForToast("原密码错误");
        assertFalse(screen.isFinishing());

        // Only the old field is corrected; the new one keeps newpass88 from the first attempt.
        old.setText("demo123456");
        screen.findViewById(R.id.index_modify_pwd_confirm_btn).performClick();
        SchoolStandIn.waitForToast("修改成功");
        // Success closes the screen, and the stored account's password is now the new one.
        assertTrue(screen.isFinishing());
        assertEquals("newpass88", parent.password);
    }
}
