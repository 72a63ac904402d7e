package com.brilemex.child.widget;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brilemex.child.sdk.Util;

/**
 * Shows a text that the server sends as HTML (a task's details): its paragraphs, emphasis and links.
 */
public class ImageTextView extends TextView {

	private static final String TAG = "childedu.ImageTextView";

	public ImageTextView(Context context) {
		super(context);
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(String data) {
		setText(Html.fromHtml(Util.nullAsNil(data)));
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
