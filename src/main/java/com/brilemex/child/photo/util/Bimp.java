/*
 * A static list of selected bitmaps that any screen can read or clear.
 */
package com.brilemex.child.photo.util;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 选图时暂存已选的图片，发帖完成或退出账号时清空。
 */
public class Bimp {

    public static ArrayList<Bitmap> tempSelectBitmap = new ArrayList<Bitmap>();
}
