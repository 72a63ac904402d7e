package com.brilemex.child.entity;

/**
 * 积分记录
 */
public class Credit {

}
