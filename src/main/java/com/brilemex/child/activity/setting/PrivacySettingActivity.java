/*
 * Turns the gesture lock flag "preferences_privacy_gesture" on and off in the account preferences
 * and shows it as a checkbox image. Turning it off writes false at once. Turning it on starts
 * CreateGesturePwdActivity, and true is written only when that activity returns result 1 for
 * request 37.
 */
package com.brilemex.child.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.plugin.lockpattern.CreateGesturePwdActivity;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.R;

/**
 * 隐私设置: the account's privacy switches, kept in the account preferences under
 * "preferences_privacy_*" (the gesture lock that guards the app at start).
 */
public class PrivacySettingActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.PrivacySettingActivity";

	/**
	 * Checkbox image that reflects the saved flag; only showGesture changes it.
	 */
	private ImageView mGestureIv;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_privacy_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.privacy_setting);
		mGestureIv = (ImageView) findViewById(R.id.img_setting_privacy_gesture);
		showGesture(Utilities.getBooleanFromAccountSharedPreferences(this, "preferences_privacy_gesture"));
		findViewById(R.id.privacy_setting_switch_gesture_rl).setOnClickListener(this);
	}

	private void showGesture(boolean isOn) {
		mGestureIv.setImageResource(isOn ? android.R.drawable.checkbox_on_background
				: android.R.drawable.checkbox_off_background);
	}

	@Override
	public void onClick(View v) {
		// Each tap reads the flag from preferences, not from the image, so the action always
		// follows the saved value.
		if (v.getId() == R.id.privacy_setting_switch_gesture_rl) {
			// Off at once; on only after a gesture has been drawn and confirmed (result 1).
			if (Utilities.getBooleanFromAccountSharedPreferences(this, "preferences_privacy_gesture")) {
				Utilities.saveBooleanToAccountSharedPreferences(this, "preferences_privacy_gesture", false);
				showGesture(false);
			} else {
				Intent intent = new Intent(this, CreateGesturePwdActivity.class);
				// 37 is used both as the module code extra and as the request code that
				// onActivityResult matches.
				intent.putExtra("module_code", 37);
				startActivityForResult(intent, 37);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult requestCode[%s], resultCode[%s]", requestCode, resultCode);
		// Only result code 1 turns the lock on; any other result, such as RESULT_OK (-1) or
		// RESULT_CANCELED (0), leaves the flag off and the image unchanged.
		if (requestCode == 37 && resultCode == 1) {
			Utilities.saveBooleanToAccountSharedPreferences(this, "preferences_privacy_gesture", true);
			showGesture(true);
		}
		// super is called for every result, including those with request code 37.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
