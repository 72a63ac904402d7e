/*
 * Stand-in for the umeng push SDK's com.umeng.message.IUmengRegisterCallback (umeng is not served
 * by any registry): the answer to PushAgent.register(), a device token or the reason of failure.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
