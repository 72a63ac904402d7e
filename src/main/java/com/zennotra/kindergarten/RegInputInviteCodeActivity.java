/*
 * Second registration step, where a teacher or parent enters a numeric invite code. The identity
 * and registration details arrive as intent extras. checkSellerInfoFromNet checks the code with
 * the server, saves the seller id, kindergarten name and code in the account preferences, and
 * reports back through a callback. A non-empty seller id moves on to RegCompleteInfoActivity with
 * the school and class names and the original extras; empty results keep the user on this screen.
 * A separate link opens a download page in a browser.
 */
package com.zennotra.kindergarten;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultKindergarten;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class RegInputInviteCodeActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.RegInputInviteCodeActivity";
	private Context mContext;
	private TextView mIdentityTv;
	private EditText mInviteCodeEt;
	private ImageView mPortraitIv;
	private TextView mTipsTv;
	private TextView mLinkTv;

	/**
	 * 2 means teacher and 1 means parent; any other value, including the default 0, leaves the
	 * layout's own portrait and texts unchanged.
	 */
	private int mSelectedUType;
	
	/**
	 * These registration fields are only passed on to the next screen, where null is replaced by
	 * an empty string.
	 */
	private String mModule_code;
	private String mEmail;
	private String mPassword;
	private String mPhone;
	private boolean mIsPhoneNumberRegister;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_reg_input_invite_code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setHeaderTitle(R.string.reg_veriest);
		// The header's right button calls this activity's onClick, where the invite code is
		// submitted.
		setHeaderRightButton(R.string.next_step, 0, this);

		mPortraitIv = (ImageView)findViewById(R.id.identity_iv);
		mIdentityTv = (TextView)findViewById(R.id.identity_tv);
		mInviteCodeEt = (EditText)findViewById(R.id.invite_code_et);
		mTipsTv = (TextView)findViewById(R.id.reg_invite_code_tip_tv);
		mLinkTv = (TextView)findViewById(R.id.reg_input_invite_code_link_tv);
		mLinkTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		
		mSelectedUType = getIntent().getIntExtra("u_type", 0);
		mModule_code = getIntent().getStringExtra("module_code");
		mEmail = getIntent().getStringExtra("email");
		mPassword = getIntent().getStringExtra("password");
		mPhone = getIntent().getStringExtra("phone");
		mIsPhoneNumberRegister = getIntent().getBooleanExtra("is_phone_number_register", false);
		if(mSelectedUType == 2){
			mPortraitIv.setImageResource(R.drawable.ic_identity_teacher);
			mIdentityTv.setText(R.string.is_teacher);
			mTipsTv.setText(R.string.invite_code_tip_teacher);
		}else if(mSelectedUType == 1){
			mPortraitIv.setImageResource(R.drawable.ic_identity_parent);
			mIdentityTv.setText(R.string.is_parent);
			mTipsTv.setText(R.string.invite_code_tip_parent);
		}
		
		mLinkTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.header_common_right_btn:
			final String code = mInviteCodeEt.getText().toString();
			if(code.equals("")){
				Utilities.showShortToast(mContext, R.string.input_invite_code);
				return;
			} else {
				// Empty input gets its own prompt; non-empty input must pass the number format
				// check before any request is sent.
				if (!Utilities.isNumberFormat(code)) {
					Utilities.showShortToast(mContext, R.string.input_number_character);
					return;
				}
			}

			// The progress is dismissed inside the callback. That callback runs on failure and on
			// every success, with or without data.
			showCancelableLoadingProgress();
			// Op 8 is passed unchanged to the server check.
			checkSellerInfoFromNet(8, code, new IndexFragment.SimpleCallback() {

				@Override
				public void callback(String seller_id, String kindergarten_name, String class_name) {
					dismissLoadingProgress();
					// Only a non-empty seller id moves on; the empty strings sent on failure or
					// missing data just close the progress.
					if(!Util.isNullOrNil(seller_id)){
						Utilities.showShortToast(mContext, R.string.invite_code_setting_success);
						
						Intent intent = new Intent(mContext, RegCompleteInfoActivity.class);
						intent.putExtra("key_school_name", kindergarten_name);
						intent.putExtra("key_class_name", class_name);
						intent.putExtra("u_type", mSelectedUType);
						intent.putExtra("module_code", Util.nullAsNil(mModule_code));
						intent.putExtra("email", Util.nullAsNil(mEmail));
						intent.putExtra("password", Util.nullAsNil(mPassword));
						intent.putExtra("phone", Util.nullAsNil(mPhone));
						intent.putExtra("is_phone_number_register", mIsPhoneNumberRegister);
						startActivity(intent);
					}
				}
				
			});
			
			break;
		case R.id.reg_input_invite_code_link_tv:
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				String downloadUrl = "http://android.myapp.com/myapp/detail.htm?apkName=com.brilemex.child";
		        Uri contentUrl = Uri.parse(downloadUrl);
		        intent.setData(contentUrl);
		        startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Utilities.showShortToast(mContext, "请安装浏览器");
			}
			break;
		default:
			break;
		}
	}
	
	private void checkSellerInfoFromNet(int op, final String code, final IndexFragment.SimpleCallback cb) {
		Log.i(TAG, "checkSellerInfoFromNet op=%s, code=%s", op, code);
		
		// Stays empty if the stored account JSON is missing, malformed or has no username, because
		// any exception is caught and the request is still sent.
		String username = "";
    	try {
    		JSONObject account = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext));
    		username = account.getString("username");
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.e(TAG, "fail in get username from sp");
    	}
    	
    	Log.i(TAG, "input code = %s, username = %s", code, username);
		API.checkSellerInfo(op, code, username, mSelectedUType, new CallBack<ResultKindergarten>() {

			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultKindergarten t) {
				Log.i(TAG, "checkSellerInfo success");
				// The invite code is saved whenever data comes back, before seller id resolution
				// and whatever its outcome.
				if(t != null && t.getData() != null){
					// 保存邀请码
					Utilities.saveStringToAccountSharedPreferences(mContext,
							"preferences_class_invite_code", code);
					
					Log.i(TAG, "user_id = %s, kindergarten = %s, my_parent_id = %s， i_am_seller = %s", 
							t.getData().getUser_id(), t.getData().getKindergarten(), 
							t.getData().getMy_parent_id(), t.getData().getI_am_seller());
					
					ResultKindergarten.Kindergarten data = t.getData();
					// Stays null when the user id is empty; the caller then stays on this screen,
					// although the kindergarten and class names are still passed.
					String seller_id = null;
					if (!Util.isNullOrNil(data.getUser_id())) {
						// A user flagged as the seller (1) uses their own user id. Otherwise the
						// parent id is used if present, with the user id as fallback. Each branch
						// saves the kindergarten name only when it is non-empty.
						if (data.getI_am_seller() == 1) {
							// 用户就是幼儿园
							Utilities.saveStringToAccountSharedPreferences(mContext,
									"preferences_seller_id", data.getUser_id());
							seller_id = data.getUser_id();
							if (!Util.isNullOrNil(data.getKindergarten())) {
								Utilities.saveStringToAccountSharedPreferences(mContext,
										"preferences_seller_kindergarten", data.getKindergarten());
							}
						} else {
							if (!Util.isNullOrNil(data.getMy_parent_id())) {
								// 保存id
								Utilities.saveStringToAccountSharedPreferences(mContext,
										"preferences_seller_id",
										data.getMy_parent_id());
								seller_id = data.getMy_parent_id();
								if (!Util.isNullOrNil(data.getKindergarten())) {
									Utilities.saveStringToAccountSharedPreferences(mContext,
											"preferences_seller_kindergarten", data.getKindergarten());
								}
							} else {
								Utilities.saveStringToAccountSharedPreferences(mContext,
										"preferences_seller_id",
										data.getUser_id());
								seller_id = data.getUser_id();
								if (!Util.isNullOrNil(data.getKindergarten())) {
									Utilities.saveStringToAccountSharedPreferences(mContext,
											"preferences_seller_kindergarten", data.getKindergarten());
								}
							}
						}
						
						Log.i(TAG, "save seller info %s, %s", seller_id, data.getKindergarten());
					}

					if (cb != null) {
						cb.callback(seller_id, data.getKindergarten(), data.getClass_name());
					}
				} else {
					// Empty values reach the caller here too, so it dismisses progress without
					// advancing.
					Log.i(TAG, "checkSellerInfo success, but data null");
					if (cb != null) {
						cb.callback("", "", "");
					}
				}
			}

			@Override
			public void failure(int error_code, AppException error) {
				Log.e(TAG, "checkSellerInfo failure");
				// Empty values reach the caller so its progress closes; the server's error message
				// then appears as a long toast.
				if (cb != null) {
					cb.callback("", "", "");
				}
				Utilities.showLongToast(mContext, error.getErrorMessage());
			}

			@Override
			public void end() {
			}
			
		});
	}

}
