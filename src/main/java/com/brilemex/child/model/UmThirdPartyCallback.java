/*
 * Receives the third-party login outcome: registration is needed, or an account already exists.
 */
package com.brilemex.child.model;

/**
 * 第三方登录的结果：首次登录（需要注册）或已有帐号（进入首页）。
 */
public interface UmThirdPartyCallback {

    void firstLogin(ApiThirdParty apiThirdParty);

    void goHomePage();
}
