/*
 * Holds a reply whose single data object carries a state number, a message and an is_dislike flag.
 * The flag is kept as an int rather than a boolean, and data stays null until setData runs.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultVideoDislikeInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = -72710826672713908L;

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = -3187577174041953194L;

        private int state;
        private String msg;
        /**
         * Kept as an int, so callers test its value instead of reading a boolean. Its range is not
         * checked here.
         */
        private int is_dislike;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getIs_dislike() {
            return is_dislike;
        }

        public void setIs_dislike(int is_dislike) {
            this.is_dislike = is_dislike;
        }
    }
}
