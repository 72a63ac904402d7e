/*
 * Holds a single Data record on top of ResultBase, carrying a numeric role id and the permissions
 * string that goes with it.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultPermissionInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = -4562396896191380177L;

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 2257332908807191446L;

        /**
         * This is 0 when the value was never set, since int fields default to 0.
         */
        private int role_id;
        private String permissions; // 权限列表，以逗号分隔

        public int getRole_id() {
            return role_id;
        }

        public void setRole_id(int role_id) {
            this.role_id = role_id;
        }

        public String getPermissions() {
            return permissions;
        }

        /**
         * Stores the joined string unchanged; checking for one permission means splitting it on
         * commas in the caller.
         */
        public void setPermissions(String permissions) {
            this.permissions = permissions;
        }
    }
}
