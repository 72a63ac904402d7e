/*
 * Shows one Task from the launch extras: its award, its progress as degree/num and its details. It
 * also offers a button that opens the screen where the task can be done. The button's target is
 * picked by task id in a switch inside the click listener. Tasks 4 and 5 get no button at all.
 */
package com.brilemex.child.activity2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.MineInfoActivityForChildedu;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.TeacherActivity;
import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.activity.InviteFriendActivity;
import com.brilemex.child.activity.mine.RankRuleActivity;
import com.brilemex.child.entity.Task;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.widget.ImageTextView;

public class TaskDetailActivity extends NewBaseActivity {

	private static final String TAG = "childedu.TaskDetailActivity";
	/**
	 * Read once in onCreate from the "task" extra; the click listener uses its id.
	 */
	private Task task;
	private Context mContext;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_task_detail;
	}

	private TextView award, status;
	private ImageTextView detail;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;
		// A Serializable "task" extra is required; the views are filled from it right after.
		task = (Task) getIntent().getExtras().getSerializable("task");

		setHeaderTitle(Util.nullAsNil(task.getTitle()));

		award = (TextView) findViewById(R.id.award);
		status = (TextView) findViewById(R.id.status);
		detail = (ImageTextView) findViewById(R.id.detail);
		submit = (Button) findViewById(R.id.submit);

		award.setText("" + task.getAward());
		// Progress is shown as a fraction; degree 2 with num 5 displays "2/5".
		status.setText(task.getDegree() + "/" + task.getNum());
		detail.setData(task.getDetails());
        // For these two ids the button is hidden and no listener is attached.
        if (task.getId() == 5 || task.getId() == 4) {
            submit.setVisibility(View.GONE);
        } else {
            // The label is the task title followed by ">".
            submit.setText(task.getTitle() + ">");
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ids with no case here do nothing when tapped.
                    switch (task.getId()) {
                        case 1: {
                            Intent i = new Intent(TaskDetailActivity.this, MineInfoActivityForChildedu.class);
                            // Opens the profile screen with the avatar_check flag set to true.
                            i.putExtra("avatar_check", true);
                            startActivity(i);
                            break;
                        }
                        case 2: {
                            startActivity(new Intent(TaskDetailActivity.this, TeacherActivity.class));
                            break;
                        }
                        case 3: {
                            startActivity(new Intent(TaskDetailActivity.this, ForumNewPostActivity.class));
                            break;
                        }
                        case 4: {
                            // The forum choice is passed through a static field set before
                            // launching, not through the intent.
                            HomepageActivity.clickForum = true;//点击论坛
                            startActivity(new Intent(TaskDetailActivity.this, HomepageActivity.class));
                            break;
                        }
                        case 6: {
                            startActivity(new Intent(TaskDetailActivity.this, InviteFriendActivity.class));
                            break;
                        }
                        case 7: {
                            // This screen's own extras, including "task", are forwarded to the
                            // rule screen.
                            com.brilemex.child.sdk.Util.go2Activity(mContext, RankRuleActivity.class, getIntent().getExtras(), true);
                            break;
                        }
                    }
                }
            });
        }

	}

}
