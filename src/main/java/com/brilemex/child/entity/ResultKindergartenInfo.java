/*
 * Returns a list of ResultSchoolInfo.SchoolInfo in data, so its entries change shape whenever that
 * class does.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultKindergartenInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = 2714940942424003731L;

    private List<ResultSchoolInfo.SchoolInfo> data;

    public List<ResultSchoolInfo.SchoolInfo> getData() {
        return data;
    }

    public void setData(List<ResultSchoolInfo.SchoolInfo> data) {
        this.data = data;
    }
}
