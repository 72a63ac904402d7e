/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (that SDK is not served by
 * any registry): one location result. This build has no location service, so every result is a
 * failed fix: it names no city.
 */
package com.baidu.location;

public class BDLocation {

    private String mCity;

    public BDLocation() {
    }

    /** The city of the fix, or null when there is no fix. */
    public String getCity() {
        return mCity;
    }
}
