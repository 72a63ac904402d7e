/*
 * A header screen for the teacher work flow whose "+" button opens AIAddRemindActivity with the
 * is_teacher flag set to true, so that screen is entered in teacher mode.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.lib.R;

public class AITeacherWorkProcessActivity extends NewBaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("老师工作流程");
        setHeaderRightButton("+", this);
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_aitteacher_work_process;
    }

    @Override
    public void onClick(View v) {
        // The listener is passed to setHeaderRightButton, so the click arrives with the base
        // header's right-button id.
        if(v.getId() == R.id.header_common_right_btn){
            Intent intent = new Intent(AITeacherWorkProcessActivity.this, AIAddRemindActivity.class);
            intent.putExtra("is_teacher", true);
            startActivity(intent);
        }
    }
}
