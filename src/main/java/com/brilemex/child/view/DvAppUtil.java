package com.brilemex.child.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size and density.
 */
public class DvAppUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
