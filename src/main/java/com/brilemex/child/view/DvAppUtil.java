/*
 * Returns the DisplayMetrics held by the given context's resources, without caching them.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，雪花大小按它计算。
 */
public class DvAppUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
