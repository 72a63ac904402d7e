/*
 * Shows a guide screen with the standard header hidden and the base root container tinted
 * translucent black. Its one button is the only view with a click listener, and tapping it closes
 * the screen.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.view.View;

import com.brilemex.child.activity.NewBaseActivity;

public class SoundRecordGuideActivity extends NewBaseActivity implements View.OnClickListener{
	private static final String TAG = "childedu.SoundRecordGuideActivity";
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_sound_record_guide;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderAreaGone();
		findViewById(R.id.base_ancestor_rl).setBackgroundColor(getResources().getColor(R.color.black_translucent));
		findViewById(R.id.sound_record_guide_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.sound_record_guide_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
