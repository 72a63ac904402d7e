/*
 * Drives the home page's 我的 tab and the screens it opens for the parent, teacher and head
 * accounts. mineTab signs in and waits for the tab to show a name. Screens started for a result
 * are built by hand with Robolectric.buildActivity: nextForResult finds the start that a screen
 * made, and giveResult passes the finished screen's result back to its caller.
 * collectOnAnotherPhone posts a collect request to the server over HTTP, outside the app. After
 * each test the FileProvider's static cache is emptied, because the next test has its own files
 * folder.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.activity.CameraActivity;
import com.brilemex.child.activity.InviteFriendShareActivity;
import com.brilemex.child.activity.WebViewActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.mine.MineInfoActivity;
import com.brilemex.child.activity.reg.ChildrenListActivity;
import com.brilemex.child.activity.setting.MultiAccountActivity;
import com.brilemex.child.activity.setting.SettingActivity1;
import com.brilemex.child.activity2.GoodDetailActivity;
import com.brilemex.child.activity2.GoodListActivity;
import com.brilemex.child.plugin.lockpattern.CreateGesturePwdActivity;
import com.brilemex.child.plugin.lockpattern.LockPatternView;
import com.brilemex.child.plugin.lockpattern.UnlockGesturePwdActivity;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.mediaplayer.RecentPlayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.StandInServer;
import stub.server.Store;

/** The home page's 我的 tab and the screens that it opens, each entered from the tab. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    /** the home page of the member, on the 我的 tab once it shows the member's name */
    private static KindergartenHomepageActivity mineTab(String username) throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn(username, "demo123456");
        showsName(home, null);
        return home;
    }

    /** taps the home page's 我的 tab and waits until it shows a member's name (that name, unless null) */
    private static void showsName(KindergartenHomepageActivity home, String name) throws Exception {
        // The tab is tapped each time, so showsName also moves a home page that is on another tab;
        // a null name accepts any non-empty name.
        home.findViewById(R.id.kindergarten_homepage_mine_ll).performClick();
        AppStart.await(() -> {
            TextView shown = (TextView) home.findViewById(R.id.mine_name_tv);
            return shown != null && shown.getText().length() > 0 && (name == null || name.contentEquals(shown.getText()));
        });
    }

    /** the screen that from started for a result, with the request that the result goes back to */
    private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the start off the list of plain starts, so a later call
        // sees only newer starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // every start is noted for results as well: the ones before it are passed by
        ShadowActivity.IntentForResult started;
        // Starts are walked until one has the same action, data, type, component and categories as
        // the found intent, with extras ignored; a matching start must be somewhere in the list.
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (!started.intent.filterEquals(intent));
        return started;
    }

    /** hands the finished screen's result back to from, as Android does */
    private static void giveResult(Activity from, ShadowActivity.IntentForResult started, Activity finished) {
        // The finished screen must have called finish, otherwise the result it set would not go
        // back and the assertion fails.
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @After
    public void forgetTheFileProviderRoots() throws Exception {
        // the support library keeps an authority's roots in a static map, and each test has its own files folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void awaitToast(String text) throws Exception {
        AppStart.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theTabShowsTheProfileAndMyInfoChangesThePassword() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        assertEquals("小明妈妈", ((TextView) home.findViewById(R.id.mine_name_tv)).getText().toString());
        assertEquals("0", ((TextView) home.findViewById(R.id.tv_mine_reply)).getText().toString());
        // School management and publish stay hidden for a parent, while the teacher and head tests
        // below tap them.
        assertEquals(View.GONE, home.findViewById(R.id.mine_kindergarten_school_mgr_tv).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mine_kindergarten_publish_tv).getVisibility());
        // the gallery's answer is read in its shape: its pictures (none)
        AppStart.await(() -> ShadowLog.getLogsForTag("childedu.DataResponseCallBack").stream()
                .anyMatch(log -> "pic length--------0".equals(log.msg)));

        home.findViewById(R.id.img_mine_avatar).performClick();
        MineInfoActivity info = AppStart.next(home, MineInfoActivity.class);
        // Role "1" is the parent's; the teacher's screen gets "2" in the next test.
        assertEquals("1", info.getIntent().getStringExtra("roleid"));
        info.findViewById(R.id.mine_info_change_pwd_tv).performClick();
        IndexModifyPwdActivity pwd = AppStart.next(info, IndexModifyPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.index_modify_pwd_old_pwd_et)).setText("wrong123");
        ((EditText) pwd.findViewById(R.id.index_modify_pwd_new_pwd_et)).setText("newpass123");
        pwd.findViewById(R.id.index_modify_pwd_confirm_btn).performClick();
        awaitToast("原密码错误");
        // A wrong old password leaves the server's stored password as it was.
        assertEquals("demo123456", StandInServer.store().findAccount("demo_parent").password);

        ((EditText) pwd.findViewById(R.id.index_modify_pwd_old_pwd_et)).setText("demo123456");
        // Only the old password is typed again; the new password field still holds "newpass123"
        // from the first try.
        pwd.findViewById(R.id.index_modify_pwd_confirm_btn).performClick();
        AppStart.await(pwd::isFinishing);
        assertEquals("newpass123", StandInServer.store().findAccount("demo_parent").password);
    }

    @Test
    public void aTeacherTicksTheSchoolTeacherRowOfMyInfo() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_teacher");
        home.findViewById(R.id.img_mine_avatar).performClick();
        MineInfoActivity info = AppStart.next(home, MineInfoActivity.class);
        assertEquals("2", info.getIntent().getStringExtra("roleid"));
        TextView nickname = (TextView) info.findViewById(R.id.tv_mineinfo_nickname);
        AppStart.await(() -> "李老师".contentEquals(nickname.getText()));

        info.findViewById(R.id.mine_info_school_teach_rl).performClick();
        TextView schoolTeacher = (TextView) info.findViewById(R.id.tv_mineinfo_expand_schoolteach);
        // Compound drawables come in left, top, right, bottom order, so index 2 is the right-side
        // tick drawable.
        assertEquals(android.R.drawable.checkbox_on_background,
                shadowOf(schoolTeacher.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void aChildDeletedInMyInfoIsSavedWhenLeavingTheChildListByBack() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        home.findViewById(R.id.img_mine_avatar).performClick();
        MineInfoActivity info = AppStart.next(home, MineInfoActivity.class);
        LinearLayout children = (LinearLayout) info.findViewById(R.id.ll_expand_frames);
        AppStart.await(() -> children.getChildCount() > 0);
        children.performClick();
        ShadowActivity.IntentForResult started = nextForResult(info, ChildrenListActivity.class);
        ChildrenListActivity list = Robolectric.buildActivity(ChildrenListActivity.class, started.intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list_children_info);
        // The parent account has one child in the list.
        assertEquals(1, rows.getAdapter().getCount());

        // The long-click listener is called directly with row 0, which asks through
        // AlertButtonActivity whether to delete.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult asked = nextForResult(list, AlertButtonActivity.class);
        Activity alert = Robolectric.buildActivity(AlertButtonActivity.class, asked.intent).setup().get();
        alert.findViewById(R.id.btn_alert_button_1).performClick();
        giveResult(list, asked, alert);
        // The first button confirms, so the child leaves the list before anything is saved.
        assertEquals(0, rows.getAdapter().getCount());

        list.onBackPressed();
        // Back does not close the screen at once; a dialog asks first, and its positive button
        // closes the list.
        assertFalse(list.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        giveResult(info, started, list);
        // The saved list reaches MineInfoActivity through the result, and its frame of children
        // empties.
        assertEquals(0, children.getChildCount());
    }

    @Test
    public void signingOutInTheSettingsClosesTheHomePageForTheLoginScreen() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        home.findViewById(R.id.mine_setting_iv).performClick();
        ShadowActivity.IntentForResult started = nextForResult(home, SettingActivity1.class);
        // Settings are opened with request code 55, the code whose result makes the home page
        // finish.
        assertEquals(55, started.requestCode);
        SettingActivity1 settings = Robolectric.buildActivity(SettingActivity1.class, started.intent).setup().get();

        settings.findViewById(R.id.setting_logout_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        AppStart.next(settings, LoginRegActivity.class);
        giveResult(home, started, settings);
        // After sign-out the login screen opens and the home page finishes on getting the
        // settings' result.
        assertTrue(home.isFinishing());
    }

    @Test
    public void theAccountsListHoldsBothSignedInMembersAndSwitchingShowsTheOther() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        home.findViewById(R.id.mine_setting_iv).performClick();
        SettingActivity1 settings = Robolectric.buildActivity(SettingActivity1.class,
                nextForResult(home, SettingActivity1.class).intent).setup().get();
        settings.findViewById(R.id.setting_add_account_rl).performClick();
        LoginRegActivity login = AppStart.next(settings, LoginRegActivity.class);
        ((EditText) login.findViewById(R.id.et_sign_username)).setText("demo_teacher");
        ((EditText) login.findViewById(R.id.et_sign_password)).setText("demo123456");
        login.findViewById(R.id.btn_sign_submit_login).performClick();
        // Signing in is answered asynchronously, so the test waits for the login screen to start
        // its next screen.
        AppStart.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        KindergartenHomepageActivity teacherHome = AppStart.next(login, KindergartenHomepageActivity.class);

        showsName(teacherHome, "李老师");
        teacherHome.findViewById(R.id.mine_setting_iv).performClick();
        settings = Robolectric.buildActivity(SettingActivity1.class,
                nextForResult(teacherHome, SettingActivity1.class).intent).setup().get();
        settings.findViewById(R.id.setting_account_rl).performClick();
        MultiAccountActivity accounts = AppStart.next(settings, MultiAccountActivity.class);
        ListView list = (ListView) accounts.findViewById(R.id.list_multiaccount);
        // The list ends in footer rows, so they are taken off the count, leaving the two signed-in
        // accounts.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

        // The row order is not fixed, so the parent's row is found by the row whose nickname view
        // shows "demo_parent": row 0 if so, else row 1.
        int parentRow = "demo_parent".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_multiaccount_nickname)).getText()) ? 0 : 1;
        list.performItemClick(list.getChildAt(parentRow), parentRow, parentRow);
        LoginRegActivity switching = AppStart.next(accounts, LoginRegActivity.class);
        KindergartenHomepageActivity parentHome = AppStart.next(switching, KindergartenHomepageActivity.class);
        showsName(parentHome, "小明妈妈");
    }

    /** draws the pattern through the dots given as row * 3 + column */
    private static void draw(LockPatternView view, int... dots) {
        long t = SystemClock.uptimeMillis();
        // Each of the 3x3 dots is taken at the centre of its cell: dot 7 is column 7 % 3 = 1 and
        // row 7 / 3 = 2, so x = 1.5w and y = 2.5h.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        for (int i = 0; i < dots.length; i++) {
            // The first dot starts the touch and each following dot moves to it, one millisecond
            // apart, so event times keep rising.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (dots[i] % 3 + 0.5f) * w, (dots[i] / 3 + 0.5f) * h, 0));
        }
        int last = dots[dots.length - 1];
        // The touch is lifted on the last dot, which ends the pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + dots.length, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * w, (last / 3 + 0.5f) * h, 0));
    }

    @Test
    public void theGestureLockSetInTheSettingsUnlocksTheAppAtItsNextStart() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        home.findViewById(R.id.mine_setting_iv).performClick();
        SettingActivity1 settings = Robolectric.buildActivity(SettingActivity1.class,
                nextForResult(home, SettingActivity1.class).intent).setup().get();
        settings.findViewById(R.id.privacy_setting_switch_gesture_rl).performClick();
        ShadowActivity.IntentForResult started = nextForResult(settings, CreateGesturePwdActivity.class);
        CreateGesturePwdActivity create = Robolectric.buildActivity(CreateGesturePwdActivity.class, started.intent).setup().get();
        LockPatternView createView = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
        // The same pattern down the left column and along the bottom row is drawn twice, once to
        // set and once to confirm.
        draw(createView, 0, 3, 6, 7, 8);
        // The clock is moved on one second so that delayed work after the first draw runs before
        // the confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(createView, 0, 3, 6, 7, 8);
        giveResult(settings, started, create);

        // launch starts the app again; with a lock set, the home page opens the unlock screen.
        KindergartenHomepageActivity again = AppStart.next(AppStart.launch(), KindergartenHomepageActivity.class);
        UnlockGesturePwdActivity unlock = AppStart.next(again, UnlockGesturePwdActivity.class);
        LockPatternView unlockView = (LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        // A different pattern leaves the unlock screen open, and only the set pattern closes it.
        draw(unlockView, 0, 1, 2, 5);
        assertFalse(unlock.isFinishing());
        draw(unlockView, 0, 3, 6, 7, 8);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void aHeadManagesTheSchoolFromTheTab() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_master");
        home.findViewById(R.id.mine_kindergarten_school_mgr_tv).performClick();
        KindergartenMgrActivity mgr = AppStart.next(home, KindergartenMgrActivity.class);
        mgr.findViewById(R.id.kindergarten_mgr_kindergarten_info_tv).performClick();
        KindergartenInfoActivity info = AppStart.next(mgr, KindergartenInfoActivity.class);
        EditText name = (EditText) info.findViewById(R.id.kindergarten_name_et);
        // the save button shows once the head's role has arrived, which comes apart from the school's data
        AppStart.await(() -> name.getText().length() > 0 && info.findViewById(R.id.header_common_right_btn).isShown());
        name.setText("月亮幼儿园");
        ((EditText) info.findViewById(R.id.kindergarten_phone_et)).setText("13900000002");
        info.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(info::isFinishing);

        mgr.findViewById(R.id.kindergarten_mgr_kindergarten_info_tv).performClick();
        // Opening the screen again reads the school's data back from the server, so the new name
        // shows the save has reached it.
        EditText nameAgain = (EditText) AppStart.next(mgr, KindergartenInfoActivity.class).findViewById(R.id.kindergarten_name_et);
        AppStart.await(() -> "月亮幼儿园".equals(nameAgain.getText().toString()));
        // the home page's 学校官网 tile: the micro site of the head's school, as it is now
        assertTrue(AppStart.page((WebView) HomeTiles.open(home, "学校官网", WebViewActivity.class).findViewById(R.id.webview)).contains("<h3>月亮幼儿园</h3>"));
    }

    @Test
    public void myPublishOpensTheClassNewsOfMyOwnAndCollectionsListTheServersItems() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_teacher");
        home.findViewById(R.id.mine_kindergarten_publish_tv).performClick();
        PublishActivity publish = AppStart.next(home, PublishActivity.class);
        publish.findViewById(R.id.mine_kindergarten_class_msg_tv).performClick();
        // The class news screen is started asynchronously, so the test waits for the start before
        // reading it.
        AppStart.await(() -> shadowOf(publish).peekNextStartedActivity() != null);
        Intent classScreen = shadowOf(publish).getNextStartedActivity();
        assertTrue(classScreen.getBooleanExtra("is_self_publish", false));
        // The intent asks for class news of type 1 published by the signed-in member only.
        assertEquals(1, classScreen.getIntExtra("msg_type", 0));

        // The collection is added on the server before the collections screen opens, so its list
        // has a row to show.
        collectOnAnotherPhone("demo_teacher", "小兔子乖乖");
        home.findViewById(R.id.layout_mine_media_collection).performClick();
        MineCollectionActivity collections = AppStart.next(home, MineCollectionActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) collections.findViewById(R.id.fragment_collection_audio_listview);
        AppStart.await(() -> list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount() > 0);
        home.findViewById(R.id.layout_mine_media_download).performClick();
        MineDownloadActivity downloads = AppStart.next(home, MineDownloadActivity.class);
        assertTrue(downloads.findViewById(R.id.audio_download_radio_btn).isShown());
    }

    @Test
    public void aCollectedAudioPlaysOnTheFirstTap() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_teacher");
        collectOnAnotherPhone("demo_teacher", "小兔子乖乖");
        home.findViewById(R.id.layout_mine_media_collection).performClick();
        MineCollectionActivity collections = AppStart.next(home, MineCollectionActivity.class);
        ListView rows = HomeTiles.rows(collections, R.id.fragment_collection_audio_listview, 1);
        // Adapter positions count the headers first, so the header count is the first collected
        // audio.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent player = shadowOf(collections).getNextStartedActivity();
        assertNotNull(player);
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        // Position 0 is the tapped audio; -1, the default, would mean the player got no position.
        assertEquals(0, player.getIntExtra("key_is_play_pos", -1));
    }

    @Test
    public void theDownloadsScreenIsBuiltAgainAfterARotation() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        home.findViewById(R.id.layout_mine_media_download).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // recreate rebuilds the screen as a rotation does, with its fragments restored from saved
        // state.
        MineDownloadActivity downloads = Robolectric.buildActivity(MineDownloadActivity.class, intent).setup().recreate().get();
        assertTrue(downloads.findViewById(R.id.audio_download_radio_btn).isShown());
        // the audio and video lists that the screen had, not two more beside them
        assertEquals(2, downloads.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theRecentPlayScreenTurnedShowsOneListAndNotTheOldOnesBeneath() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        home.findViewById(R.id.media_recent_play_rl).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        RecentPlayActivity recent = Robolectric.buildActivity(RecentPlayActivity.class, intent).setup().recreate().get();
        List<Fragment> lists = recent.getSupportFragmentManager().getFragments();
        // Three lists exist after the rebuild, and only one of them is not hidden.
        assertEquals(3, lists.size());
        assertEquals(1, lists.stream().filter(list -> !list.isHidden()).count());
    }

    @Test
    public void theInviteRowsPageLeadsToTheInviteImage() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        home.findViewById(R.id.invite_rl).performClick();
        WebViewActivity web = AppStart.next(home, WebViewActivity.class);
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The page holds a link with the app's own childedu scheme.
        assertTrue(AppStart.page(view).contains("<a href=\"childedu://invite\">"));
        // The WebView client reports the invite link as handled, so the WebView does not load it
        // and the app acts on it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "childedu://invite"));
        AppStart.await(() -> shadowOf(web).peekNextStartedActivity() != null);
        InviteFriendShareActivity share = AppStart.next(web, InviteFriendShareActivity.class);
        // The share screen gets the invite image's address in its intent.
        assertEquals("http://files.kidsapp.example/shop/invite.png", share.getIntent().getStringExtra("invite_friend_image_link"));
    }

    /** the member collects an audio from another phone: the collect request (00408 op 2) sent to the stand-in */
    private static void collectOnAnotherPhone(String username, String mediaName) throws Exception {
        Store.Account member = StandInServer.store().findAccount(username);
        // A fresh token is issued in the server's store for the member, so the request is signed
        // as that member without the app.
        String token = StandInServer.store().issueToken(member);
        // The form asks for op 2 on audio media 7, with the name URL-encoded as UTF-8 so that
        // Chinese text survives.
        String form = "op=2&u_type=2&data_type=1&is_audio=1&media_id=7&media_name="
                + URLEncoder.encode(mediaName, "UTF-8") + "&uid=" + member.uid + "&token=" + token;
        // StandInServer.start() gives the port that the server listens on, on the local machine.
        URL url = new URL("http://127.0.0.1:" + StandInServer.start() + "/mobile/open/?api=00408");
        // NO_PROXY keeps the request on the local machine even if a proxy is configured.
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request, and 200 means that the server took it.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void theHeadersPickedPictureIsUploadedAndShown() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        home.findViewById(R.id.mine_user_rl).performClick();
        ShadowActivity.IntentForResult started = nextForResult(home, AlertButtonActivity.class);
        // The header's source chooser is started with request code 82, the code under which home
        // reads the picture.
        assertEquals(82, started.requestCode);
        Activity picker = Robolectric.buildActivity(AlertButtonActivity.class, started.intent).setup().get();
        picker.findViewById(R.id.btn_alert_button_2).performClick();
        // The chooser's second button shows a dialog, which must be confirmed before the album
        // opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        ShadowActivity.IntentForResult album = nextForResult(picker, AlbumActivity.class);

        // the album's answer: one picture of the phone chosen
        File picture = new File(home.getFilesDir(), "garden.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(picture.getAbsolutePath());
        // The album's answer is a list of paths under img_path, here the one 60x20 PNG in the
        // files folder.
        shadowOf(picker).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_path", paths));
        giveResult(home, started, picker);

        ImageView header = (ImageView) home.findViewById(R.id.mine_top_bg_iv);
        // The header holds a BitmapDrawable once the uploaded picture is loaded into it.
        AppStart.await(() -> header.getDrawable() instanceof BitmapDrawable);
        awaitToast(home.getString(R.string.change_success));
    }

    @Test
    public void theHeadersPictureTakenWithTheCameraIsUploadedAndShown() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        home.findViewById(R.id.mine_user_rl).performClick();
        ShadowActivity.IntentForResult started = nextForResult(home, AlertButtonActivity.class);
        Activity picker = Robolectric.buildActivity(AlertButtonActivity.class, started.intent).setup().get();
        // The first button leads to the camera through CameraActivity, once its dialog is
        // confirmed.
        picker.findViewById(R.id.btn_alert_button_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        ShadowActivity.IntentForResult camera = nextForResult(picker, CameraActivity.class);
        Activity cameraScreen = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();

        // the phone's camera app writes its picture through the content URI that it is handed
        Intent capture = shadowOf(cameraScreen).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app is handed a content URI, as FileProvider gives, rather than a file path.
        assertEquals("content", output.getScheme());
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera writing to EXTRA_OUTPUT returns no data, so the result intent is null.
        shadowOf(cameraScreen).receiveResult(capture, Activity.RESULT_OK, null);
        giveResult(picker, camera, cameraScreen);
        giveResult(home, started, picker);

        ImageView header = (ImageView) home.findViewById(R.id.mine_top_bg_iv);
        AppStart.await(() -> header.getDrawable() instanceof BitmapDrawable);
        awaitToast(home.getString(R.string.change_success));
    }

    @Test
    public void theCameraPictureIsKeptWhenTheScreenIsMadeAgainWhileTheCameraAppIsOpen() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        home.findViewById(R.id.mine_user_rl).performClick();
        ShadowActivity.IntentForResult started = nextForResult(home, AlertButtonActivity.class);
        Activity picker = Robolectric.buildActivity(AlertButtonActivity.class, started.intent).setup().get();
        picker.findViewById(R.id.btn_alert_button_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        ShadowActivity.IntentForResult camera = nextForResult(picker, CameraActivity.class);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The start is noted in both lists, so both are emptied and the check after the rebuild
        // sees only new starts.
        shadowOf(controller.get()).getNextStartedActivity(); // the same start, noted in the other list

        // the phone is turned while its camera app is open: the screen is made again and waits
        Activity cameraScreen = controller.recreate().get();
        // The rebuilt screen starts no second capture and waits for the first one.
        assertNull(shadowOf(cameraScreen).getNextStartedActivity());
        try (OutputStream out = home.getContentResolver().openOutputStream(
                (Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The rebuilt screen did not start the capture, so its result is delivered directly with
        // the request code of the first screen's start.
        shadowOf(cameraScreen).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        // RESULT_OK shows that the rebuilt screen still knew where the picture was written.
        assertEquals(Activity.RESULT_OK, shadowOf(cameraScreen).getResultCode());
        giveResult(picker, camera, cameraScreen);
        giveResult(home, started, picker);

        ImageView header = (ImageView) home.findViewById(R.id.mine_top_bg_iv);
        AppStart.await(() -> header.getDrawable() instanceof BitmapDrawable);
        awaitToast(home.getString(R.string.change_success));
    }

    @Test
    public void aGoodTappedInTheScoreGoodsOpensItsDetail() throws Exception {
        KindergartenHomepageActivity home = mineTab("demo_parent");
        home.findViewById(R.id.layout_mine_goods_list).performClick();
        GoodListActivity goods = AppStart.next(home, GoodListActivity.class);
        ListView rows = ((PullToRefreshListView) goods.findViewById(R.id.listview)).getRefreshableView();
        // More rows than headers + 1 means at least two goods have loaded, so the second good's
        // position exists.
        AppStart.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 1);

        // Position headers + 1 is the second good in the list, not the first.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        GoodDetailActivity detail = AppStart.next(goods, GoodDetailActivity.class);
        // The detail is loaded asynchronously, so the credit text is awaited before the name is
        // checked.
        AppStart.await(() -> "500积分".equals(((TextView) detail.findViewById(R.id.good_detail_credit_tv)).getText().toString()));
        assertEquals("绘本《好饿的毛毛虫》", ((TextView) detail.findViewById(R.id.good_detail_name_tv)).getText().toString());
    }
}
