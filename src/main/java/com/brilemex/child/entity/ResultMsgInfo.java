/*
 * Holds a list of MsgInfo entries, each carrying only a string msg_id. getMsg is added as a
 * shortcut to the message held by the inherited res object.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultMsgInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = -1920191314576985533L;

    private List<MsgInfo> data;

    /** the server's message, under res */
    public String getMsg() {
        // The null check means a result whose res was never set yields null instead of a
        // NullPointerException. getRes is called twice, once for the check and once for the read.
        return getRes() == null ? null : getRes().getMsg();
    }

    public List<MsgInfo> getData() {
        return data;
    }

    public void setData(List<MsgInfo> data) {
        this.data = data;
    }

    public static class MsgInfo implements Serializable {

        private static final long serialVersionUID = -161447769521971370L;

        /**
         * Kept as a String, unlike the int msg_id in the other result types of this package.
         */
        private String msg_id;

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }
    }
}
