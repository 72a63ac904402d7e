/*
 * Runs teacher and parent flows from the home page through the real screens against StandInServer,
 * which is reset before each test. The helpers open a tile, pick a header menu entry, follow
 * started activities and poll adapters until rows appear. pickPhoto hands a picker result straight
 * back to a screen, so no picker runs. The tests post news, make and edit albums, check a video
 * screen's size, and manage an album's images before moving one.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilemex.child.activity.LocalVideoSingleActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.entity.ResultAlbumImage;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** A plain teacher posts class news and makes an album from the home page; the parents of its class see both. */
@RunWith(RobolectricTestRunner.class)
public class ClassNewsAndAlbumsTest {

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    /** the header's menu, and its entry entryId (add_album_tv: 发布图文, 添加相册; delete_album_tv: 发布视频) */
    private static void menuEntry(Activity screen, int entryId) {
        // The right header button opens a popup, and the entry is clicked inside the latest
        // popup's content view.
        screen.findViewById(R.id.header_common_right_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(entryId).performClick();
    }

    private static String firstNews(KindergartenHomepageActivity home) throws Exception {
        // Opens the news tile and returns the content text of its first row.
        ListView rows = HomeTiles.rows(HomeTiles.open(home, "班级圈", ClassShareMsgActivity.class), R.id.second_class_for_parent_listview, 1);
        return HomeTiles.text(rows, 0, R.id.class_share_msg_content);
    }

    /** the titles of the albums that the 班级相册 tile lists (the grid's headers left out) */
    private static List<String> albums(KindergartenHomepageActivity home) throws Exception {
        ClassAlbumListActivity list = HomeTiles.open(home, "班级相册", ClassAlbumListActivity.class);
        GridView grid = ((PullToRefreshHeaderGridView) list.findViewById(R.id.class_album_gridview)).getRefreshableView();
        List<String> titles = new ArrayList<String>();
        // Each poll fills titles and returns once any title is found. A pass that finds nothing
        // adds nothing, so the list is built by the single pass that succeeds, with no duplicates.
        AppStart.await(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.class_album_title_tv);
                // Cells without the title view, such as headers, are skipped.
                if (title != null) {
                    titles.add(title.getText().toString());
                }
            }
            return !titles.isEmpty();
        });
        return titles;
    }

    /** a new album of that title, made from the 班级相册 tile's menu; its upload screen opens */
    private static ClassAlbumUploadActivity addAlbum(KindergartenHomepageActivity home, String title) throws Exception {
        ClassAlbumListActivity albumList = HomeTiles.open(home, "班级相册", ClassAlbumListActivity.class);
        menuEntry(albumList, R.id.add_album_tv);
        // The menu entry starts the add screen, and AppStart.next builds it from the started
        // intent.
        ClassAlbumAddActivity add = AppStart.next(albumList, ClassAlbumAddActivity.class);
        ((EditText) add.findViewById(R.id.album_edit_album_name)).setText(title);
        add.findViewById(R.id.header_common_right_btn).performClick();
        // Saving is asynchronous. Peek waits for the upload screen's intent without consuming it,
        // which leaves it for AppStart.next.
        AppStart.await(() -> shadowOf(add).peekNextStartedActivity() != null);
        return AppStart.next(add, ClassAlbumUploadActivity.class);
    }

    /** the cover of the album of that title on the album list, once the list shows it */
    private static View albumCover(ClassAlbumListActivity list, String title) throws Exception {
        GridView grid = ((PullToRefreshHeaderGridView) list.findViewById(R.id.class_album_gridview)).getRefreshableView();
        // A one-element array, since the lambda cannot assign a local. The cell whose tagged album
        // has that title wins, and if several match, the last one does.
        View[] cover = new View[1];
        AppStart.await(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                View iv = grid.getAdapter().getView(i, null, grid).findViewById(R.id.class_album_iv);
                if (iv != null && iv.getTag() instanceof ResultAlbumSingle.Album
                        && title.equals(((ResultAlbumSingle.Album) iv.getTag()).getTitle())) {
                    cover[0] = iv;
                }
            }
            return cover[0] != null;
        });
        return cover[0];
    }

    /** a photo picked on the phone for the screen, whose add button addId opens the picker */
    private static void pickPhoto(Activity screen, int addId, String name) throws Exception {
        // A blank 64 by 64 PNG written to the cache dir is the photo the screen receives.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(addId).performClick();
        // The picker's intent is taken and answered with RESULT_OK carrying the photo's path, so
        // the screen handles the pick as if a picker had returned it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("avatar", 4).putExtra("img_path", photo.getAbsolutePath()));
    }

    @Test
    public void theTeachersNewsAndAlbumReachTheParentsOfItsClass() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        ClassShareMsgActivity news = HomeTiles.open(home, "班级圈", ClassShareMsgActivity.class);
        menuEntry(news, R.id.add_album_tv);
        ClassShareMsgUploadActivity post = AppStart.next(news, ClassShareMsgUploadActivity.class);
        ((EditText) post.findViewById(R.id.class_share_msg_desc_et)).setText("今天我们去公园看花");
        post.findViewById(R.id.header_common_right_btn).performClick();
        // Posting ends when the upload screen finishes, and only then is the news list read.
        AppStart.await(post::isFinishing);
        assertEquals("今天我们去公园看花", firstNews(home));

        addAlbum(home, "春游");

        // As the parent, the same news must show, along with exactly one album title.
        home = AppStart.switchTo("demo_parent", "demo123456");
        assertEquals("今天我们去公园看花", firstNews(home));
        assertEquals(Arrays.asList("春游"), albums(home));
    }

    @Test
    public void anAlbumsDescriptionChangedAndChangedBackIsSavedBothTimes() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        addAlbum(home, "春游");

        ClassAlbumListActivity list = HomeTiles.open(home, "班级相册", ClassAlbumListActivity.class);
        View cover = albumCover(list, "春游");
        ResultAlbumSingle.Album spring = (ResultAlbumSingle.Album) cover.getTag();
        cover.performClick();
        ClassAlbumInfoActivity album = AppStart.next(list, ClassAlbumInfoActivity.class);
        TextView edit = (TextView) album.findViewById(R.id.class_album_header_edit_tv);
        EditText desc = (EditText) album.findViewById(R.id.class_album_header_desc_et);
        // First a description is set, then it is cleared; each pass opens editing with one click
        // and saves with the next.
        for (String text : new String[]{"去公园看花", ""}) {
            edit.performClick();
            desc.setText(text);
            // Cleared so the await below cannot match the toast left by the previous pass.
            ShadowToast.reset();
            edit.performClick();
            AppStart.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        }

        Classroom.Got<ResultAlbumImage> got = new Classroom.Got<ResultAlbumImage>() {};
        API.getAlbumImages(2, spring.getAlbum_id(), spring.getClass_id(), 1, got);
        // Read back through the API: the empty description of the second pass must be the one
        // stored.
        assertEquals("", got.get().getData().getAlbum_info().getAlbum_desc());
    }

    @Test
    public void aLocalVideoPickedForTheClassNewsOpensItsScreen() throws Exception {
        // the phone's camera saves a video of 10 s to its media store
        LocalVideoEditTest.cameraVideo(10000);
        LocalVideoSingleActivity picked = LocalVideoEditTest.picked();
        assertTrue(picked.findViewById(R.id.header_common_right_btn).isEnabled());
        // the video's surface: the screen's width, and the video's 3:4 in height
        ViewGroup.LayoutParams surface = picked.findViewById(R.id.local_video_single_sfv).getLayoutParams();
        assertTrue(surface.width > 0);
        // Integer arithmetic: a width of 480 gives 480 * 240 / 320 = 360.
        assertEquals(surface.width * 240 / 320, surface.height);
    }

    @Test
    public void anImageManagersPendingPhotoLeavesTheSelectionWhenRemovedAndAMoveClosesTheAlbumChooser() throws Exception {
        KindergartenHomepageActivity home = AppStart.signIn("demo_teacher", "demo123456");
        ClassAlbumUploadActivity upload = addAlbum(home, "春游");
        GridLayout picked = (GridLayout) upload.findViewById(R.id.album_upload_images_gl);
        int before = picked.getChildCount();
        pickPhoto(upload, R.id.album_upload_add_btn, "slide.png");
        // The picked photo adds a cell to the grid; after the save, the test waits for the screen
        // to finish.
        AppStart.await(() -> picked.getChildCount() > before);
        upload.findViewById(R.id.header_common_right_btn).performClick();
        AppStart.await(upload::isFinishing);
        // A second album, so the manager has somewhere to move the photo.
        addAlbum(home, "运动会");

        ClassAlbumListActivity list = HomeTiles.open(home, "班级相册", ClassAlbumListActivity.class);
        albumCover(list, "春游").performClick();
        ClassAlbumInfoActivity album = AppStart.next(list, ClassAlbumInfoActivity.class);
        ListView rows = HomeTiles.rows(album, R.id.class_album_listview, 1);
        // The first real row after the headers holds the album's manage-images control.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.class_album_mgr_images_tv).performClick();
        ImagesManagerActivity manager = AppStart.next(album, ImagesManagerActivity.class);

        // a photo added but not yet uploaded, checked, then tapped away again: the delete count leaves it
        GridLayout images = (GridLayout) manager.findViewById(R.id.images_mgr_gl);
        pickPhoto(manager, R.id.images_mgr_add_btn, "swing.png");
        // The grid must hold exactly three cells before child 1 is taken as the photo just picked.
        AppStart.await(() -> images.getChildCount() == 3);
        View pending = images.getChildAt(1);
        ((ToggleButton) pending.findViewById(R.id.item_images_mgr_btn)).setChecked(true);
        TextView delete = (TextView) manager.findViewById(R.id.images_mgr_delete_button);
        // One checked out of two photos; after the pending one is tapped, the count reads 0 of 1.
        assertEquals("删除(1 / 2)", delete.getText().toString());
        pending.performClick();
        assertEquals("删除(0 / 1)", delete.getText().toString());

        // the uploaded photo moved to the other album: the album chooser closes
        manager.findViewById(R.id.images_mgr_transfer_btn).performClick();
        TransferImageChooseAlbumActivity chooser = AppStart.next(manager, TransferImageChooseAlbumActivity.class);
        ListView albums = HomeTiles.rows(chooser, R.id.transfer_image_choose_album_lv, 1);
        // The first album row of the chooser is tapped and the confirm dialog accepted; the
        // chooser finishing marks the move as done.
        albums.getAdapter().getView(albums.getHeaderViewsCount(), null, albums).findViewById(R.id.item_choose_album_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        AppStart.await(chooser::isFinishing);
    }
}
