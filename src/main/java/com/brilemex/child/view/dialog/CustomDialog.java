/*
 * Builds a dialog from a fixed layout: a title, either a message or a caller-supplied view, and a
 * positive and a negative button. Builder only records the settings. create inflates the layout,
 * hides whatever was left unset and wires each button through setButton. A button given a listener
 * leaves closing the dialog to that listener, while a button without one dismisses the dialog.
 */
package com.brilemex.child.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennotra.kindergarten.R;

/**
 * The app's question dialog: a title, a message or a view of its own, and up to two buttons.
 * Built with CustomDialog.Builder; a button without a listener just closes the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Setters return the builder so calls can be chained. Nothing is built until create.
     */
    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mContentView;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * The resource-id overloads resolve their text through the builder's context at call time.
         */
        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        /** A view shown in place of the message. */
        public Builder setContentView(View view) {
            // Takes precedence over any message: create hides the message text when this is set.
            mContentView = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(mContext);
            // The no-title feature must be requested before setContentView, because Android
            // refuses it once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom);
            Window window = dialog.getWindow();
            if (window != null) {
                // A fully transparent background, so only the layout's own drawing shows instead
                // of the default window frame.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }

            TextView titleTv = (TextView) dialog.findViewById(R.id.custom_dialog_title_tv);
            // A null or empty title hides the title row. CustomDialogFragment relies on this by
            // passing "".
            if (mTitle == null || mTitle.length() == 0) {
                titleTv.setVisibility(View.GONE);
            } else {
                titleTv.setText(mTitle);
            }

            TextView messageTv = (TextView) dialog.findViewById(R.id.custom_dialog_message_tv);
            FrameLayout contentFl = (FrameLayout) dialog.findViewById(R.id.custom_dialog_content_fl);
            // The content view wins over the message. The view is added to this dialog, so create
            // can run only once per view, because adding a view that already has a parent throws.
            if (mContentView != null) {
                messageTv.setVisibility(View.GONE);
                contentFl.setVisibility(View.VISIBLE);
                contentFl.addView(mContentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (mMessage == null || mMessage.length() == 0) {
                messageTv.setVisibility(View.GONE);
            } else {
                messageTv.setText(mMessage);
            }

            setButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_positive_btn),
                    mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_negative_btn),
                    mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void setButton(final CustomDialog dialog, Button button, CharSequence text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides a button. An empty text still shows an empty button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a listener the dialog stays open unless the listener dismisses it, as
                    // the listeners in CustomDialogFragment do.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
