/*
 * Holds a reply whose data object carries only a numeric state and a message string, with nothing
 * else. data stays null until setData runs.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultVideoMaskUpLoad extends ResultBase implements Serializable {

    private static final long serialVersionUID = -3773126765380299768L;

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = -1314531702554189290L;

        /**
         * Defaults to 0 when never set, so a missing state and a state of 0 look the same.
         */
        private int state;
        private String msg;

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
    }
}
