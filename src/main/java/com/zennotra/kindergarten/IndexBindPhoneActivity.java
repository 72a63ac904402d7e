/*
 * Lets a user bind a phone number and then go on to change their password. Typing in the phone
 * field sets the SMS button's state, getSmsCode asks the server for a code (sometimes through
 * InputVCodeActivity first), and bindPhone submits the phone and code, then opens
 * IndexModifyPwdActivity. The button's look comes from setSmsBtnStatus, which shares the
 * mCountDownTimer field with countDown. While that timer exists, every state change is ignored, so
 * typing cannot re-enable the button during a countdown. The timer clears itself when it finishes
 * and is cancelled in onDestroy. Cancel stores the current time in the app cache and closes the
 * screen.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity2.InputVCodeActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultVCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.io.Serializable;

import net.tsz.afinal.http.AjaxParams;

public class IndexBindPhoneActivity extends NewBaseActivity implements View.OnClickListener{
	private static final String TAG = "childedu.IndexBindPhoneActivity";
	
	/**
	 * Length of the resend countdown in seconds; countDown multiplies it by 1000, so 60 gives a
	 * 60000 ms timer that ticks every 1000 ms.
	 */
	private static final int COUNTDOWNTIME = 60;
	/**
	 * Exact trimmed length the phone field must reach before the SMS button becomes clickable;
	 * checkMobileNum still checks the format when a request is made.
	 */
	private static final int PHONE_DIGIT = 11;
	/**
	 * Button states passed to setSmsBtnStatus, with the values 1, 2 and 3; the switch only needs
	 * them to differ.
	 */
	private static final int SMSBTN_STATUS_UNCLICKABLE = 1;
	private static final int SMSBTN_STATUS_CLICKABLE = SMSBTN_STATUS_UNCLICKABLE + 1;
	private static final int SMSBTN_STATUS_COUNTDOWN = SMSBTN_STATUS_UNCLICKABLE + 2;
	
	private Context mContext;
	private Button mSmsBtn;
	private EditText mPhoneEt;
	private EditText mVertificationEt;
	/**
	 * Non-null only while a countdown runs; setSmsBtnStatus treats it as a lock, and onFinish
	 * resets it to null.
	 */
	private CountDownTimer mCountDownTimer;
	//user input
	private String mPhone;
	//user input
	private String mVertificationCode;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_index_bind_phone;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept so the anonymous callbacks and the watcher can use the activity as their Context.
		mContext = this;
		setHeaderAreaGone();
		findViewById(R.id.base_ancestor_rl).setBackgroundColor(getResources().getColor(R.color.black_translucent));
		mSmsBtn = (Button) findViewById(R.id.index_bind_phone_vertification_code_btn);
		mPhoneEt = (EditText) findViewById(R.id.index_bind_phone_phone_et);
		mVertificationEt = (EditText) findViewById(R.id.index_bind_phone_sms_code_et);
		
		addListener();
	}
	
	private void addListener(){
		findViewById(R.id.index_bind_phone_cancel_btn).setOnClickListener(this);
		findViewById(R.id.index_bind_phone_bind_btn).setOnClickListener(this);
		findViewById(R.id.index_bind_phone_vertification_code_btn).setOnClickListener(this);
		mPhoneEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The view is enabled on every edit, then setSmsBtnStatus sets clickability;
				// during a countdown that call does nothing, so the button stays unclickable until
				// the timer ends.
				mSmsBtn.setEnabled(true);
				// Only the trimmed length is tested here, so any 11 characters make the button
				// clickable; getSmsCode rejects bad formats later.
				if(s.toString().trim().length() == PHONE_DIGIT){
					setSmsBtnStatus(SMSBTN_STATUS_CLICKABLE);
				}else{
					setSmsBtnStatus(SMSBTN_STATUS_UNCLICKABLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
		case R.id.index_bind_phone_vertification_code_btn:
			getSmsCode();
			break;
		case R.id.index_bind_phone_bind_btn:
			bindPhone();
			break;
		case R.id.index_bind_phone_cancel_btn:
			// Records the moment of dismissal in the app cache under this key before closing.
			ApplicationHolder.getInstance().getACache().put("show_bind_phone_and_modify_pwd_time", Long.valueOf(System.currentTimeMillis()));
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Checks run in order: empty phone, empty code, then phone format. The first failure shows its
	 * toast and stops before any request is sent.
	 */
	private void bindPhone(){
		mPhone = mPhoneEt.getText().toString().trim();
		mVertificationCode = mVertificationEt.getText().toString().trim();
		if (Util.isNullOrNil(mPhone)) {
			Utilities.showShortToast(mContext, R.string.input_phone);
		    return;
		}
		if ( Util.isNullOrNil(mVertificationCode)) {
			Utilities.showShortToast(mContext, R.string.input_sms_code);
		    return;
		}
		if (!Utilities.checkMobileNum(mPhone)) {
			Utilities.showShortToast(mContext, R.string.phone_format_error);
		    return;
		}
		// On success the verified code goes to IndexModifyPwdActivity as "captcha" and this screen
		// finishes. On failure the server's message is shown and the user stays here. end() hides
		// the progress shown in prepare().
		API.bindPhone(Utilities.getUtypeInSchool(mContext), mPhone, mVertificationCode, new CallBack<ResultBase>() {

			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultBase t) {
				Log.v(TAG, "bindPhone success");
				Utilities.showShortToast(mContext, R.string.operation_succeed);
				Intent i = new Intent(mContext, IndexModifyPwdActivity.class);
				i.putExtra("captcha", mVertificationCode);
				mContext.startActivity(i);
				finish();
			}

			@Override
			public void failure(int retCode, AppException e) {
			    Utilities.showShortToast(mContext, e.getErrorMessage());
        		Log.e(TAG, "bindPhone error, errorCode = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
			}
			
			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}

	private void setSmsBtnStatus(int type) {
		// Every change is ignored while a countdown runs, so the button cannot be re-enabled and a
		// second timer cannot start; onFinish clears the field before it asks for CLICKABLE.
		if (null == mCountDownTimer) {
			switch (type) {
			case SMSBTN_STATUS_UNCLICKABLE:
				mSmsBtn.setClickable(false);
				mSmsBtn.setBackgroundResource(R.drawable.btn_sms_unclick);
				mSmsBtn.setTextColor(getResources().getColor(R.color.home_tabbar_color));
				mSmsBtn.setText(R.string.get_sms_code);
				break;
			case SMSBTN_STATUS_CLICKABLE:
				mSmsBtn.setClickable(true);
				mSmsBtn.setBackgroundResource(R.drawable.selector_btn_sms);
				mSmsBtn.setTextColor(0xFFFFFFFF);
				mSmsBtn.setText(R.string.get_sms_code);
				break;
			case SMSBTN_STATUS_COUNTDOWN:
				mSmsBtn.setClickable(false);
				mSmsBtn.setBackgroundResource(R.drawable.btn_sms_pressed);
				mSmsBtn.setTextColor(0xFFFFFFFF);
				mSmsBtn.setText("("+ COUNTDOWNTIME + "s)重新发送");
				// countDown stores a new running timer in the field, so later calls return early
				// until it finishes.
				countDown();
				break;
			default:
				break;
			}
		}
	}

	private void countDown() {
		mCountDownTimer = new CountDownTimer(COUNTDOWNTIME * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division gives whole seconds left, e.g. 59400 ms shows 59; the label set
				// before start shows the full 60.
				mSmsBtn.setText("("+millisUntilFinished / 1000 + ")重新发送");
			}

			@Override
			public void onFinish() {
				// Must be cleared first, or setSmsBtnStatus would ignore the CLICKABLE request
				// below and the button would stay locked.
				mCountDownTimer = null;
				setSmsBtnStatus(SMSBTN_STATUS_CLICKABLE);
			}

		};
		mCountDownTimer.start();
	}
	
	private void getSmsCode(){
		mPhone = mPhoneEt.getText().toString().trim();
		if(Util.isNullOrNil(mPhone)){
			Utilities.showShortToast(mContext, R.string.input_phone);
		    return;
		}
		if(!Utilities.checkMobileNum(mPhone)){
			Utilities.showShortToast(mContext, R.string.phone_format_error);
			return;
		}
		API.getSmsCode(Utilities.getUtypeInSchool(mContext), mPhone, new CallBack<ResultVCode>() {

			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultVCode t) {
				// A null result or a null data list is only logged: no toast and no countdown, so
				// the button stays clickable.
				if(t != null && t.getData() != null){
					Log.v(TAG, "getSmsCode success");
					// When the first entry's error code equals ERROR_CODE_CERTAIN, the user goes
					// to InputVCodeActivity with that entry, the phone and a bind flag, and the
					// countdown waits for its result. An empty list or any other code starts the
					// countdown at once.
					if(t.getData().size() != 0 && t.getData().get(0).getError_code()==ResultVCode.VCode.ERROR_CODE_CERTAIN){
						Intent intent = new Intent(mContext, InputVCodeActivity.class);
						intent.putExtra("item", (Serializable) t.getData().get(0));
						intent.putExtra("phone", mPhone);
						intent.putExtra("is_need_bind_phone", true);
						startActivityForResult(intent, 0);
					}else{
						Utilities.showShortToast(mContext, R.string.sms_code_is_sending);
						setSmsBtnStatus(SMSBTN_STATUS_COUNTDOWN);
					}
				}else{
					Log.v(TAG, "getSmsCode success, but data null");
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Utilities.showShortToast(mContext, e.getErrorMessage());
        		Log.e(TAG, "getSmsCode error, errorCode = " + e.getCode() + "; errormsg = " + e.getErrorMessage() + "; retCode = " + retCode);
			}
			
			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child that returns RESULT_OK starts the
		// countdown; if a timer is already running, setSmsBtnStatus ignores the call.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Utilities.showShortToast(mContext, R.string.sms_code_is_sending);
			setSmsBtnStatus(SMSBTN_STATUS_COUNTDOWN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		super.onDestroy();
	}

}
