/*
 * Fields of a new forum post: the target forum, the subject and the body.
 */
package com.brilemex.child.model;

/**
 * 发帖的内容。
 */
public class ForumPost {

    public String fid;
    public String subject;
    public String message;
}
