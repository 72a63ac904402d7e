package com.brilemex.child.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A question with two answers, shown as a dialog fragment: the listener hears which one was tapped.
 */
public class CustomDialogFragment extends DialogFragment {

	private static final String TAG = "childedu.CustomDialogFragment";

	public interface DialogClickListener {
		void PositiveOnClick();

		void NegativeOnClick();
	}

	private DialogClickListener mListener;

	public static CustomDialogFragment newInstance(String message, String positive, String negative,
			DialogClickListener listener) {
		CustomDialogFragment fragment = new CustomDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		fragment.setArguments(args);
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored after a recreation, the caller's listener is gone: the question is not shown
		// again, since no answer could reach the caller.
		if (mListener == null) {
			setShowsDialog(false);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("");
		builder.setMessage(getArguments().getString("message"));
		builder.setPositiveButton(getArguments().getString("positive"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
				if (mListener != null) {
					mListener.PositiveOnClick();
				}
			}
		});
		builder.setNegativeButton(getArguments().getString("negative"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
				if (mListener != null) {
					mListener.NegativeOnClick();
				}
			}
		});
		return builder.create();
	}
}
