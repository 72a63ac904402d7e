package com.brilemex.child.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.R;
import com.zennotra.kindergarten.ui.LoadingDialog;

/**
 * The base of the screens that set their own layout: the context, the loading dialog, the back
 * action goBack(View), and initView(Bundle), which onCreate calls for a screen that builds its
 * views there.
 */
public class BaseActivity extends FragmentActivity {

    private static final String TAG = "childedu.BaseActivity";

    protected Context mContext;
    /** Set by a screen that turned itself to landscape. */
    protected boolean mIsLandscape = false;
    /** Set by the full-screen media player. */
    protected boolean mIsMediaPlayerPage = false;

    private LoadingDialog mLoadingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView(savedInstanceState);
    }

    /** Builds the screen's views; called from onCreate. */
    protected void initView(Bundle savedInstanceState) {
    }

    /** The name of the screen in the logs. */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume %s", getPageName());
    }

    /** The back button of the header: closes the screen. */
    public void goBack(View view) {
        finish();
    }

    /** A loading dialog that the user cannot close. */
    public void showLoadingProgress() {
        showLoadingDialog(getString(R.string.shared_loading_msg), false, null);
    }

    /** A loading dialog that the back key closes. */
    public void showCancelableLoadingProgress() {
        showLoadingDialog(getString(R.string.shared_loading_msg), true, null);
    }

    public void showCanCancelLoadingProgress(DialogInterface.OnCancelListener listener) {
        showLoadingDialog(getString(R.string.shared_loading_msg), true, listener);
    }

    /**
     * Shows the loading dialog with the message; one already showing is replaced.
     */
    public void showLoadingDialog(final String message, final boolean cancelable,
                                  final DialogInterface.OnCancelListener listener) {
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
                    mLoadingDlg.dismiss();
                }
                mLoadingDlg = new LoadingDialog(BaseActivity.this);
                mLoadingDlg.setCanceledOnTouchOutside(false);
                mLoadingDlg.setMessage(message);
                mLoadingDlg.setCancelable(cancelable);
                mLoadingDlg.setOnCancelListener(listener);
                mLoadingDlg.show();
            }
        });
    }

    /** A loading dialog with the message that the back key closes. */
    public void showLoadingDialog(String message) {
        showLoadingDialog(message, true, null);
    }

    /** Cancels this screen's requests that are still running (the loading dialog was closed). */
    public void cancelRequests() {
        AsyncHttpClientUsage.cancelRequests(this, true);
    }

    public void dismissLoadingDialog() {
        dismissLoadingProgress();
    }

    public void dismissLoadingProgress() {
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (mLoadingDlg != null) {
                    if (mLoadingDlg.isShowing()) {
                        try {
                            mLoadingDlg.dismiss();
                        } catch (Exception e) {
                            Log.e(TAG, "dismissLoadingProgress: %s", e.getMessage());
                        }
                    }
                    mLoadingDlg = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.dismiss();
        }
        mLoadingDlg = null;
        super.onDestroy();
    }

    private void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            runOnUiThread(r);
        }
    }
}
