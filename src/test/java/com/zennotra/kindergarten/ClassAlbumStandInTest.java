/*
 * Sets up a class made by a head teacher, joins one teacher to it and signs that teacher in, then
 * checks albums through API calls and the album screens against StandInServer. The helpers make an
 * album, upload a temp file into it and list an album's images. The tests compare what the screens
 * do with what a later listing returns, and one test inspects the last recorded request. Each API
 * call's result is taken before the next call is made, so the steps run in order.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.api.API;
import com.brilemex.child.entity.ResultAlbumImage;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultImage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;

import stub.server.Request;
import stub.server.StandInServer;
import stub.server.Store;

/** Class albums: a teacher's album, an uploaded image served back by URL, moving it to another album. */
@RunWith(RobolectricTestRunner.class)
public class ClassAlbumStandInTest {

    /**
     * Set in setUp: the teacher every test starts as, and the id of the one class made there.
     */
    private Store.Account mTeacher;
    private int mClassId;

    @Before
    public void setUp() throws Exception {
        // The head is signed in while the class is made and listed, and the teacher only after
        // joining, so every test starts as that class's teacher.
        Classroom.reset();
        Store.Account head = Classroom.head("head");
        mTeacher = Classroom.teacher("teacher");
        Classroom.signIn(head);
        Classroom.Got<ResultBase> made = new Classroom.Got<ResultBase>() {};
        API.createClassInfo(3, "中一班", made);
        made.get();
        Classroom.Got<ResultClass> classes = new Classroom.Got<ResultClass>() {};
        API.schoolClassOp(1, 3, 0, 0, classes);
        // Only one class exists after the reset, so the first listed is the one just made.
        mClassId = classes.get().getData().get(0).getClass_id();
        Classroom.join(mTeacher, mClassId);
        Classroom.signIn(mTeacher);
    }

    private ResultAlbumSingle.Album album(String title) throws Exception {
        Classroom.Got<ResultAlbumSingle> got = new Classroom.Got<ResultAlbumSingle>() {};
        API.addAlbum(2, 1, mClassId, title, "", got);
        return got.get().getData();
    }

    private ResultAlbumImage.Data images(int albumId) throws Exception {
        Classroom.Got<ResultAlbumImage> got = new Classroom.Got<ResultAlbumImage>() {};
        API.getAlbumImages(2, albumId, mClassId, 1, got);
        return got.get().getData();
    }

    private int upload(int albumId, byte[] png) throws Exception {
        // The bytes are written and the stream closed before the upload, so the file holds the
        // whole image when the API reads it.
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        LinkedList<File> files = new LinkedList<File>();
        files.add(file);
        Classroom.Got<ResultImage> got = new Classroom.Got<ResultImage>() {};
        API.addImageToAlbum(mClassId, 2, albumId, 0, "滑滑梯", false, "", files, got);
        // Returns the id the server gave the image, for comparing with later listings.
        return got.get().getData().getImage_id();
    }

    @Test
    public void anUploadedImageIsServedBackAndMovedToAnotherAlbum() throws Exception {
        ResultAlbumSingle.Album spring = album("春游");
        ResultAlbumSingle.Album sports = album("运动会");
        // Seven bytes; the read-back below expects all seven in one read and compares the last
        // one, 3.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        int imageId = upload(spring.getAlbum_id(), png);

        ResultAlbumImage.AlbumImage image = images(spring.getAlbum_id()).getImage_info().get(0);
        assertEquals(imageId, image.getImg_id());
        // The URL from the listing is fetched directly, so the check covers the bytes served back
        // and not just a record of them.
        try (InputStream in = new URL(image.getImages()).openStream()) {
            byte[] back = new byte[png.length];
            assertEquals(png.length, in.read(back));
            assertEquals(png[6], back[6]);
        }

        // as the image manager starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferImageChooseAlbumActivity.class);
        intent.putExtra("item", image);
        intent.putExtra("class_id", mClassId);
        intent.putExtra("key_album_type", 1);
        final TransferImageChooseAlbumActivity activity =
                Robolectric.buildActivity(TransferImageChooseAlbumActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.transfer_image_choose_album_lv)).getRefreshableView();
        // Waits until at least one row sits beyond the headers and footers, that is, until albums
        // have loaded into the list.
        Classroom.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        // The first real row follows the headers; it must be the other album.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("运动会", ((TextView) row.findViewById(R.id.item_choose_album_title_tv)).getText().toString());
        row.findViewById(R.id.item_choose_album_rl).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.custom_dialog_positive_btn).performClick();
        // The move is done once the chooser sets RESULT_OK; the listings below then check both
        // albums and the target's image count of 1.
        Classroom.await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        assertTrue(images(spring.getAlbum_id()).getImage_info().isEmpty());
        assertEquals(imageId, images(sports.getAlbum_id()).getImage_info().get(0).getImg_id());
        assertEquals(1, images(sports.getAlbum_id()).getAlbum_info().getImage_count());
    }

    /**
     * the detail of the album's first image, started as a list of the album's images starts it:
     * with the album's class as ClassAlbumInfoActivity has it, and the delete shown to its teacher
     */
    private ClassAlbumInfoMoreCommentActivity detailOfFirstImage(int albumId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassAlbumInfoMoreCommentActivity.class);
        // The image is listed fresh here, so a comment added before opening already shows on the
        // detail's first load.
        intent.putExtra("class_album_info_more_comment", images(albumId).getImage_info().get(0));
        intent.putExtra("key_album_type", 1);
        intent.putExtra("class_id", mClassId);
        intent.putExtra("is_show_delete", true);
        return Robolectric.buildActivity(ClassAlbumInfoMoreCommentActivity.class, intent).setup().get();
    }

    @Test
    public void aLikeOnAnImageThatNobodyLikedShowsTheLikersName() throws Exception {
        ResultAlbumSingle.Album spring = album("春游");
        upload(spring.getAlbum_id(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ClassAlbumInfoMoreCommentActivity detail = detailOfFirstImage(spring.getAlbum_id());
        TextView likers = (TextView) detail.findViewById(R.id.class_album_more_comment_praise_info_tv);
        // Hidden before the like, since nobody has liked the image yet.
        assertEquals(View.GONE, likers.getVisibility());

        detail.findViewById(R.id.class_album_more_comment_more_iv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_window_more_praise_ll).performClick();
        // The test waits for RESULT_OK on the detail before it checks the likers line.
        Classroom.await(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        assertEquals(View.VISIBLE, likers.getVisibility());
        assertEquals("teacher昵称", likers.getText().toString());
    }

    @Test
    public void anImagesCommentShowsOnItsDetailAndALongPressDeletesIt() throws Exception {
        ResultAlbumSingle.Album spring = album("春游");
        int imageId = upload(spring.getAlbum_id(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        Classroom.Got<ResultBase> commented = new Classroom.Got<ResultBase>() {};
        // The comment is added through the API before the detail opens, so the detail must show it
        // from its first load.
        API.addComment(2, mTeacher.username, "", false, imageId, "笑得真甜", 1, commented);
        commented.get();

        ClassAlbumInfoMoreCommentActivity activity = detailOfFirstImage(spring.getAlbum_id());
        LinearLayout comments = (LinearLayout) activity.findViewById(R.id.class_album_more_comment_comment_info_ll);
        assertEquals(1, comments.getChildCount());
        View row = comments.getChildAt(0);
        assertEquals("笑得真甜", ((TextView) row.findViewById(R.id.item_comment_info_content_tv)).getText().toString());
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        // Polls the listing until the image's comment list is empty, since the delete completes
        // asynchronously.
        Classroom.await(() -> images(spring.getAlbum_id()).getImage_info().get(0).getComment_list().isEmpty());
    }

    @Test
    public void deletingTheWholeEntryFromItsDetailSendsTheAlbumsClass() throws Exception {
        ResultAlbumSingle.Album spring = album("春游");
        int imageId = upload(spring.getAlbum_id(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        ClassAlbumInfoMoreCommentActivity detail = detailOfFirstImage(spring.getAlbum_id());
        detail.findViewById(R.id.class_album_more_comment_delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        Classroom.await(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);

        assertTrue(images(spring.getAlbum_id()).getImage_info().isEmpty());
        // Picks the last recorded request with that api and op; reduce keeps the last one, so an
        // earlier match cannot pass for the delete. Its image and class params, which default to 0
        // when absent, must match.
        Request delete = StandInServer.store().requests().stream()
                .filter(r -> "00402".equals(r.api()) && "6".equals(r.op())).reduce((a, b) -> b).get();
        assertEquals(imageId, delete.intParam("image_id", 0));
        assertEquals(mClassId, delete.intParam("class_id", 0));
    }

    @Test
    public void parentsMayNotMakeAlbumsAndAnAlbumNeedsATitle() throws Exception {
        Classroom.Got<ResultAlbumSingle> untitled = new Classroom.Got<ResultAlbumSingle>() {};
        // A title of a single space counts as none.
        API.addAlbum(2, 1, mClassId, " ", "", untitled);
        // Waits on done and reads error, since this call is expected to fail rather than return a
        // result.
        Classroom.await(() -> untitled.done);
        assertEquals("请输入相册名称", untitled.error.getErrorMessage());

        Store.Account parent = Classroom.parent("mum");
        // The parent joins the same class before signing in, so the refusal below comes from the
        // parent's role.
        Classroom.join(parent, mClassId);
        Classroom.signIn(parent);
        Classroom.Got<ResultAlbumSingle> byParent = new Classroom.Got<ResultAlbumSingle>() {};
        API.addAlbum(1, 1, mClassId, "我的", "", byParent);
        Classroom.await(() -> byParent.done);
        assertEquals("只有本班老师可以创建相册", byParent.error.getErrorMessage());
    }
}
