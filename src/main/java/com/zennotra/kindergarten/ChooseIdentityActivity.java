/*
 * Registration step where the user picks a role. onCreate reads the registration details from the
 * launching intent into fields. onClick passes those details on to the next screen for the chosen
 * role card, tagged with u_type 3, 2 or 1. The guide links open help screens without the account
 * details, and the telephone link opens the dialer.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.sdk.Util;

/**
 * The incoming registration details are kept in fields so that every role branch of onClick can
 * forward the same values without reading the intent again.
 */
public class ChooseIdentityActivity extends NewBaseActivity implements View.OnClickListener{
	private final static String TAG = "childedu.ChooseIdentityActivity";
	private Context mContext;
	private String mModule_code;
	private String mEmail;
	private String mPassword;
	private String mPhone;
	private boolean mIsPhoneNumberRegister;
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_choose_identity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.register_choose_identity);
		mContext = this;
		findViewById(R.id.choose_identity_master_rl).setOnClickListener(this);
		findViewById(R.id.choose_identity_teacher_rl).setOnClickListener(this);
		findViewById(R.id.choose_identity_parent_rl).setOnClickListener(this);
		findViewById(R.id.identity_master_guide_tv).setOnClickListener(this);
		findViewById(R.id.identity_teacher_guide_tv).setOnClickListener(this);
		findViewById(R.id.identity_parent_guide_tv).setOnClickListener(this);
		findViewById(R.id.identity_choose_telephone_tv).setOnClickListener(this);
		// These extras are read only once, here; missing strings stay null and a missing flag
		// becomes false, and each string is passed through Util.nullAsNil before it goes on the
		// next intent.
		mModule_code = getIntent().getStringExtra("module_code");
		mEmail = getIntent().getStringExtra("email");
		mPassword = getIntent().getStringExtra("password");
		mPhone=getIntent().getStringExtra("phone");
		mIsPhoneNumberRegister=getIntent().getBooleanExtra("is_phone_number_register",false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.choose_identity_master_rl:
			//园长
			intent = new Intent(this, RegCompleteInfoActivity.class);
			intent.putExtra("u_type", 3);
			intent.putExtra("module_code", Util.nullAsNil(mModule_code));
			intent.putExtra("email", Util.nullAsNil(mEmail));
			intent.putExtra("password", Util.nullAsNil(mPassword));
			intent.putExtra("phone", Util.nullAsNil(mPhone));
			intent.putExtra("is_phone_number_register", mIsPhoneNumberRegister);
			startActivity(intent);
			break;
		case R.id.identity_master_guide_tv:
			//跳转到园长注册登录步骤
			intent = new Intent(this, MasterRegisterGuideActivity.class);
			startActivity(intent);
			break;
		case R.id.choose_identity_teacher_rl:
			//老师
			intent = new Intent(this, RegInputInviteCodeActivity.class);
			intent.putExtra("u_type", 2);
			intent.putExtra("module_code", Util.nullAsNil(mModule_code));
			intent.putExtra("email", Util.nullAsNil(mEmail));
			intent.putExtra("password", Util.nullAsNil(mPassword));
			intent.putExtra("phone", Util.nullAsNil(mPhone));
			intent.putExtra("is_phone_number_register", mIsPhoneNumberRegister);
			startActivity(intent);
			break;
		case R.id.identity_teacher_guide_tv:
			//跳转到老师注册步骤
			intent = new Intent(this, RegisterGuideActivity.class);
			intent.putExtra("u_type", 2);
			startActivity(intent);
			break;
		case R.id.choose_identity_parent_rl:
			//家长
			intent = new Intent(this, RegInputInviteCodeActivity.class);
			intent.putExtra("u_type", 1);
			intent.putExtra("module_code", Util.nullAsNil(mModule_code));
			intent.putExtra("email", Util.nullAsNil(mEmail));
			intent.putExtra("password", Util.nullAsNil(mPassword));
			intent.putExtra("phone", Util.nullAsNil(mPhone));
			intent.putExtra("is_phone_number_register", mIsPhoneNumberRegister);
			startActivity(intent);
			break;
		case R.id.identity_parent_guide_tv:
			intent = new Intent(this, RegisterGuideActivity.class);
			intent.putExtra("u_type", 1);
			startActivity(intent);
			break;
		case R.id.identity_choose_telephone_tv:
			intent = new Intent();
			// ACTION_DIAL only pre-fills the number from the custom_service_telephone resource in
			// the dialer; placing the call is left to the user.
			intent.setAction(Intent.ACTION_DIAL);
	        intent.setData(Uri.parse("tel:" + getResources().getString(R.string.custom_service_telephone)));
	        startActivity(intent);
			break;
			default:
			break;
		}
	}
}
