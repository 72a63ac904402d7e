package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter.AIChildHabitCreateAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAIRobotTalkList;
import com.brilemex.child.entity.ResultAIchildHabitCreateListInfo;
import com.brilemex.child.entity.ResultBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A head of school's reminders for the children's habits: added in the editor, listed, switched off. */
@RunWith(RobolectricTestRunner.class)
public class AIRemindTest {

    @Before
    public void signIn() throws Exception {
        ChildStandIn.signIn("demo_master");
        // the head's school has two classes
        final Object[] box = new Object[1];
        call(box, () -> API.createClassInfo(3, "大一班|大二班", new CallBack<ResultBase>() {
            @Override
            public void end() {
                box[0] = Boolean.TRUE;
            }
        }));
    }

    private static AIAddRemindActivity openEditorFromTheHabitList() throws Exception {
        AIChildHabitCreateActivity list = Robolectric.buildActivity(AIChildHabitCreateActivity.class).setup().get();
        list.findViewById(R.id.add_tv).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(AIAddRemindActivity.class.getName(), started.getComponent().getClassName());
        final AIAddRemindActivity editor = Robolectric.buildActivity(AIAddRemindActivity.class, started).setup().get();
        // the classes of the teacher's school arrive: "all classes" and then each class
        ChildStandIn.await(() -> {
            ViewGroup classes = (ViewGroup) editor.findViewById(R.id.class_share_msg_select_class_ll_3);
            return classes != null && classes.getChildCount() > 1;
        });
        return editor;
    }

    private static <T> T call(final Object[] box, Runnable request) throws Exception {
        request.run();
        ChildStandIn.await(() -> box[0] != null);
        @SuppressWarnings("unchecked")
        T t = (T) box[0];
        return t;
    }

    private static CallBack<ResultAIchildHabitCreateListInfo> into(final Object[] box) {
        return new CallBack<ResultAIchildHabitCreateListInfo>() {
            @Override
            public void success(ResultAIchildHabitCreateListInfo t) {
                box[0] = t;
            }

            @Override
            public void failure(int retCode, AppException e) {
                box[0] = e;
            }
        };
    }

    @Test
    public void aReminderSavedInTheEditorShowsInTheHabitListAndCanBeSwitchedOff() throws Exception {
        AIAddRemindActivity editor = openEditorFromTheHabitList();
        ((EditText) editor.findViewById(R.id.remind_content_et)).setText("该起床啦");
        ViewGroup classes = (ViewGroup) editor.findViewById(R.id.class_share_msg_select_class_ll_3);
        CheckBox firstClass = (CheckBox) ((ViewGroup) classes.getChildAt(1)).getChildAt(0);
        firstClass.setChecked(true);
        editor.findViewById(R.id.header_common_right_btn).performClick();
        ChildStandIn.await(editor::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        final AIChildHabitCreateActivity list = Robolectric.buildActivity(AIChildHabitCreateActivity.class).setup().get();
        PullToRefreshListView listView = (PullToRefreshListView) list.findViewById(R.id.list_view);
        final AIChildHabitCreateAdapter adapter = (AIChildHabitCreateAdapter)
                listView.getRefreshableView().getAdapter();
        ChildStandIn.await(() -> adapter.getCount() == 1);
        ResultAIchildHabitCreateListInfo.Info.ListInfo item = adapter.getDataSource().get(0);
        assertEquals("起床", item.getTitle());
        assertEquals("该起床啦", item.getContent());
        assertEquals("8", item.getIs_repeat());
        assertEquals(firstClass.getText().toString(), item.getClass_name());
        assertTrue(item.getHs().matches("\\d\\d:\\d\\d"));
        assertEquals(1, item.getStatus());

        // the switch of the row turns the reminder off on the server
        final Object[] box = new Object[1];
        call(box, () -> API.openOrOffAIChildHabitCreateMsg(item.getId(), new CallBack<ResultAIRobotTalkList>() {
            @Override
            public void success(ResultAIRobotTalkList t) {
                box[0] = t;
            }
        }));
        box[0] = null;
        ResultAIchildHabitCreateListInfo after = call(box, () -> API.getAIChildHabitCreateMsgList(false, into(box)));
        assertEquals(0, after.getData().getList().get(0).getStatus());
        // the teachers' work steps are another list
        box[0] = null;
        ResultAIchildHabitCreateListInfo work = call(box, () -> API.getAIChildHabitCreateMsgList(true, into(box)));
        assertEquals(0, work.getData().getList().size());
    }

    @Test
    public void theEditorSendsNothingWithoutContentOrClass() throws Exception {
        AIAddRemindActivity editor = openEditorFromTheHabitList();
        editor.findViewById(R.id.header_common_right_btn).performClick();
        assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.remind_content_et)).setText("喝水");
        editor.findViewById(R.id.header_common_right_btn).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        assertEquals(getText(editor, R.id.class_share_msg_selected_class_tv),
                editor.getString(R.string.select_none_class));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void theServerRefusesARepeatThatMixesOnceWithWeekdaysAndAnothersReminder() throws Exception {
        final Object[] box = new Object[1];
        Object refused = call(box, () -> API.AddOrEditAIRemind("起床", "07:30", "起床啦", "8,1", false, false, -1, "0",
                new CallBack<ResultAIRobotTalkList>() {
                    @Override
                    public void failure(int retCode, AppException e) {
                        box[0] = e;
                    }
                }));
        assertEquals("重复时间不对", ((AppException) refused).getErrorMessage());

        box[0] = null;
        Object saved = call(box, () -> API.AddOrEditAIRemind("起床", "07:30", "起床啦", "1,3,5", false, false, -1, "0",
                new CallBack<ResultAIRobotTalkList>() {
                    @Override
                    public void success(ResultAIRobotTalkList t) {
                        box[0] = t;
                    }
                }));
        assertNotNull(saved);
        box[0] = null;
        int id = ((ResultAIchildHabitCreateListInfo) call(box,
                () -> API.getAIChildHabitCreateMsgList(false, into(box)))).getData().getList().get(0).getId();

        // another member can't delete it
        ChildStandIn.actAs("demo_parent");
        box[0] = null;
        Object other = call(box, () -> API.deleteAIChildHabitCreateMsg(id, new CallBack<ResultAIRobotTalkList>() {
            @Override
            public void failure(int retCode, AppException e) {
                box[0] = e;
            }
        }));
        assertEquals("该条内容不存在", ((AppException) other).getErrorMessage());
    }

    private static String getText(AIAddRemindActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
