/*
 * Holds a bit set of switches that checkFlag tests against a mask.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class UserFlags extends ResultBase implements Serializable {

    private static final long serialVersionUID = 356958909891295660L;

    private int flag; // 开关位

    /**
     * True if any masked bit is set. For example, flag 5 with mask 6 gives 4, so true; mask 2
     * gives 0, so false.
     */
    public boolean checkFlag(int mask) {
        return (flag & mask) != 0;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
