/*
 * Makes a signed-in user supply a code and a real name before continuing. Utype 3 sees the agent
 * code field, and every other utype sees the invite code field. Submitting checks the inputs,
 * sends both codes, the kindergarten name and the real name to the server, sets global refresh
 * flags on success and closes after one second. Leaving by back or by the header button asks for
 * confirmation first; confirming wipes the cache, preferences, current uid and image caches, then
 * finishes. The quit button does the same wipe and opens the sign-in screen in a fresh task.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.GlobalMemConfig;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.umeng.socialize.utils.Log;

import net.tsz.afinal.http.AjaxParams;

/**
 * Complete information for agent and garden code.
 *
 */
public class CompleteGardenAndAgentCodeInfoActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.CompleteGardenAndAgentInfoActivity";

    /**
     * Holds this activity for use in toasts, dialogs and the API callback.
     */
    private Context mContext;

    /**
     * Read once in initView; it picks which code field is shown and checked, and is sent with the
     * request.
     */
    private int mUType;

    private LinearLayout mAgentCodeLL;
    private EditText mAgentCodeEt;

    private LinearLayout mInviteCodeLL;
    private EditText mInviteCodeEt;

    private LinearLayout mKindergartenNameLL;
    private EditText mKindergartenNameEt;

    private EditText mRealNameEt;

    /**
     * Filled by getComponentValues just before each submit check, always with trimmed text.
     */
    private String mAgentCode;
    private String mInviteCode;
    private String mRealName;
    private String mKindergartenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.complete_info);

        initView();
        addListener();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_complete_garden_and_code_info;
    }

    /**
     * initialization view.
     */
    private void initView() {
        mContext = this;
        mUType = Utilities.getUtypeInSchool(mContext);

        mAgentCodeLL = (LinearLayout) findViewById(R.id.agent_code_ll);
        mAgentCodeEt = (EditText) findViewById(R.id.agent_code_et);

        mInviteCodeLL = (LinearLayout) findViewById(R.id.invite_code_ll);
        mInviteCodeEt = (EditText) findViewById(R.id.invite_code_et);

        mKindergartenNameLL = (LinearLayout) findViewById(R.id.kindergarten_name_ll);
        mKindergartenNameEt = (EditText) findViewById(R.id.kindergarten_name_et);

        mRealNameEt = (EditText) findViewById(R.id.real_name_et);

        // The kindergarten name row is hidden in both branches, so the name sent on submit comes
        // from a field the user cannot see.
        if (mUType == 3) {
            mAgentCodeLL.setVisibility(View.VISIBLE);
            mKindergartenNameLL.setVisibility(View.GONE);
            mInviteCodeLL.setVisibility(View.GONE);
        } else {
            mAgentCodeLL.setVisibility(View.GONE);
            mKindergartenNameLL.setVisibility(View.GONE); // switch to invite code
            mInviteCodeLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * add a listener for widget.
     */
    private void addListener() {
        findViewById(R.id.complete_garden_code_btn).setOnClickListener(this);
        findViewById(R.id.quit_and_login_btn).setOnClickListener(this);

        // The header back button goes through the same confirmation as the hardware back key.
        setHeaderLeftButton(0, R.drawable.ic_array_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only the dialog's confirm button or the two
        // action buttons do.
        showDialog();
    }

    private void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage("您尚未补充相关信息。确定要返回？");
        builder.setTitle("");
        builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Clear cache.
                ApplicationHolder.getInstance().getACache().clear();
                Utilities.cleanSharedPreferences(mContext);
                Utilities.saveStringToAccountSharedPreferences(mContext, "preferences_current_uid", null);
                Utilities.imageLoader.clearDiskCache();
                Utilities.imageLoader.clearMemoryCache();

                // Marks the user's info as not complete in the shared global config.
                GlobalMemConfig.mIsInfoFull = false;

                finish();
            }
        });

        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        CustomDialog dialog = builder.create();
        // The dialog cannot be dismissed by tapping outside it, so the user must pick one of the
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Gets the values from widget.
     */
    private void getComponentValues() {
        mAgentCode = mAgentCodeEt.getText().toString().trim();
        mInviteCode = mInviteCodeEt.getText().toString().trim();
        mRealName = mRealNameEt.getText().toString().trim();
        mKindergartenName = mKindergartenNameEt.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.complete_garden_code_btn) {
            getComponentValues();

            // Checks run in order and the first failure wins; a missing agent code and a missing
            // invite code both show input_invite_code. For example, utype 3 with an agent code but
            // an empty real name gets input_real_name.
            if ((mUType == 3) && Util.isNullOrNil(mAgentCode)) {
                Utilities.showShortToast(mContext, R.string.input_invite_code);
            } else if ((mUType != 3) && Util.isNullOrNil(mInviteCode)) {
                Utilities.showShortToast(mContext, R.string.input_invite_code);
            } else if (Util.isNullOrNil(mRealName)) {
                Utilities.showShortToast(mContext, R.string.input_real_name);
            } else {
                // Both codes are sent whatever the utype; the field not shown keeps whatever text
                // it holds.
                API.completeGardenAndAgentCode(mUType, mAgentCode, mInviteCode, mKindergartenName, mRealName,
                        new CallBack<ResultBase>() {

                            @Override
                            public void prepare(String api, AjaxParams params) {
                                showLoadingProgress();
                            }

                            @Override
                            public void success(ResultBase t) {
                                Log.v(TAG, "completeGardenAndAgentCode success");
                                Utilities.showShortToast(mContext, R.string.operation_succeed);

                                // These flags are left in the shared global config for other
                                // screens to act on after this one closes.
                                GlobalMemConfig.isNeedCheckSellerUserId = true; // Need check sellerId.
                                GlobalMemConfig.mIsNeedRefresh = true;

                                // The activity finishes 1000 ms after the success toast is shown,
                                // on the main thread.
                                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            }

                            @Override
                            public void failure(int errorNo, AppException e) {
                                Log.e(TAG, "completeGardenAndAgentCode failure, errorcode = " + e.getCode()
                                        + " ; errormsg = " + e.getErrorMessage());
                                Utilities.showShortToast(mContext, e.getErrorMessage());
                            }

                            @Override
                            public void end() {
                                // Called after both success and failure, so the progress indicator
                                // never stays up.
                                dismissLoadingProgress();
                            }
                        });
            }
        } else if (view.getId() == R.id.quit_and_login_btn) {
            // Clear cache.
            ApplicationHolder.getInstance().getACache().clear();
            // Unlike the dialog's confirm path, this path leaves GlobalMemConfig.mIsInfoFull
            // unchanged.
            Utilities.cleanSharedPreferences(mContext);
            Utilities.saveStringToAccountSharedPreferences(mContext, "preferences_current_uid", null);
            Utilities.imageLoader.clearDiskCache();
            Utilities.imageLoader.clearMemoryCache();

            Intent intent = new Intent();
            // NEW_TASK together with CLEAR_TASK clears the existing back stack, so the sign-in
            // screen becomes the only activity in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, intent);
            finish();
        }
    }
}
