/*
 * Plain serializable holder for one task: a numeric id, title, icon and award strings, the degree
 * and num ints, and a details string. TaskList groups these under a type string. Nothing here
 * checks or links the values; each getter returns what its setter last stored, with ints starting
 * at 0 and strings at null.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class Task implements Serializable {

    private static final long serialVersionUID = 1567166097899260735L;

    private int id;
    private String title;
    private String icon;
    private String award;
    private int degree;
    private int num;
    private String details;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
