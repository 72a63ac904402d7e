/*
 * Builds a dialog showing a download progress bar and a text label that callers update while a
 * download runs. Builder.create() makes the dialog with the Dialog style, inflates its layout and
 * fixes the root view at 220 by 80 dp. The seek bar and text view come from the inflated layout,
 * so the getters return null until create() has run.
 */
package com.brilemex.child.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

/**
 * 带进度条的loading框
 */
public class AITeacherDownloadLoadingDialog extends Dialog {

    public AITeacherDownloadLoadingDialog(@NonNull Context context) {
        super(context);
    }

    public AITeacherDownloadLoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        protected AITeacherDownloadLoadingDialog dialog;
        private Context mContext;
        private SeekBar mSeekBar;
        private TextView mTextView;
        private RelativeLayout rootRl;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Returns the same dialog on later calls without inflating again, because a non-null
         * rootRl marks the layout as built. A dialog placed in the protected field before the
         * first call still gets the layout inflated into it.
         */
        public AITeacherDownloadLoadingDialog create() {
            if (dialog == null) {
                dialog = new AITeacherDownloadLoadingDialog(mContext, R.style.Dialog);
            } else if (rootRl != null) {
                return dialog;
            }

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_ai_teacher_download, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mSeekBar = (SeekBar) layout.findViewById(R.id.press_seekBar);
            mTextView = (TextView) layout.findViewById(R.id.index_tv);
            rootRl = (RelativeLayout) layout.findViewById(R.id.root_ll);
            // The cast requires root_ll's layout params to be FrameLayout.LayoutParams; any other
            // type throws ClassCastException here.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootRl.getLayoutParams();
            layoutParams.height = Util.dp2px(mContext, 80);
            layoutParams.width = Util.dp2px(mContext, 220);
            rootRl.setLayoutParams(layoutParams);
            return dialog;
        }

        /**
         * Both getters return whatever create() found, which is null before the first create()
         * call.
         */
        public TextView getIndexTextView() {
            return mTextView == null ? null : mTextView;
        }
        public SeekBar getPressSeekBar() {
            return mSeekBar == null ? null : mSeekBar;
        }
    }
}
