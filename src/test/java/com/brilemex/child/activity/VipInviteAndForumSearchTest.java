/*
 * Follows a signed-in parent from app links and tabs into the VIP screens and the forum search.
 * The VIP test opens the intro from a custom-scheme link and switches to the open tab's web page.
 * It then taps links in the served HTML through tap(), which resolves each link against the last
 * loaded URL and lets the web view's client take it first. From there it follows payment through
 * the payment entry activity back to an unpaid page. The search test seeds threads through the raw
 * API as a second member, then exercises keyword suggestions, thread search, goods search and the
 * rule against digits-only member search.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.brilemex.child.helper.ConstantCode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.AppStart;
import com.zennotra.kindergarten.KindergartenHomepageActivity;
import com.zennotra.kindergarten.R;
import com.zennotra.kindergarten.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StandInServer;
import stub.server.Store;

/** VIP and its payment and the forum search, from the links and tabs that open them (the invite image: MineTabTest). */
@RunWith(RobolectricTestRunner.class)
public class VipInviteAndForumSearchTest {

    /**
     * The homepage returned by sign-in; links and the category tab are driven from it, and
     * activities it starts are picked up with AppStart.next.
     */
    private KindergartenHomepageActivity mHome;

    @Before
    public void signIn() throws Exception {
        StandInServer.reset();
        mHome = AppStart.signIn("demo_parent", "demo123456");
    }

    /** a tap on the page's link named text: the web view's client takes it, else the web view loads it */
    private static void tap(WebView view, String text) throws Exception {
        // The link text becomes part of the regex as is, so callers pass plain text; the first
        // matching anchor on the page is used.
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(AppStart.page(view));
        assertTrue(text + " not on the page", link.find());
        // The served HTML escapes ampersands inside hrefs; unescaping gives the URL a browser
        // would follow.
        String href = link.group(1).replace("&amp;", "&");
        // Root-relative links are resolved against the page last loaded, so a path such as
        // "/mobile/x.php" keeps that page's scheme and host.
        if (href.startsWith("/")) {
            href = new URL(new URL(shadowOf(view).getLastLoadedUrl()), href).toString();
        }
        // As in a real web view, the client may take the URL, for example by starting an activity;
        // only if it declines does the view load it.
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, href)) {
            view.loadUrl(href);
            // as the web view tells its client of the page that it starts
            shadowOf(view).getWebViewClient().onPageStarted(view, href, null);
        }
    }

    private WebViewActivity openWeb(String url) {
        AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(mHome, url);
        return AppStart.next(mHome, WebViewActivity.class);
    }

    @Test
    public void theVipIntroLoadsAndAPackageOfTheOpenTabIsAnsweredUnpaid() throws Exception {
        // The link with category jieshao opens the VIP screen on its intro list.
        AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(mHome, "childedu://vip?category=jieshao");
        VipMemberActivity vip = AppStart.next(mHome, VipMemberActivity.class);
        PullToRefreshListView privileges = (PullToRefreshListView) vip.findViewById(R.id.vip_member_intro_listview);
        // the list's loading header and the seed's two privileges
        AppStart.await(() -> privileges.getRefreshableView().getAdapter().getCount() == 1 + 2);

        // the 开通 tab: the packages page, as the app's "开通VIP" buttons open it, with the member's sign
        vip.findViewById(R.id.vip_member_fragment_open_rb).performClick();
        WebView tab = (WebView) vip.findViewById(R.id.vip_member_open_fragment_webview);
        // The open tab's page carries the member's uid in its query string, after act=packages.
        assertTrue(shadowOf(tab).getLastLoadedUrl().startsWith(ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/vip.php?act=packages&uid="));
        tap(tab, "开通");
        // The tapped link was taken by the client, which started a separate web activity for the
        // package.
        WebViewActivity web = AppStart.next(vip, WebViewActivity.class);
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertTrue(AppStart.page(view).contains("月度会员"));
        tap(view, "微信支付");

        // The payment link was handed to the payment entry activity, which finishes at once after
        // giving its answer.
        WXPayEntryActivity answer = AppStart.next(web, WXPayEntryActivity.class);
        assertTrue(answer.isFinishing());
        // After the answer, the web activity's page moves on to an app_paid step whose URL ends
        // with the returned code; the page then reads as unpaid and the activity stays open.
        AppStart.await(() -> shadowOf(view).getLastLoadedUrl().contains("step=app_paid"));
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("&ret=-2"));
        assertTrue(AppStart.page(view).contains("未支付"));
        assertFalse(web.isFinishing());
        // The account's vip_end_time is still 0, so no VIP time was granted by an unpaid answer.
        assertEquals(0, StandInServer.store().findAccount("demo_parent").profile.getIntValue("vip_end_time"));
    }

    /** a thread posted by the teacher to the stand-in (another member's phone) */
    private static void postThread(String subject, String message) throws Exception {
        // Posts as demo_teacher with a freshly issued token, so the threads belong to a member
        // other than the signed-in parent.
        Store store = StandInServer.store();
        Store.Account teacher = store.findAccount("demo_teacher");
        // The request is a single JSON object, URL-encoded into the r query parameter, carrying
        // the teacher's uid and token; fid 1 is the board the threads land on.
        JSONObject r = new JSONObject().fluentPut("api", "00022").fluentPut("uid", teacher.uid)
                .fluentPut("token", store.issueToken(teacher)).fluentPut("fid", "1")
                .fluentPut("subject", subject).fluentPut("message", message);
        AppStart.get("http://api.kidsapp.example/api/index.php?r=" + URLEncoder.encode(r.toJSONString(), "UTF-8"));
    }

    @Test
    public void theForumSearchSuggestsKeywordsAndFindsThreadsAndGoodsButNoMembersByDigits() throws Exception {
        // Two of these three threads contain the keyword picked later, one in its subject and one
        // only in its message; the third contains neither.
        postThread("宝宝入园第一周", "每天都哭");
        postThread("午睡", "入园后不肯午睡");
        postThread("辅食添加", "几个月开始");
        mHome.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        // The header button exists only once the category tab's content has been created, so the
        // test waits for it before clicking.
        AppStart.await(() -> mHome.findViewById(R.id.kid_fragment_header_btn) != null);
        mHome.findViewById(R.id.kid_fragment_header_btn).performClick();
        ForumSearchActivity search = AppStart.next(mHome, ForumSearchActivity.class);
        GridView keywords = (GridView) search.findViewById(R.id.gv_forum_search);
        // Three keyword suggestions arrive from the server; the grid's adapter is null until then.
        AppStart.await(() -> keywords.getAdapter() != null && keywords.getAdapter().getCount() == 3);

        // Switching to thread search keeps the same three suggestions.
        search.findViewById(R.id.tv_search_post).performClick();
        assertEquals(3, keywords.getAdapter().getCount());
        // Tapping the first suggestion copies it into the input field.
        keywords.performItemClick(keywords.getAdapter().getView(0, null, keywords), 0, 0);
        EditText input = (EditText) search.findViewById(R.id.et_search_input);
        assertEquals("入园", input.getText().toString());
        search.findViewById(R.id.header_common_right_btn).performClick();
        CommonListActivity threads = AppStart.next(search, CommonListActivity.class);
        ListView rows = (ListView) threads.findViewById(R.id.common_list_lv);
        // Two of the three threads match; the second-posted thread is listed before the first, and
        // the third is left out.
        AppStart.await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("午睡", ((org.json.JSONObject) rows.getAdapter().getItem(0)).getString("subject"));
        assertEquals("宝宝入园第一周", ((org.json.JSONObject) rows.getAdapter().getItem(1)).getString("subject"));

        // Goods mode: the same input and search button now start the goods search screen instead.
        search.findViewById(R.id.search_goods_tv).performClick();
        input.setText("水彩笔");
        search.findViewById(R.id.header_common_right_btn).performClick();
        SearchGoodsActivity goods = AppStart.next(search, SearchGoodsActivity.class);
        GridView found = (GridView) goods.findViewById(R.id.search_goods_gridview);
        AppStart.await(() -> found.getAdapter() != null);
        // Exactly one item in the store matches the goods keyword.
        assertEquals(1, found.getAdapter().getCount());

        // Member mode refuses an all-digit query with a toast, and no activity is started.
        search.findViewById(R.id.tv_search_member).performClick();
        input.setText("123");
        search.findViewById(R.id.header_common_right_btn).performClick();
        assertEquals("不能用纯数字搜索会员", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
