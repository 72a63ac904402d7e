/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView (its native GIF decoder
 * cannot load on a JVM, see GifDrawable). An ImageView that, as the library's does, shows a
 * drawable resource (from setImageResource or android:src) as a GifDrawable, here over the
 * resource's bitmap; a resource that is no bitmap is shown as ImageView shows it.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    private static final String TAG = "GifImageView";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android:src has been set by ImageView
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable && !(drawable instanceof GifDrawable)
                && ((BitmapDrawable) drawable).getBitmap() != null) {
            super.setImageDrawable(new GifDrawable(getResources(), ((BitmapDrawable) drawable).getBitmap()));
        }
    }

    @Override
    public void setImageResource(int resId) {
        Drawable drawable = null;
        try {
            drawable = getContext().getResources().getDrawable(resId, getContext().getTheme());
        } catch (Resources.NotFoundException e) {
            // not a drawable: ImageView reports it as it does
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            setImageDrawable(new GifDrawable(getResources(), ((BitmapDrawable) drawable).getBitmap()));
        } else {
            super.setImageResource(resId);
        }
    }
}
