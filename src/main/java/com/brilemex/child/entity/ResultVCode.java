/*
 * Wraps a reply whose data list holds entries that each carry only a numeric error code. That code
 * is checked against ERROR_CODE_CERTAIN, and the list stays null until setData runs.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultVCode extends ResultBase implements Serializable {

    private static final long serialVersionUID = -4498380531548205375L;

    private List<VCode> data;

    public List<VCode> getData() {
        return data;
    }

    public void setData(List<VCode> data) {
        this.data = data;
    }

    public static class VCode implements Serializable {

        private static final long serialVersionUID = -3287397022258495396L;

        /**
         * Starts at 0 when never set, and ERROR_CODE_CERTAIN is the only code value named here.
         */
        private int error_code;

        /** 需先到输入验证码的界面 */
        public static final int ERROR_CODE_CERTAIN = 1;


        public int getError_code() {
            return error_code;
        }

        public void setError_code(int error_code) {
            this.error_code = error_code;
        }
    }
}
