/*
 * Models a list of tabs, each a TabCode extended with a parent id, a banner image and three int
 * flags. Two of the flags can only be read through boolean helpers, which treat exactly 1 as true,
 * while is_video_dubbing is exposed as a raw int.
 */
package com.brilemex.child.entity;

import com.zennotra.kindergarten.TabCode;
import java.io.Serializable;
import java.util.List;

public class ResultShowTab extends ResultBase implements Serializable {

    private static final long serialVersionUID = -2347031273960021734L;

    private List<TabMediaShow> data;

    public List<TabMediaShow> getData() {
        return data;
    }

    public void setData(List<TabMediaShow> data) {
        this.data = data;
    }

    /**
     * Extends TabCode, so each entry can be stored in a List<TabCode>, such as the class lists in
     * ResultSchoolShareMsg.UploadItem.
     */
    public static class TabMediaShow extends TabCode implements Serializable {

        private static final long serialVersionUID = 886316769307582365L;

        private int parent_id;
        private String banner_img;
        private int is_video_dubbing;
        private int is_allow_upload; // 1 允许上传
        private int is_get_newest_data; // 1 按 parent_id 取最新数据

        /**
         * Only 1 gives true; 0 (the default), 2 and -1 all give false. is_allow_upload and
         * is_get_newest_data have setters but no int getters, so these two helpers are the only
         * way to read them.
         */
        public boolean isAllowUpload() {
            return is_allow_upload == 1;
        }

        public boolean isGetNewestData() {
            return is_get_newest_data == 1;
        }

        public int getParent_id() {
            return parent_id;
        }

        public void setParent_id(int parent_id) {
            this.parent_id = parent_id;
        }

        public String getBanner_img() {
            return banner_img;
        }

        public void setBanner_img(String banner_img) {
            this.banner_img = banner_img;
        }

        public int getIs_video_dubbing() {
            return is_video_dubbing;
        }

        public void setIs_video_dubbing(int is_video_dubbing) {
            this.is_video_dubbing = is_video_dubbing;
        }

        public void setIs_allow_upload(int is_allow_upload) {
            this.is_allow_upload = is_allow_upload;
        }

        public void setIs_get_newest_data(int is_get_newest_data) {
            this.is_get_newest_data = is_get_newest_data;
        }
    }
}
