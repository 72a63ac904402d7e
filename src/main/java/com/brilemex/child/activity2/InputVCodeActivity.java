/*
 * Shows the target phone from the "phone" extra and takes the code typed by the user. On confirm
 * it sends the code through API.submitVCode, with the bind-phone or register mod chosen by the
 * "is_need_bind_phone" extra. On success it sets RESULT_OK and finishes. On failure it shows the
 * server's message and keeps the screen open for another try.
 */
package com.brilemex.child.activity2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

/**
 * The verification code that the server asks for before it sends an SMS code to the phone
 * ("phone"). The code goes up with submitVCode; once the server has sent the SMS code the screen
 * closes with RESULT_OK, on which its caller starts the countdown.
 */
public class InputVCodeActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.InputVCodeActivity";

    /** the request's mod when the code is for binding a phone, and otherwise */
    private static final String MOD_BIND_PHONE = "bindphone";
    private static final String MOD_REGISTER = "reg";

    /**
     * Set in onCreate and used for the toasts raised from inside the request callbacks.
     */
    private Context mContext;
    private String mPhone;
    private boolean mIsNeedBindPhone;
    private EditText mVCodeEt;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_input_vcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.school_input_vcode_title);
        // A missing extra becomes an empty string rather than null, so both the label and the
        // request get a non-null phone.
        mPhone = Util.nullAsNil(getIntent().getStringExtra("phone"));
        // When the extra is absent the default false selects MOD_REGISTER.
        mIsNeedBindPhone = getIntent().getBooleanExtra("is_need_bind_phone", false);

        ((TextView) findViewById(R.id.input_vcode_phone_tv)).setText(mPhone);
        mVCodeEt = (EditText) findViewById(R.id.input_vcode_et);
        findViewById(R.id.input_vcode_confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is registered only on the confirm button, but the id is checked anyway
        // before any request is sent.
        if (v.getId() != R.id.input_vcode_confirm_btn) {
            return;
        }
        String code = mVCodeEt.getText().toString().trim();
        // The input is trimmed first, so whitespace alone is rejected with the hint text as a
        // toast and no request is made.
        if (Util.isNullOrNil(code)) {
            Utilities.showShortToast(mContext, R.string.school_input_vcode_hint);
            return;
        }
        API.submitVCode(mIsNeedBindPhone ? MOD_BIND_PHONE : MOD_REGISTER, mPhone, "vcode", code,
                new CallBack<ResultBase>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase t) {
                        Log.i(TAG, "submitVCode success");
                        // RESULT_OK is set only here; leaving by back press gives the activity's
                        // default RESULT_CANCELED, so the caller can tell the two apart.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e(TAG, "submitVCode failure %s", e.getErrorMessage());
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
    }
}
