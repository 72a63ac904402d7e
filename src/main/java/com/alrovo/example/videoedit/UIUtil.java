/*
 * Converts dp to pixels and reads the screen width in pixels.
 */
package com.alrovo.example.videoedit;

import android.content.Context;

/**
 * Sizes on the screen.
 */
public class UIUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
