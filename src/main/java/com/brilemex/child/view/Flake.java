package com.brilemex.child.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.util.HashMap;

public class Flake {
    Bitmap bitmap;
    int width, height;
    float xPos, yPos;
    float rotation;
    float spinSpeed;
    float fallSpeed;

    /**
     * Keyed by width alone and shared by every flake; entries are only ever added. Height follows
     * from width and the source ratio, so one width gives one size only while the same source
     * bitmap is passed in.
     */
    static HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

    static Flake createFlake(float xRange, Bitmap originalBitmap, Context context) {
        Flake flake = new Flake();
        DisplayMetrics displayMetrics = DvAppUtil.getDisplayMetrics(context);

        // Size the flake: 5-65 pixels wide on wide screens, 5-45 pixels otherwise
        if (displayMetrics.widthPixels >= 1080) {// 高分屏幕雪花大小设置
            flake.width = (int) (5 + (float)Math.random() * 60);
            float hwRatio = (float) originalBitmap.getHeight() / originalBitmap.getWidth();
            // For example, width 40 with a 100x50 source gives ratio 0.5 and height 5 + 20 = 25.
            flake.height = (int) (5 + flake.width * hwRatio);
        } else {
            flake.width = (int) (5 + (float)Math.random() * 40);
            float hwRatio = (float) originalBitmap.getHeight() / originalBitmap.getWidth();
            flake.height = (int) (5 + flake.width * hwRatio);
        }

        // Position the flake horizontally with the full width of the screen
        flake.xPos = (float)Math.random() * (xRange - flake.width);

        // Position the flake vertically to start off screen
        flake.yPos = 0 - (flake.height + (float)Math.random() * flake.height);

        // Fall speed of the flake
        flake.fallSpeed = 20 + (float)Math.random() * 300;

        // Initial rotation of flake
        flake.rotation = (float)Math.random() * 180 - 90;

        // Rotation speed
        flake.spinSpeed = (float)Math.random() * 90 - 45;


        // Retrieve a scaled flake bitmap from the cache (or create it if it doesn't exist yet)
        flake.bitmap = bitmapCache.get(flake.width);
        if (flake.bitmap == null) {
            flake.bitmap = Bitmap.createScaledBitmap(originalBitmap, flake.width, flake.height, true);
            bitmapCache.put(flake.width, flake.bitmap);
        }

        return flake;
    }
}
