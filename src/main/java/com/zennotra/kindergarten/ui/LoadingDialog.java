/*
 * A title-less dialog with a transparent window over the dialog_loading layout, whose message view
 * setMessage updates.
 */
package com.zennotra.kindergarten.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.zennotra.kindergarten.R;

/**
 * A small dialog with a spinning progress and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private TextView mMessageTv;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView; the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        mMessageTv = (TextView) findViewById(R.id.loading_dialog_msg_tv);
    }

    public void setMessage(CharSequence message) {
        // A null message keeps the text already shown.
        if (message != null) {
            mMessageTv.setText(message);
        }
    }
}
