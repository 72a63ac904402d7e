/*
 * Models forum groups, each with its list of thread classes. ResultThreadClass keeps the list in a
 * field named inf rather than data. Each ForumThreadClass has a String fid, a name, an icon and a
 * nested threadclass list, and each ThreadClass has a String typeid, a name and an icon.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultThreadClass extends ResultBase implements Serializable {

    private static final long serialVersionUID = -4214598473358955282L;

    private List<ForumThreadClass> inf;

    public List<ForumThreadClass> getInf() {
        return inf;
    }

    public void setInf(List<ForumThreadClass> inf) {
        this.inf = inf;
    }

    /**
     * fid is a String, so matching a forum by id needs equals rather than ==. The threadclass list
     * stays null until set.
     */
    public static class ForumThreadClass implements Serializable {

        private static final long serialVersionUID = 2811263007205765988L;

        private String fid;
        private String name;
        private String icon;
        private List<ThreadClass> threadclass;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public List<ThreadClass> getThreadclass() {
            return threadclass;
        }

        public void setThreadclass(List<ThreadClass> threadclass) {
            this.threadclass = threadclass;
        }
    }

    /**
     * typeid is also a String. ThreadClass does not override equals, so list lookups such as
     * contains compare object identity, and matching by value has to go through getTypeid().
     */
    public static class ThreadClass implements Serializable {

        private static final long serialVersionUID = 423795927484211205L;

        /** A theme of a forum: its type id, its name and its icon. */
        private String typeid;
        private String name;
        private String icon;

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
