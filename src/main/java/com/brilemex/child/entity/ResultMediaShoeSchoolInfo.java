/*
 * Holds a result that extends ResultBase with one nested Data record of three strings: a child
 * name, a school name and a teacher. The result and Data both implement Serializable, so a Data
 * stored in the data field is written out with the result. Each accessor only reads or writes its
 * field.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultMediaShoeSchoolInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = -1241027589015822035L;

    /**
     * Null until setData is called; getData returns the same reference it was given, with no copy.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 1004046060751308686L;

        private String child_name;
        private String school_name;
        private String teacher;

        public String getChild_name() {
            return child_name;
        }

        public void setChild_name(String child_name) {
            this.child_name = child_name;
        }

        public String getSchool_name() {
            return school_name;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }
    }
}
