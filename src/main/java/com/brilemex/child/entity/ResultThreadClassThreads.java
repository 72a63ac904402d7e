/*
 * Holds a reply whose inf list carries thread entries. Each entry has its own ids, subject,
 * author, a numeric dateline and its attachments. Every level is Serializable, so the whole object
 * graph, list items included, stays serializable only while every nested type does.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultThreadClassThreads extends ResultBase implements Serializable {

    private static final long serialVersionUID = 3060343131648351186L;

    private List<ThreadClassThreads> inf;

    public List<ThreadClassThreads> getInf() {
        return inf;
    }

    public void setInf(List<ThreadClassThreads> inf) {
        this.inf = inf;
    }

    /**
     * One thread entry. dateline is kept as a long, while tid and fid are strings, so callers
     * compare them as text.
     */
    public static class ThreadClassThreads implements Serializable {

        private static final long serialVersionUID = -4286763854663424392L;

        private String tid;
        private String fid;
        private String subject;
        private String author;
        private long dateline;
        /**
         * Uses the same Attachment type as ThreadData.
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

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public long getDateline() {
            return dateline;
        }

        public void setDateline(long dateline) {
            this.dateline = dateline;
        }

        public List<Attachment> getAttachments() {
            return attachments;
        }

        public void setAttachments(List<Attachment> attachments) {
            this.attachments = attachments;
        }
    }
}
