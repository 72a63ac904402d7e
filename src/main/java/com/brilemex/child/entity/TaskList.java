/*
 * Groups Task objects under one type string. The tasks list is stored by reference and returned as
 * is, so changes made through either reference show in both.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class TaskList implements Serializable {

    private static final long serialVersionUID = 2823358821169743149L;

    private String type;
    private List<Task> tasks;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }
}
