/*
 * Menu screen whose three rows each open another activity. The dialogue row opens the robot talk
 * list. The habit row and the teacher-work row both open AIChildHabitCreateActivity and differ
 * only in the boolean ai_is_from_teacher_work extra.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.lib.R;

public class AITeachStudentActivity extends NewBaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("AI教学");
        addListener();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_aiteach_student;
    }

    private void addListener(){
        findViewById(R.id.say_rl).setOnClickListener(this);
        findViewById(R.id.habit_rl).setOnClickListener(this);
        findViewById(R.id.teacher_work_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.say_rl){
            Intent intent = new Intent(AITeachStudentActivity.this, AIRobotTalkActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.habit_rl){
            Intent intent = new Intent(AITeachStudentActivity.this, AIChildHabitCreateActivity.class);
            // False marks the habit entry; the teacher-work row below passes true to the same
            // screen.
            intent.putExtra("ai_is_from_teacher_work", false);
            startActivity(intent);
        }else if(v.getId() == R.id.teacher_work_rl){
            Intent intent = new Intent(AITeachStudentActivity.this, AIChildHabitCreateActivity.class);
            intent.putExtra("ai_is_from_teacher_work", true);
            startActivity(intent);
        }
    }
}
