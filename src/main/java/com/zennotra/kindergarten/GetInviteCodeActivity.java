/*
 * Shows the invite-code screen, where tapping the phone text opens the dialer with the
 * customer-service number from resources already filled in.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;

public class GetInviteCodeActivity extends NewBaseActivity
		implements View.OnClickListener {

	private TextView mPhoneTv;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_get_invite_code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.get_invite_code);
		
		mPhoneTv = (TextView)findViewById(R.id.get_invite_code_phone_tv);
		mPhoneTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_invite_code_phone_tv:
			// ACTION_DIAL only fills the number into the dialer, so the user still places the call
			// and no call permission is needed.
			Intent mIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+getResources().getString(R.string.childedu_customer_phone)));
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}

}
