/*
 * Returns a blurred, mutable copy of the given bitmap and leaves the input unchanged. The pixels
 * are read into an int array once. boxBlur then moves them back and forth between that array and a
 * scratch array: rows go from pix into tmp, and columns come back from tmp into pix. That pair
 * runs twice, so the finished pixels always end up in pix before they are written back to the
 * copy.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture for the player's background: a box blur of the given radius run twice over a
 * copy, across the rows and then the columns.
 */
public class FastBlur {

    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        // A bitmap whose config is null is copied as ARGB_8888. The copy is mutable so that
        // setPixels can write into it.
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Each pixel becomes the mean of the pixels within radius along a row (or a column).
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            // The first window covers positions -radius to radius, clamped into the line, so near
            // the start the first pixel is counted more than once. With radius 1 and a row a, b, c
            // the window is a, a, b and count is 3.
            for (int i = -radius; i <= radius; i++) {
                int k = Math.min(Math.max(i, 0), len - 1);
                int p = src[horizontal ? line * w + k : k * w + line];
                // Alpha is shifted with >>> so the top byte is read as 0..255 and not as a
                // negative value. The sums are longs, and each mean fits back into its own byte.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                // The mean is written before the window slides. The next window drops position
                // i-radius and adds i+radius+1, both clamped the same way as the first window, so
                // count stays 2*radius+1. With row a, b, c this gives (2a+b)/3, then (a+b+c)/3.
                dst[horizontal ? line * w + i : i * w + line] =
                        (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                int out = Math.min(Math.max(i - radius, 0), len - 1);
                int in = Math.min(i + radius + 1, len - 1);
                int po = src[horizontal ? line * w + out : out * w + line];
                int pi = src[horizontal ? line * w + in : in * w + line];
                a += (pi >>> 24) - (po >>> 24);
                r += ((pi >> 16) & 0xff) - ((po >> 16) & 0xff);
                g += ((pi >> 8) & 0xff) - ((po >> 8) & 0xff);
                b += (pi & 0xff) - (po & 0xff);
            }
        }
    }
}
