/*
 * Wraps a task list one level deep. The payload sits in a field named inf rather than data, and
 * Inf holds only taskList, so reading it takes getInf().getTaskList(), and either step can be
 * null.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultTaskList extends ResultBase implements Serializable {

    private static final long serialVersionUID = -950014076334196027L;

    private Inf inf;

    public Inf getInf() {
        return inf;
    }

    public void setInf(Inf inf) {
        this.inf = inf;
    }

    public static class Inf implements Serializable {

        private static final long serialVersionUID = 1184063526806675167L;

        /**
         * Null until setTaskList is called, which is not the same as an empty list.
         */
        private List<TaskList> taskList;

        public List<TaskList> getTaskList() {
            return taskList;
        }

        public void setTaskList(List<TaskList> taskList) {
            this.taskList = taskList;
        }
    }
}
