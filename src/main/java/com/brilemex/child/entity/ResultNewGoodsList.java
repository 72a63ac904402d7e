/*
 * Holds a two-level list. The outer ArrayList holds GoodsPrice entries, and each entry carries a
 * title, an icon string and its own list of Goods items. Accessors store and return the references
 * as given.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultNewGoodsList extends ResultBase implements Serializable {

    private static final long serialVersionUID = 2717147855673460793L;

    /**
     * Declared as ArrayList, not List, so setData accepts only ArrayList instances and getData's
     * callers can use ArrayList methods directly.
     */
    private ArrayList<GoodsPrice> data;

    public ArrayList<GoodsPrice> getData() {
        return data;
    }

    public void setData(ArrayList<GoodsPrice> data) {
        this.data = data;
    }

    public static class GoodsPrice implements Serializable {

        private static final long serialVersionUID = 1431226037414272440L;

        private String title;
        private String icon;
        /**
         * Null until setData is called on this entry. Each entry's list is an independent
         * reference from the outer list.
         */
        private List<Goods> data;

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

        public List<Goods> getData() {
            return data;
        }

        public void setData(List<Goods> data) {
            this.data = data;
        }
    }
}
