/*
 * Lists resource types, where each Data holds an int type_id, a name, an icon and sub-types. The
 * sub-types reuse ResultSchoolMediaInfo.Data, unlike ResultHomePageData, whose same-named field
 * holds ResultSchoolLinksType.Data, so the two cannot be swapped.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultLearnResourceData extends ResultBase implements Serializable {

    private static final long serialVersionUID = 764800517002235685L;

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = -420674615967236646L;

        /**
         * Uses the same field names as ResultHomePageData.Data for id, name and icon, but the
         * classes are unrelated, so neither converts to the other.
         */
        private int type_id;
        private String type_name;
        private String icon_img;
        private List<ResultSchoolMediaInfo.Data> sub_types;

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

        public String getIcon_img() {
            return icon_img;
        }

        public void setIcon_img(String icon_img) {
            this.icon_img = icon_img;
        }

        public List<ResultSchoolMediaInfo.Data> getSub_types() {
            return sub_types;
        }

        public void setSub_types(List<ResultSchoolMediaInfo.Data> sub_types) {
            this.sub_types = sub_types;
        }
    }
}
