package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.AITeacherMainActivity;
import com.brilemex.child.activity.MyMediaShowActivity;
import com.brilemex.child.activity.setting.MultiAccountActivity;
import com.brilemex.child.activity.setting.SettingActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StandInServer;

/**
 * The way in by touch on a phone of 360 x 740 dp, laid out and drawn with native graphics: the
 * sign-in screen, the AI teacher's entry, the home page's tabs, a function tile, a row of its
 * message list and a dialog. Each control is touched at its centre through its window, as a
 * finger does; a control of 0 px, one off the window, or one that another view covers (the touch
 * goes to that view) fails the walk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class TouchWalkTest {

    /** a touch at the centre of v, given to the window that shows it, once a scrolling parent has scrolled it into view */
    private static void touch(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        View window = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        String name = v.getResources().getResourceEntryName(v.getId());
        assertTrue(name + " is 0 px", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(name + " lies off the window", at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInTabsATileARowAndADialogAreReachedByTouch() throws Exception {
        StandInServer.reset();
        LoginRegActivity login = AppStart.next(AppStart.launch(), LoginRegActivity.class);
        EditText username = (EditText) login.findViewById(R.id.et_sign_username);
        EditText password = (EditText) login.findViewById(R.id.et_sign_password);
        touch(username);
        assertTrue(username.hasFocus());
        username.setText("demo_parent");
        touch(password);
        assertTrue(password.hasFocus());
        password.setText("demo123456");
        touch(login.findViewById(R.id.show_pwd));
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                password.getInputType() & InputType.TYPE_MASK_VARIATION);
        touch(login.findViewById(R.id.btn_sign_submit_login));
        AppStart.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        KindergartenHomepageActivity home = AppStart.next(login, KindergartenHomepageActivity.class);
        touch(home.findViewById(R.id.ai_entry_gif));
        Intent ai = shadowOf(home).getNextStartedActivity();
        assertEquals(AITeacherMainActivity.class.getName(), ai.getComponent().getClassName());
        // opened, then left for the home page again (its animation is stopped at pause)
        Robolectric.buildActivity(AITeacherMainActivity.class, ai).setup().pause().stop().destroy();

        touch(home.findViewById(R.id.kindergarten_homepage_category_ll));
        assertTrue(home.getCurrentFragment() instanceof KindergartenKidFragment);
        touch(home.findViewById(R.id.kindergarten_homepage_learn_ll));
        assertTrue(home.getCurrentFragment() instanceof KindergartenLearnFragment);
        touch(home.findViewById(R.id.kindergarten_homepage_mine_ll));
        assertTrue(home.getCurrentFragment() instanceof MineKindergartenAndHomeFragment);
        View mediaShows = home.findViewById(R.id.mine_media_show_rl);
        // the tab's rows answer once the member's profile has come
        AppStart.await(mediaShows::hasOnClickListeners);
        touch(mediaShows);
        AppStart.next(home, MyMediaShowActivity.class);
        touch(home.findViewById(R.id.mine_setting_iv));
        SettingActivity1 settings = AppStart.next(home, SettingActivity1.class);
        touch(settings.findViewById(R.id.setting_account_rl));
        AppStart.next(settings, MultiAccountActivity.class);
        touch(settings.findViewById(R.id.setting_logout_btn));
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals("确认要退出登录吗？",
                ((TextView) logout.findViewById(R.id.custom_dialog_message_tv)).getText().toString());
        touch(logout.findViewById(R.id.custom_dialog_negative_btn));
        assertFalse(logout.isShowing());

        touch(home.findViewById(R.id.homepager_main_ll));
        assertTrue(home.getCurrentFragment() instanceof IndexFragment);
        AppStart.await(() -> tile(home, "班级相册") != null);
        touch(tile(home, "班级相册"));
        AppStart.next(home, ClassAlbumListActivity.class);
        ListView cards = (ListView) home.findViewById(R.id.index_fragment_class_msg_lv);
        AppStart.await(() -> cards.getChildCount() > 0);
        touch(cards.getChildAt(0).findViewById(R.id.class_msg_type_name_tv));
        AppStart.next(home, ClassNoticeOrTaskActivity.class);
    }

    /** the home page's function tile of that name */
    private static View tile(Activity home, String name) {
        ViewGroup functions = (ViewGroup) home.findViewById(R.id.index_fragment_function_rv);
        for (int i = 0; i < functions.getChildCount(); i++) {
            View tile = functions.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.class_msg_type_name_tv)).getText().toString())) {
                return tile;
            }
        }
        return null;
    }
}
