/*
 * Models one media type together with the media items filed under it.
 * ResultSchoolTypeInfoWithMedias wraps a TypeWithMedias, which pairs a MediaTypeInfo header with a
 * list of ResultSchoolMediaInfo.Data items. The header holds names, images, series details, favour
 * and VIP flags and prices, and the items are the same type used by other media results. All types
 * are plain Serializable holders with no logic, so every check on flags or prices happens in
 * calling code.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultSchoolTypeInfoWithMedias extends ResultBase implements Serializable {

    private static final long serialVersionUID = 640854220532967210L;

    private TypeWithMedias data;

    public TypeWithMedias getData() {
        return data;
    }

    public void setData(TypeWithMedias data) {
        this.data = data;
    }

    public static class TypeWithMedias implements Serializable {

        private static final long serialVersionUID = -1011336640495270088L;

        /**
         * type and medias are each null until set, independently of each other; nothing here
         * requires both to be present.
         */
        private MediaTypeInfo type;
        /**
         * Reuses ResultSchoolMediaInfo.Data rather than a class of its own, so these items can be
         * handed to code written for other media lists.
         */
        private List<ResultSchoolMediaInfo.Data> medias;

        public MediaTypeInfo getType() {
            return type;
        }

        public void setType(MediaTypeInfo type) {
            this.type = type;
        }

        public List<ResultSchoolMediaInfo.Data> getMedias() {
            return medias;
        }

        public void setMedias(List<ResultSchoolMediaInfo.Data> medias) {
            this.medias = medias;
        }
    }

    public static class MediaTypeInfo implements Serializable {

        private static final long serialVersionUID = 3738416347298555598L;

        private String type_name;
        private String type_desc;
        private String banner_img;
        private String img_url;
        /**
         * media_show_type and resource_type are bare ints with no constants or helpers in this
         * class, so their meaning is decided wherever they are compared.
         */
        private int media_show_type;
        private int resource_type;
        private int series_id;
        private String series_name;
        /**
         * An int that reads 0 when missing, so a rate of 0 cannot be told apart from an absent
         * one.
         */
        private int favorable_rate;
        /**
         * The four is_ fields are ints without boolean helpers, unlike the isVideo style used
         * elsewhere, so callers must compare each value themselves.
         */
        private int is_favor;
        private int is_vip_res;
        private int is_vip_member;
        private int is_need_pay_extra;
        /**
         * Prices are doubles, so values such as 0.1 are not held exactly: 0.1 + 0.2 gives
         * 0.30000000000000004. Sums should be rounded, or converted to BigDecimal, before they are
         * shown or compared.
         */
        private double series_price;
        private double vip_series_price;

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public String getType_desc() {
            return type_desc;
        }

        public void setType_desc(String type_desc) {
            this.type_desc = type_desc;
        }

        public String getBanner_img() {
            return banner_img;
        }

        public void setBanner_img(String banner_img) {
            this.banner_img = banner_img;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public int getMedia_show_type() {
            return media_show_type;
        }

        public void setMedia_show_type(int media_show_type) {
            this.media_show_type = media_show_type;
        }

        public int getResource_type() {
            return resource_type;
        }

        public void setResource_type(int resource_type) {
            this.resource_type = resource_type;
        }

        public int getSeries_id() {
            return series_id;
        }

        public void setSeries_id(int series_id) {
            this.series_id = series_id;
        }

        public String getSeries_name() {
            return series_name;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public int getFavorable_rate() {
            return favorable_rate;
        }

        public void setFavorable_rate(int favorable_rate) {
            this.favorable_rate = favorable_rate;
        }

        public int getIs_favor() {
            return is_favor;
        }

        public void setIs_favor(int is_favor) {
            this.is_favor = is_favor;
        }

        public int getIs_vip_res() {
            return is_vip_res;
        }

        public void setIs_vip_res(int is_vip_res) {
            this.is_vip_res = is_vip_res;
        }

        public int getIs_vip_member() {
            return is_vip_member;
        }

        public void setIs_vip_member(int is_vip_member) {
            this.is_vip_member = is_vip_member;
        }

        public int getIs_need_pay_extra() {
            return is_need_pay_extra;
        }

        public void setIs_need_pay_extra(int is_need_pay_extra) {
            this.is_need_pay_extra = is_need_pay_extra;
        }

        public double getSeries_price() {
            return series_price;
        }

        public void setSeries_price(double series_price) {
            this.series_price = series_price;
        }

        public double getVip_series_price() {
            return vip_series_price;
        }

        public void setVip_series_price(double vip_series_price) {
            this.vip_series_price = vip_series_price;
        }
    }
}
