/*
 * Stand-in for the umeng push SDK's com.umeng.message.UTrack (umeng is not served by any
 * registry): holds the callback type that answers alias requests.
 */
package com.umeng.message;

public class UTrack {

    private static final String TAG = "UTrack";

    /** The answer to an alias request: whether it was done, and why not. */
    public interface ICallBack {
        void onMessage(boolean result, String errMsg);
    }
}
