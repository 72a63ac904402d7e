/*
 * Checks the homework rules that the server in stub.server applies. Only the class's teacher may
 * review a submission, and an account outside the class is refused the submission list. A second
 * submission by the same parent replaces the first, and a blank one is refused. Before each test a
 * head creates a class, a teacher and a parent join it, and the teacher posts a task whose message
 * id the tests reuse. Each API call runs as the account last passed to Classroom.signIn, so the
 * tests switch accounts before calling.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.brilemex.child.api.API;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultHomeworkInfo;
import com.brilemex.child.entity.ResultMsgInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Homework: a teacher's task, a parent's submission, the teacher's list of submissions and review. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkStandInTest {

    /**
     * Created in setUp and kept for the tests, which sign in as either one before calling API.
     */
    private Store.Account mTeacher;
    private Store.Account mParent;
    /**
     * Id of the class made in setUp, which both accounts join.
     */
    private int mClassId;
    /**
     * Id of the homework task the teacher posts in setUp; every submission, review and list query
     * uses it.
     */
    private int mMsgId;

    @Before
    public void setUp() throws Exception {
        // Clears the classroom state first, so the class list below holds only the class this
        // method creates.
        Classroom.reset();
        Store.Account head = Classroom.head("head");
        mTeacher = Classroom.teacher("teacher");
        mParent = Classroom.parent("mum");
        Classroom.signIn(head);
        // The head's result is read before the class list is queried, so the new class is there to
        // be found.
        Classroom.Got<ResultBase> made = new Classroom.Got<ResultBase>() {};
        API.createClassInfo(3, "中一班", made);
        made.get();
        Classroom.Got<ResultClass> classes = new Classroom.Got<ResultClass>() {};
        API.schoolClassOp(1, 3, 0, 0, classes);
        // Takes the first listed class's id, which relies on the reset leaving the new class as
        // the first entry.
        mClassId = classes.get().getData().get(0).getClass_id();
        Classroom.join(mTeacher, mClassId);
        Classroom.join(mParent, mClassId);

        // The task is posted as the teacher, who has just joined the class.
        Classroom.signIn(mTeacher);
        Classroom.Got<ResultMsgInfo> task = new Classroom.Got<ResultMsgInfo>() {};
        // The class id goes in as a string, built as "" + mClassId.
        API.editClassMsg(2, 2, "", "", "明天带一片树叶", null, "" + mClassId, true, null, null, 0, null, null, task);
        // The message id comes back as a string and is parsed; a non-numeric id would throw
        // NumberFormatException here.
        mMsgId = Integer.parseInt(task.get().getData().get(0).getMsg_id());
    }

    private void submit(String content) throws Exception {
        Classroom.Got<ResultBase> sent = new Classroom.Got<ResultBase>() {};
        // Submits as whoever is signed in, so callers sign in as the parent first.
        API.submitHomeworkForParent(1, mMsgId, content, null, null, 0, null, null, null, sent);
        sent.get();
    }

    private HomeworkListActivity openList(boolean isParent) throws Exception {
        // as the notice list starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeworkListActivity.class);
        // The list reads these two extras; is_parent picks the parent's view of the submissions.
        intent.putExtra("msg_id", mMsgId);
        intent.putExtra("is_parent", isParent);
        final HomeworkListActivity activity = Robolectric.buildActivity(HomeworkListActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.homework_list_listview)).getRefreshableView();
        // Stops waiting either when the list has a row beyond its headers and footers or when a
        // toast appears, so a refused load still ends the wait.
        Classroom.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                || ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void onlyTheClassTeacherReviewsAndOnlyTheClassSeesTheList() throws Exception {
        Classroom.signIn(mParent);
        submit("第一次");
        Classroom.Got<ResultBase> byParent = new Classroom.Got<ResultBase>() {};
        // The parent tries to review. The test waits on done rather than calling get(), because
        // this call is expected to fail and the error is read afterwards.
        API.correctHomework(1, mMsgId, 0, "好", true, 3, byParent);
        Classroom.await(() -> byParent.done);
        assertEquals("只有本班老师可以点评", byParent.error.getErrorMessage());

        // a parent of another class is refused the list, and the screen says so
        Store.Account stranger = Classroom.parent("stranger");
        // This parent never joined the class, so the list load is refused and a toast gives the
        // reason.
        Classroom.signIn(stranger);
        openList(true);
        assertEquals("作业不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondSubmissionReplacesTheFirstAndAnEmptyOneIsRefused() throws Exception {
        Classroom.signIn(mParent);
        submit("第一次");
        submit("第二次");
        Classroom.Got<ResultBase> empty = new Classroom.Got<ResultBase>() {};
        // A single space is refused like an empty text, so the content is judged after trimming.
        API.submitHomeworkForParent(1, mMsgId, " ", null, null, 0, null, null, null, empty);
        Classroom.await(() -> empty.done);
        assertEquals("请输入作业内容", empty.error.getErrorMessage());

        Classroom.Got<ResultHomeworkInfo> list = new Classroom.Got<ResultHomeworkInfo>() {};
        API.queryHomeworkList(1, mMsgId, list);
        // Two submissions from one parent leave a single entry, holding the later text.
        assertEquals(1, list.get().getData().size());
        assertTrue(list.result.getData().get(0).getContent().equals("第二次"));
    }
}
