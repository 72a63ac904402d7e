/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (that SDK is not
 * served by any registry): the settings of a LocationClient. The scan span (ms) is how often a
 * started client reports; the other settings are kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    private String mCoorType;
    private int mScanSpan;
    private boolean mIsNeedAddress;
    private boolean mNeedDeviceDirect;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        mNeedDeviceDirect = needDeviceDirect;
    }

    int getScanSpan() {
        return mScanSpan;
    }
}
