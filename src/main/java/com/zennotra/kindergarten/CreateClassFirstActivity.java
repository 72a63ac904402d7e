/*
 * Opens the class-creation flow: a screen titled for creating a class with a help button in the
 * header, where tapping the add view opens CreateClassSecondActivity.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brilemex.child.activity.NewBaseActivity;

public class CreateClassFirstActivity extends NewBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "childedu.CreateClassActivity";
	private Button rightBtn;
	private Context mContext;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_create_class_first;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeaderTitle(R.string.create_class);
		setHeaderRightButton(R.string.use_help, 0, this);

		mContext = this;

		findViewById(R.id.create_class_add_tv).setOnClickListener(this);
        
		rightBtn = (Button) findViewById(R.id.header_common_right_btn);
		// Clears the background of the header's right button, which setHeaderRightButton has just
		// set up, leaving only its text.
		rightBtn.setBackground(null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.create_class_add_tv:
			Intent intent = new Intent(mContext, CreateClassSecondActivity.class);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
