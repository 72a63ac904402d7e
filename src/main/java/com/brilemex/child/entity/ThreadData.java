/*
 * Holds one forum thread as ForumActivity reads it. fastjson builds a list of these from the
 * threadlist array by matching keys to setters by name, so renaming a property breaks that
 * mapping. Counts such as views, replies and sumpraise, and the ispraise mark, are all strings,
 * and ForumActivity passes views and replies straight into a format string.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ThreadData implements Serializable {

    private static final long serialVersionUID = -29588602923893495L;

    /**
     * tid, fid and subject are handed on to ForumDetailActivity when a row is tapped.
     */
    private String tid;
    private String fid;
    private String authorid;
    private String subject;
    private String views;
    private String replies;
    private String ispraise;
    private String sumpraise;
    /**
     * Same Attachment type that ResultThreadClassThreads uses.
     */
    private List<Attachment> attachments;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getIspraise() {
        return ispraise;
    }

    public void setIspraise(String ispraise) {
        this.ispraise = ispraise;
    }

    public String getSumpraise() {
        return sumpraise;
    }

    public void setSumpraise(String sumpraise) {
        this.sumpraise = sumpraise;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
