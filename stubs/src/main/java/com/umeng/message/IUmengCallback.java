/*
 * Stand-in for the umeng push SDK's com.umeng.message.IUmengCallback (umeng is not served by any
 * registry): the answer to PushAgent.enable() and disable().
 */
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
