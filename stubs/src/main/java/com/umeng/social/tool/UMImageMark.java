/*
 * Stand-in for the umeng share SDK's com.umeng.social.tool.UMImageMark (umeng is not served by
 * any registry): a watermark for shared images, its picture and where it sits (a Gravity).
 */
package com.umeng.social.tool;

import android.graphics.Bitmap;

public class UMImageMark {

    private static final String TAG = "UMImageMark";

    private int mGravity;
    private Bitmap mMarkBitmap;

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setMarkBitmap(Bitmap markBitmap) {
        mMarkBitmap = markBitmap;
    }
}
