/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (that SDK is not served by
 * any registry): the fields of a WeChat payment request, as the server signed them.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
