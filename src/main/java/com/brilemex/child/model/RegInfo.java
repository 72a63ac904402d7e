package com.brilemex.child.model;

/**
 * 登录用户的信息：由 Utilities 从保存的帐号信息（"inf" 中的 uid、token、username、nickname、avatar、
 * gender）读出，各处直接读取这些字段。
 */
public class RegInfo {

    public String uid;
    public String token;
    public String username;
    public String nickname;
    public String avatarUrl;
    public String gender;
}
