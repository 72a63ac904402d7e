package com.brilemex.child.activity;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultVCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * The phone-code part of a screen (找回密码, 手机号注册): checks the phone typed in, sends the SMS
 * code through API.phoneCode under the screen's mod, and counts the code button down for
 * COUNTDOWNTIME seconds once the code is sent. It logs under the screen's TAG; the screen calls
 * cancel() from its onDestroy.
 */
public class PhoneCodeHelper {

    private static final int COUNTDOWNTIME = 60;

    private final NewBaseActivity mActivity;
    private final String mTag;
    private final String mMod;
    private final EditText mPhoneEt;
    private final Button mSmsBtn;
    private CountDownTimer mCountDownTimer;

    public PhoneCodeHelper(NewBaseActivity activity, String tag, String mod, EditText phoneEt, Button smsBtn) {
        mActivity = activity;
        mTag = tag;
        mMod = mod;
        mPhoneEt = phoneEt;
        mSmsBtn = smsBtn;
    }

    /** The phone typed in, or null after a toast that says what is wrong with it. */
    public String getPhone() {
        String phone = mPhoneEt.getText().toString().trim();
        if (Util.isNullOrNil(phone)) {
            Utilities.showShortToast(mActivity, R.string.input_phone);
            return null;
        }
        if (!Utilities.checkMobileNum(phone)) {
            Utilities.showShortToast(mActivity, R.string.phone_format_error);
            return null;
        }
        return phone;
    }

    public void getSmsCode() {
        String phone = getPhone();
        if (phone == null) {
            return;
        }
        API.phoneCode(mMod, phone, "", new CallBack<ResultVCode>() {

            @Override
            public void prepare(String url, AjaxParams params) {
                mActivity.showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultVCode t) {
                Utilities.showShortToast(mActivity, R.string.sms_code_is_sending);
                countDown();
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(mActivity, e.getErrorMessage());
                Log.e(mTag, "getSmsCode error, retCode = %d, msg = %s", retCode, e.getErrorMessage());
            }

            @Override
            public void end() {
                mActivity.dismissLoadingProgress();
            }
        });
    }

    private void countDown() {
        mSmsBtn.setEnabled(false);
        mCountDownTimer = new CountDownTimer(COUNTDOWNTIME * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mSmsBtn.setText("(" + millisUntilFinished / 1000 + ")重新发送");
            }

            @Override
            public void onFinish() {
                mCountDownTimer = null;
                mSmsBtn.setEnabled(true);
                mSmsBtn.setText(R.string.get_sms_code);
            }
        };
        mCountDownTimer.start();
    }

    /** Stops a countdown that is running; the screen's onDestroy calls it. */
    public void cancel() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
