/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (that SDK is not served
 * by any registry): WeChat's answer to a request, 0 (ERR_OK) when it was done.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
