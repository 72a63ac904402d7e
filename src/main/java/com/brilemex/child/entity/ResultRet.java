/*
 * Wraps a nested Inf object that holds a single int ret, on top of ResultBase. Unlike the other
 * results here, its payload sits under inf rather than data.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultRet extends ResultBase implements Serializable {

    private static final long serialVersionUID = 2696566187952346646L;

    private Inf inf;

    /**
     * Returns null when inf was never set, so callers must check for null before reading ret.
     */
    public Inf getInf() {
        return inf;
    }

    public void setInf(Inf inf) {
        this.inf = inf;
    }

    public static class Inf implements Serializable {

        private static final long serialVersionUID = -3386091497209610240L;

        private int ret; // 1 表示 token 有效

        public int getRet() {
            return ret;
        }

        public void setRet(int ret) {
            this.ret = ret;
        }
    }
}
