/*
 * Shows the teacher class screen: the base activity takes its container layout from
 * getContainerLayout, then onCreate sets the header title.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;

import com.brilemex.child.activity.NewBaseActivity;

public class TeacherClassActivity extends NewBaseActivity {

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_teacher_class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.teacher_class);
	}

}
