/*
 * Lets the user send the error log. Opening the screen sets LogUtil.IS_INIT_RECORDER_TO_ERRORLOG,
 * and the button calls sendErrorLog, which shows progress and uploads through
 * API.sumbitErrorLogFile with the user's type in the school. Success shows a toast and finishes;
 * failure logs the error, shows its message and leaves the screen open.
 */
package com.brilemex.child.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.util.LogUtil;
import com.zennotra.kindergarten.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * 意见反馈: sends the app's error log (zipped by LogUtil) to the school's server, and from here on
 * the app writes its log lines into that file, until sign-out stops it.
 */
public class FeedbackActivity extends NewBaseActivity {

	private static final String TAG = "childedu.FeedbackActivity";

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.feedback_title);
		// Set as soon as the screen opens, before anything is sent, and this class never resets
		// it.
		LogUtil.IS_INIT_RECORDER_TO_ERRORLOG = true;
		findViewById(R.id.feedback_send_crash_file_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendErrorLog();
			}
		});
	}

	private void sendErrorLog() {
		showLoadingProgress();
		API.sumbitErrorLogFile(Utilities.getUtypeInSchool(this), new CallBack<ResultBase>() {
			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultBase t) {
				// The screen closes only on success, so after a failure the button can be pressed
				// again.
				Utilities.showShortToast(FeedbackActivity.this, getString(R.string.feedback_sent));
				finish();
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "sumbitErrorLogFile failure %s", e.getErrorMessage());
				Utilities.showShortToast(FeedbackActivity.this, e.getErrorMessage());
			}

			@Override
			public void end() {
				// The progress is dismissed only here, not in success or failure.
				dismissLoadingProgress();
			}
		});
	}
}
