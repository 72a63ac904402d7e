/*
 * Holds one RegisterInfo record on top of ResultBase, with string fields for uid, username, token,
 * nickname and avatar. Both classes are Serializable, and each accessor only stores or returns its
 * field.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultRegisterInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = 1806892944014419722L;

    /**
     * Null until setData runs. getData hands back the same object, so any change made to it is
     * seen by every holder of the reference.
     */
    private RegisterInfo data;

    public RegisterInfo getData() {
        return data;
    }

    public void setData(RegisterInfo data) {
        this.data = data;
    }

    public static class RegisterInfo implements Serializable {

        private static final long serialVersionUID = 4355595002657247249L;

        /**
         * uid is a String here, while other records in this package use int ids.
         */
        private String uid;
        private String username;
        /**
         * Kept as a plain String field, so it is written out with the rest of the object whenever
         * this record is serialized.
         */
        private String token;
        private String nickname;
        private String avatar;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
