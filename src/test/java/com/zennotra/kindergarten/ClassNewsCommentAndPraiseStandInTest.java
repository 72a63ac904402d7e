/*
 * Sets up a class with a teacher and a parent joined and a single news post by the teacher. The
 * tests then drive the news detail screen as different accounts against StandInServer. news()
 * reads that post fresh through the API, and open() builds a new detail screen from it, so each
 * reopen shows what the server holds at that moment. The tests cover comments, replies and their
 * deletion, praise given and taken back, and refused comments.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilemex.child.api.API;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultMsgInfo;
import com.brilemex.child.entity.ResultSchoolShareMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Class news: a teacher's post, and the comments and praise of the class on its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ClassNewsCommentAndPraiseStandInTest {

    /**
     * The message type used to post, list and open the news; all three uses must agree.
     */
    private static final int NEWS = 8;

    private Store.Account mTeacher;
    private Store.Account mParent;
    private int mClassId;

    @Before
    public void setUp() throws Exception {
        Classroom.reset();
        Store.Account head = Classroom.head("head");
        mTeacher = Classroom.teacher("teacher");
        mParent = Classroom.parent("mum");
        Classroom.signIn(head);
        Classroom.Got<ResultBase> made = new Classroom.Got<ResultBase>() {};
        API.createClassInfo(3, "中一班", made);
        made.get();
        Classroom.Got<ResultClass> classes = new Classroom.Got<ResultClass>() {};
        API.schoolClassOp(1, 3, 0, 0, classes);
        mClassId = classes.get().getData().get(0).getClass_id();
        Classroom.join(mTeacher, mClassId);
        Classroom.join(mParent, mClassId);

        Classroom.signIn(mTeacher);
        Classroom.Got<ResultMsgInfo> posted = new Classroom.Got<ResultMsgInfo>() {};
        // Posted as the teacher for this class only, whose id is passed as a string.
        API.editSchoolShareMsg(2, "", NEWS, "", "今天去公园春游", null, "" + mClassId, posted);
        posted.get();
    }

    private ResultSchoolShareMsg.SchoolShareMessage news() throws Exception {
        Classroom.Got<ResultSchoolShareMsg> got = new Classroom.Got<ResultSchoolShareMsg>() {};
        API.getSchoolShareMsg(1, false, mClassId, NEWS, 1, got);
        // Only one post exists, so the first item of the listing is that post.
        return got.get().getData().get(0);
    }

    private ClassShareMsgMoreCommentActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassShareMsgMoreCommentActivity.class);
        // The detail gets the post, fetched just before, from the intent, along with the same
        // type.
        intent.putExtra("class_share_msg_more_comment", news());
        intent.putExtra("msg_type", NEWS);
        return Robolectric.buildActivity(ClassShareMsgMoreCommentActivity.class, intent).setup().get();
    }

    @Test
    public void aParentCommentsOnTheTeachersPostAndTheTeacherSeesRepliesToAndDeletesIt() throws Exception {
        Classroom.signIn(mParent);
        ClassShareMsgMoreCommentActivity activity = open();
        ((EditText) activity.findViewById(R.id.class_share_msg_more_comment_comment_et)).setText("真开心");
        activity.findViewById(R.id.class_share_msg_more_comment_send_btn).performClick();
        // Polls the server, since sending completes asynchronously.
        Classroom.await(() -> !news().getComment_list().isEmpty());

        ResultSchoolShareMsg.CommentItem comment = news().getComment_list().get(0);
        assertEquals("真开心", comment.getContent());
        assertEquals("mum昵称", comment.getUser_name());

        Classroom.signIn(mTeacher);
        // Reopened as the teacher, so the comment comes from a fresh listing.
        activity = open();
        LinearLayout comments = (LinearLayout) activity.findViewById(R.id.class_share_msg_more_comment_comment_info_ll);
        assertEquals(1, comments.getChildCount());
        View row = comments.getChildAt(0);
        assertEquals("真开心", ((TextView) row.findViewById(R.id.item_comment_info_content_tv)).getText().toString());
        row.performClick();
        EditText input = (EditText) activity.findViewById(R.id.class_share_msg_more_comment_comment_et);
        // A tap on a comment turns the input into a reply to its author.
        assertEquals("回复mum昵称", input.getHint().toString());
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        Classroom.await(() -> news().getComment_list().isEmpty());
    }

    @Test
    public void praiseIsAddedOnceAndTakenBack() throws Exception {
        Classroom.signIn(mParent);
        final ClassShareMsgMoreCommentActivity activity = open();
        final TextView praised = (TextView) activity.findViewById(R.id.class_share_msg_more_comment_praise_info_tv);

        activity.findViewById(R.id.class_share_msg_more_comment_more_iv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Before any praise the popup offers 赞, and a second tap on the same entry takes the
        // praise back.
        assertEquals("赞", ((TextView) popup.getContentView().findViewById(R.id.popup_window_praise)).getText().toString());
        popup.getContentView().findViewById(R.id.popup_window_more_praise_ll).performClick();
        // Waits until the praise response fills the line with the parent's name.
        Classroom.await(() -> praised.getText().length() > 0);
        assertEquals("mum昵称", praised.getText().toString());
        assertEquals("mum昵称", news().getLike_list().getLikers().get(0).getNick_name());

        activity.findViewById(R.id.class_share_msg_more_comment_more_iv).performClick();
        // Each tap of the more button shows a new popup, so the latest one is fetched again.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_window_more_praise_ll).performClick();
        Classroom.await(() -> praised.getText().length() == 0);
        assertEquals(0, news().getLike_list().getLikers().size());
    }

    @Test
    public void anEmptyCommentIsNotSentAndOutsidersCannotComment() throws Exception {
        Classroom.signIn(mParent);
        ClassShareMsgMoreCommentActivity activity = open();
        activity.findViewById(R.id.class_share_msg_more_comment_send_btn).performClick();
        // Checked without waiting, because the empty input is refused on the screen before any
        // request is sent.
        assertEquals(activity.getString(R.string.please_input_comment), ShadowToast.getTextOfLatestToast());

        // Read while the parent is still signed in; the stranger never joins the class.
        ResultSchoolShareMsg.SchoolShareMessage news = news();
        Classroom.signIn(Classroom.parent("stranger"));
        Classroom.Got<ResultBase> refused = new Classroom.Got<ResultBase>() {};
        // The post's id is a string in the listing and is parsed for the call.
        API.addComment(1, "stranger", "", true, Integer.parseInt(news.getMsg_id()), "路过", NEWS, refused);
        Classroom.await(() -> refused.done);
        assertEquals("内容不存在", refused.error.getErrorMessage());
        // A refused call leaves no result.
        assertNull(refused.result);
    }
}
