/*
 * User details obtained from a third-party platform's authorization, passed on to registration at
 * first login.
 */
package com.brilemex.child.model;

/**
 * 第三方平台授权后得到的用户信息，首次第三方登录时交给注册界面。
 */
public class ApiThirdParty {

    public String typeName; // 平台名称，如 "weixin"
    public String appKey;
    public String accessToken;
    public String openid;
    public String nickname;
    public String headimgurl;
}
