/*
 * Defines the platform flashlight permission string as a reusable constant.
 */
package com.zennotra.kindergarten;

public final class Manifest {

    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
