package com.brilemex.child.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brilemex.child.sdk.Util;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Shows a text that the server sends as HTML (a task's details): its text and links, and the
 * pictures of its <img> tags, loaded from their URLs.
 */
public class ImageTextView extends HtmlTextView {

	private static final String TAG = "childedu.ImageTextView";

	public ImageTextView(Context context) {
		super(context);
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(String data) {
		setHtmlFromString(Util.nullAsNil(data), false);
	}
}
