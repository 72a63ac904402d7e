/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView (its native GIF decoder
 * cannot load on a JVM, see GifDrawable). An ImageView that, as the library's does, shows a
 * drawable resource (from setImageResource or android:src) as a GifDrawable, here over the
 * resource's first frame; a resource that is no image is shown as ImageView shows it.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    private static final String TAG = "GifImageView";

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android:src has been set by ImageView; its image is shown again as a GifDrawable
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID, "src", 0);
        if (src != 0) {
            setImageResource(src);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // the platform decodes a GIF of several frames as no BitmapDrawable (an animated drawable),
        // so the first frame is decoded here, as the library's decoder would
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
        } catch (Resources.NotFoundException e) {
            // not a drawable: ImageView reports it as it does
        }
        if (bitmap != null) {
            setImageDrawable(new GifDrawable(getResources(), bitmap));
        } else {
            super.setImageResource(resId);
        }
    }
}
