/*
 * Holds a reply whose data object carries a path string and a long sign value. Both start unset,
 * so sign reads 0 and path reads null until a setter runs.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultVideoItem extends ResultBase implements Serializable {

    private static final long serialVersionUID = -1585972056488237158L;

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Shares the name Data with other reply types, so outside code names it as
     * ResultVideoItem.Data.
     */
    public static class Data implements Serializable {

        private static final long serialVersionUID = -2076335457011489414L;

        private String path;
        private long sign;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getSign() {
            return sign;
        }

        public void setSign(long sign) {
            this.sign = sign;
        }
    }
}
