/*
 * Serializable result that holds a list of link entries, along with int codes for link types and
 * display styles. Each Data entry extends the school media entry, adding images, a link and the
 * link_type and show_type codes. Callers read those codes against the constants here to pick a
 * handler and a layout. isUrl is the one helper and checks link_type alone.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultSchoolLinksType extends ResultBase implements Serializable {

    private static final long serialVersionUID = -538474586841468026L;

    /**
     * Link type codes run from 0 to 12 with no gaps. Only isUrl, shown here, tests one of them.
     */
    public static final int LINK_TYPE_MEDIA_TYPE_IDs = 0;
    public static final int LINK_TYPE_URL = 1;
    public static final int LINK_TYPE_LINKS = 2;
    public static final int LINK_TYPE_LCOAL_THREAD = 3;
    public static final int LINK_TYPE_OPEN_BBS = 4;
    public static final int LINK_TYPE_AUDIO_INFO = 5;
    public static final int LINK_TYPE_VIDEO_INFO = 6;
    public static final int LINK_TYPE_LinkListTabs = 7;
    public static final int LINK_TYPE_ANCHOR = 8;
    public static final int LINK_TYPE_GOODS_LINKS = 9;
    /**
     * LINK_TYPE_ADS_ONLY and SHOW_TYPE_FULL_BANNER are both 10, so a bare 10 means nothing until
     * you know whether it is a link_type or a show_type.
     */
    public static final int LINK_TYPE_ADS_ONLY = 10;
    public static final int LINK_TYPE_SERIES_INFO = 11;
    public static final int LINK_TYPE_MEDIA_ALL_SERIES = 12;

    /**
     * Show type codes are not sequential or ordered by layout. For example THREAD is 40 but 3_GRID
     * is 50, so code has to match exact values and not ranges.
     */
    public static final int SHOW_TYPE_FULL_BANNER = 10;
    public static final int SHOW_TYPE_FULL_BANNER_SMALL = 20;
    public static final int SHOW_TYPE_2_GRID = 30;
    public static final int SHOW_TYPE_3_GRID = 50;
    public static final int SHOW_TYPE_THREAD = 40;
    public static final int SHOW_TYPE_MEDIA_LIST = 60;
    public static final int SHOW_TYPE_MAYBE_YOU_LIKE = 108;
    /**
     * The only negative show type.
     */
    public static final int SHOW_TYPE_TOP_BAR_CLIENT_ONLY = -88;

    /**
     * Not initialized, so getData returns null until setData is called.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * Its Serializable id is separate from the outer class's id, so each one can change without
     * touching the other.
     */
    public static class Data extends ResultSchoolMediaInfo.Data implements Serializable {

        private static final long serialVersionUID = 5632960393528572786L;

        /**
         * These fields are protected, so subclasses can read them directly, not only through the
         * getters.
         */
        protected int type_id;
        protected String type_name;
        protected String short_desc;
        protected String banner_img;// 海报图
        protected String icon_img;// 小ICON
        protected String link;// 链接
        protected String media_types;// 媒体模块ID
        protected int show_type;// 自定义样式类型
        protected int link_type;// 链接类型
        protected int play_count;// 播放次数
        protected int series_id;
        protected String send_name;
        /**
         * Private and not initialized, so it stays null until setDislike is called, and the getter
         * hands back the stored list itself.
         */
        private ArrayList<String> dislike;
        /**
         * ext1 and ext2 are private, unlike most fields here, so subclasses must use the getters.
         */
        private String ext1;//模板2：统计用
        private String ext2;//模板2：统计用

        protected int child_id;

        /**
         * This override, like the ones for type_id, play_count and short_desc, reads and writes
         * the field declared in this class. Values set through these methods live in this
         * subclass's own fields.
         */
        @Override
        public int getSeries_id() {
            return series_id;
        }

        @Override
        public void setSeries_id(int series_id) {
            this.series_id = series_id;
        }

        public ArrayList<String> getDislike() {
            return dislike;
        }

        public void setDislike(ArrayList<String> dislike) {
            this.dislike = dislike;
        }

        public int getChild_id() {
            return child_id;
        }

        public void setChild_id(int child_id) {
            this.child_id = child_id;
        }

        @Override
        public int getType_id() {
            return type_id;
        }

        @Override
        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public String getSend_name() {
            return send_name;
        }

        public void setSend_name(String send_name) {
            this.send_name = send_name;
        }

        public String getExt1() {
            return ext1;
        }

        public void setExt1(String ext1) {
            this.ext1 = ext1;
        }

        public String getExt2() {
            return ext2;
        }

        public void setExt2(String ext2) {
            this.ext2 = ext2;
        }

        @Override
        public int getPlay_count() {
            return play_count;
        }

        @Override
        public void setPlay_count(int play_count) {
            this.play_count = play_count;
        }

        /**
         * True only when link_type is 1. For example, a link_type of 2 gives false even when link
         * holds a web address.
         */
        public boolean isUrl() {
            return link_type == LINK_TYPE_URL;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        @Override
        public String getShort_desc() {
            return short_desc;
        }

        @Override
        public void setShort_desc(String short_desc) {
            this.short_desc = short_desc;
        }

        public String getBanner_img() {
            return banner_img;
        }

        public void setBanner_img(String banner_img) {
            this.banner_img = banner_img;
        }

        public String getIcon_img() {
            return icon_img;
        }

        public void setIcon_img(String icon_img) {
            this.icon_img = icon_img;
        }

        public int getLink_type() {
            return link_type;
        }

        public void setLink_type(int link_type) {
            this.link_type = link_type;
        }

        public String getMedia_types() {
            return media_types;
        }

        public void setMedia_types(String media_types) {
            this.media_types = media_types;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        /**
         * Holds one of the SHOW_TYPE codes, and 0 by default, which matches none of them.
         */
        public int getShow_type() {
            return show_type;
        }

        public void setShow_type(int show_type) {
            this.show_type = show_type;
        }

    }
}
