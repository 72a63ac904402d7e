/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (that SDK is not
 * served by any registry): receives the location results of a LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
