/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable. The served library
 * decodes GIFs in native code that ships only for Android devices and cannot load on a JVM
 * (Robolectric), so this one shows the image's first frame as a BitmapDrawable. start() and
 * stop() switch the animation state; a still frame looks the same either way.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {

    private static final String TAG = "GifDrawable";

    private boolean mRunning = true;

    /** The image in the file at filePath; throws when the file is missing or holds no image. */
    public GifDrawable(String filePath) throws IOException {
        this(null, decodeFile(filePath));
    }

    GifDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    private static Bitmap decodeFile(String filePath) throws IOException {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("not an image: " + filePath);
        }
        return bitmap;
    }

    @Override
    public void start() {
        mRunning = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }
}
