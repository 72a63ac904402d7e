package com.brilemex.child.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.ui.LoadingDialog;

/**
 * The base of the app's fragments: the view comes from getLayoutID(), and init() builds it once
 * the fragment's activity is created. The activity and the root view are held under each of the
 * names that the fragments read them by (mActivity, activity; mRootView, rootView,
 * mFragmentView). Also a loading dialog.
 */
public abstract class BaseFragment extends Fragment {

    private static final String TAG = "childedu.BaseFragment";

    /** The activity that holds this fragment. */
    protected FragmentActivity mActivity;
    protected FragmentActivity activity;

    /** The fragment's root view, inflated from getLayoutID(). */
    protected View mRootView;
    protected View rootView;
    protected View mFragmentView;

    private LoadingDialog mLoadingDlg;

    /** The layout of the fragment's view. */
    public abstract int getLayoutID();

    /** Finds and fills the views; runs once the activity has been created. */
    public abstract void init();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActivityFields(getActivity());
        View view = inflater.inflate(getLayoutID(), container, false);
        mRootView = view;
        rootView = view;
        mFragmentView = view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActivityFields(getActivity());
        init();
    }

    private void setActivityFields(FragmentActivity a) {
        mActivity = a;
        activity = a;
    }

    /** The name of the fragment in the logs. */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume %s", getPageName());
    }

    /**
     * Shows the loading dialog with the message (the default text when it is empty); one that
     * is showing already stays.
     */
    public void showLoadingDialog(String message) {
        FragmentActivity a = getActivity();
        if (a == null || a.isFinishing()) {
            return;
        }
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            return;
        }
        mLoadingDlg = new LoadingDialog(a);
        mLoadingDlg.setCanceledOnTouchOutside(false);
        if (message != null && message.length() > 0) {
            mLoadingDlg.setMessage(message);
        }
        mLoadingDlg.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDlg != null) {
            if (mLoadingDlg.isShowing()) {
                try {
                    mLoadingDlg.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "dismissLoadingDialog: %s", e.getMessage());
                }
            }
            mLoadingDlg = null;
        }
    }

    /** Cancels the requests that this fragment's activity has running through AsyncHttpClientUsage. */
    public void cancelRequest() {
        if (getActivity() != null) {
            AsyncHttpClientUsage.cancelRequests(getActivity(), true);
        }
    }

    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        super.onDestroyView();
    }
}
