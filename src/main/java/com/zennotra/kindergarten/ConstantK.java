/*
 * String keys used to pass an output picture path and an aid value.
 */
package com.zennotra.kindergarten;

/**
 * Kindergarten constant.
 */
public class ConstantK {

    public static final String KEY_BABY_SHOW_PicPath = "outputPicPath";
    public static final String KEY_BABY_SHOW_aid = "aid";
}
