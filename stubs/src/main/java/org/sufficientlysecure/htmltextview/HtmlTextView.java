/*
 * Stand-in for html-textview's org.sufficientlysecure.htmltextview.HtmlTextView (not served by
 * any registry). A TextView that shows HTML (android.text.Html) with clickable links. Images of
 * <img> tags come from drawable resources named by src when useLocalDrawables is set, otherwise
 * they are downloaded from their URLs and shown when they arrive.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlTextView extends TextView {

    private static final String TAG = "HtmlTextView";

    private String mHtml;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows html; a null text shows nothing. */
    public void setHtmlFromString(String html, boolean useLocalDrawables) {
        mHtml = html;
        if (html == null) {
            setText("");
            return;
        }
        Html.ImageGetter imageGetter = useLocalDrawables ? new LocalImageGetter() : new UrlImageGetter(html);
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** An image named by src among the app's drawables. */
    private class LocalImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            Context context = getContext();
            int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
            if (id == 0) {
                return null;
            }
            Drawable drawable = context.getResources().getDrawable(id, context.getTheme());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    }

    /** An image downloaded from src; it takes its size and shows once it has arrived. */
    private class UrlImageGetter implements Html.ImageGetter {
        private final String mForHtml;

        UrlImageGetter(String forHtml) {
            mForHtml = forHtml;
        }

        @Override
        public Drawable getDrawable(final String source) {
            final UrlDrawable holder = new UrlDrawable();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = download(source);
                    if (bitmap == null) {
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mHtml != mForHtml) {
                                return;  // another text is shown by now
                            }
                            holder.mDrawable = new BitmapDrawable(getResources(), bitmap);
                            holder.mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            holder.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            // laying the text out again makes room for the image
                            setText(getText());
                        }
                    });
                }
            }, TAG).start();
            return holder;
        }
    }

    private static Bitmap download(String source) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "image not loaded: " + source + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Stands in the text for an image until it has been downloaded. */
    private static class UrlDrawable extends BitmapDrawable {
        private Drawable mDrawable;

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }
}
