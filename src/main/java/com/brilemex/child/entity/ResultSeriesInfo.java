/*
 * Holds a list of entries wrapped under data, each with only an int type_id and a String type_name
 * and no other fields or logic.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultSeriesInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = 2189001981528259514L;

    private List<SeriesInfo> data;

    public List<SeriesInfo> getData() {
        return data;
    }

    public void setData(List<SeriesInfo> data) {
        this.data = data;
    }

    /**
     * Despite the class name, the two fields are named type_id and type_name, and a missing
     * type_id reads 0.
     */
    public static class SeriesInfo implements Serializable {

        private static final long serialVersionUID = 3108017525559865939L;

        private int type_id;
        private String type_name;

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }
    }
}
