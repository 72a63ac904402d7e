package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;

/** A plain teacher posts class news and makes an album from the home page; the parents of its class see both. */
@RunWith(RobolectricTestRunner.class)
public class ClassNewsAndAlbumsTest {

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    /** the header's menu, and its first entry (发布图文, 添加相册) */
    private static void firstMenuEntry(Activity screen) {
        screen.findViewById(R.id.header_common_right_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_album_tv).performClick();
    }

    private static String firstNews(KindergartenHomepageActivity home) throws Exception {
        ListView rows = HomeTiles.rows(HomeTiles.open(home, "班级圈", ClassShareMsgActivity.class), R.id.second_class_for_parent_listview, 1);
        return HomeTiles.text(rows, 0, R.id.class_share_msg_content);
    }

    /** the titles of the albums that the 班级相册 tile lists (the grid's headers left out) */
    private static List<String> albums(KindergartenHomepageActivity home) throws Exception {
        ClassAlbumListActivity list = HomeTiles.open(home, "班级相册", ClassAlbumListActivity.class);
        GridView grid = ((PullToRefreshHeaderGridView) list.findViewById(R.id.class_album_gridview)).getRefreshableView();
        List<String> titles = new ArrayList<String>();
        AppStart.await(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.class_album_title_tv);
                if (title != null) {
                    titles.add(title.getText().toString());
                }
            }
            return !titles.isEmpty();
        });
        return titles;
    }

    @Test
    public void theTeachersNewsAndAlbumReachTheParentsOfItsClass() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        ClassShareMsgActivity news = HomeTiles.open(home, "班级圈", ClassShareMsgActivity.class);
        firstMenuEntry(news);
        ClassShareMsgUploadActivity post = AppStart.next(news, ClassShareMsgUploadActivity.class);
        ((EditText) post.findViewById(R.id.class_share_msg_desc_et)).setText("今天我们去公园看花");
        post.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(post::isFinishing);
        assertEquals("今天我们去公园看花", firstNews(home));

        ClassAlbumListActivity albumList = HomeTiles.open(home, "班级相册", ClassAlbumListActivity.class);
        firstMenuEntry(albumList);
        ClassAlbumAddActivity add = AppStart.next(albumList, ClassAlbumAddActivity.class);
        ((EditText) add.findViewById(R.id.album_edit_album_name)).setText("春游");
        add.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(() -> shadowOf(add).peekNextStartedActivity() != null);
        AppStart.next(add, ClassAlbumUploadActivity.class);

        home = AppStart.switchTo("demo_parent", "demo123456");
        assertEquals("今天我们去公园看花", firstNews(home));
        assertEquals(Arrays.asList("春游"), albums(home));
    }
}
