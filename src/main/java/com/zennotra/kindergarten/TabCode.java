package com.zennotra.kindergarten;

import java.io.Serializable;

/**
 * One tab of a tab row: its code (a class id, a type id ...), its name and the unread count
 * shown on it.
 */
public class TabCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String name;
    private int num;

    public TabCode() {
    }

    public TabCode(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
