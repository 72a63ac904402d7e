/*
 * Wraps a nested Data object whose only field is a token String, so reading the token takes
 * getData().getToken(), and either step yields null if it was never set.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultSchoolRegLogin extends ResultBase implements Serializable {

    private static final long serialVersionUID = -605698157202728799L;

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 4570563727741695028L;

        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
