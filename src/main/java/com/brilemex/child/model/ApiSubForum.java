/*
 * Request parameters for loading one page of a sub-forum's post list.
 */
package com.brilemex.child.model;

/**
 * 子版块帖子列表的请求参数。
 */
public class ApiSubForum {

    public String fid;
    public String filter;
    public int page;
}
