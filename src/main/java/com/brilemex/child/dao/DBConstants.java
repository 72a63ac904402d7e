/*
 * Selects which database MyDatabaseDao opens: the shared one or the current account's own.
 */
package com.brilemex.child.dao;

/**
 * 本地数据库：DB_USER_COMMON 是所有账号共用的库，DB_USER_SEPERATE 是每个账号一个的库
 * （最近播放、学习记录、下载）。
 */
public class DBConstants {

    public static final int DB_USER_COMMON = 0;

    public static final int DB_USER_SEPERATE = 1;
}
