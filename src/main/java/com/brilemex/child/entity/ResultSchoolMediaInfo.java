/*
 * Carries one page of media entries on top of ResultBase: a list of Data records plus the current
 * page and a continue flag. Each Data record holds display, playback and series fields, along with
 * int flags and double prices for lock, VIP and payment state. Besides plain accessors, Data
 * offers isAudio and three lock checks that compare the raw int fields to fixed values. Because
 * the helpers and the setters share the same stored fields, the helpers always reflect whatever
 * was last set.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultSchoolMediaInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = -4499951401026822236L;

    /**
     * The list reference is kept as given, is null until set, and is not copied.
     */
    private List<Data> data;
    private int page; // 当前分页
    private int is_continue; // 是否继续分页

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getIs_continue() {
        return is_continue;
    }

    public void setIs_continue(int is_continue) {
        this.is_continue = is_continue;
    }

    /**
     * One media entry. Nearly all flags are ints, and only is_audio and locked have helper methods
     * that turn them into booleans.
     */
    public static class Data implements Serializable {

        private static final long serialVersionUID = -994758016578774882L;

        private int media_id;
        private String name;
        private String thumb_img;
        private String short_desc;
        private String path;
        private int is_audio; // 1 音频，0 视频
        /**
         * seconds and milliseconds are separate ints; nothing here combines them or checks that
         * milliseconds stays below 1000.
         */
        private int seconds;
        private int milliseconds;
        private int play_count;
        private int type_id;
        /**
         * series_id is 0 when never set, since int fields default to 0.
         */
        private int series_id;
        private String series_name;
        private String img_url;
        private int video_count;
        /**
         * A raw int with no helper; this class gives its values no meaning.
         */
        private int flag;
        /**
         * Compared against LOCKED_NONE, LOCKED_SHARE and LOCKED_PAY by the helpers below. Any
         * other value, such as 3, makes all three helpers return false.
         */
        private int locked;
        private int resource_type;
        /**
         * is_vip_res through is_already_pay_series are int flags stored as received. No helper
         * reads them as booleans, so callers compare the ints themselves.
         */
        private int is_vip_res;
        private int is_vip_member;
        private int is_need_pay_extra;
        private int is_already_pay_single;
        private int is_already_pay_series;
        /**
         * The prices are doubles, so sums of them can carry binary rounding error; for example,
         * 0.1 + 0.2 gives 0.30000000000000004. Round them before showing or comparing.
         */
        private double single_price;
        private double series_price;
        private double vip_media_price;
        private double vip_series_price;
        /**
         * share_watch and is_favorite are raw ints with no helper.
         */
        private int share_watch;
        private int is_favorite;
        private int is_from_media_show;
        /**
         * ad_path is a string kept separately from path; this class does not choose between them.
         */
        private String ad_path;

        /** locked 的取值：0 未加锁，1 分享解锁，2 付费解锁（3 由调用处单独判断） */
        public static final int LOCKED_NONE = 0;
        public static final int LOCKED_SHARE = 1;
        public static final int LOCKED_PAY = 2;


        /**
         * True only for exactly 1. Any other value, including 0 and 2, counts as not audio here.
         */
        public boolean isAudio() {
            return is_audio == 1;
        }

        /**
         * The helpers read the field on each call, so after setLocked(2), isNoneLocked returns
         * false and isPayLocked returns true.
         */
        public boolean isNoneLocked() {
            return locked == LOCKED_NONE;
        }

        /**
         * True only when locked is exactly 1.
         */
        public boolean isShareLocked() {
            return locked == LOCKED_SHARE;
        }

        /**
         * True only for 2. A caller handling 3 must read getLocked directly, since no helper
         * covers that value.
         */
        public boolean isPayLocked() {
            return locked == LOCKED_PAY;
        }

        public int getMedia_id() {
            return media_id;
        }

        public void setMedia_id(int media_id) {
            this.media_id = media_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumb_img() {
            return thumb_img;
        }

        public void setThumb_img(String thumb_img) {
            this.thumb_img = thumb_img;
        }

        public String getShort_desc() {
            return short_desc;
        }

        public void setShort_desc(String short_desc) {
            this.short_desc = short_desc;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getIs_audio() {
            return is_audio;
        }

        /**
         * Changing this also changes what isAudio returns, since isAudio reads the same field.
         */
        public void setIs_audio(int is_audio) {
            this.is_audio = is_audio;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public int getMilliseconds() {
            return milliseconds;
        }

        public void setMilliseconds(int milliseconds) {
            this.milliseconds = milliseconds;
        }

        public int getPlay_count() {
            return play_count;
        }

        public void setPlay_count(int play_count) {
            this.play_count = play_count;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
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

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public int getVideo_count() {
            return video_count;
        }

        public void setVideo_count(int video_count) {
            this.video_count = video_count;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getLocked() {
            return locked;
        }

        /**
         * There is no range check: any int is stored, and the three lock helpers read this value
         * on their next call.
         */
        public void setLocked(int locked) {
            this.locked = locked;
        }

        public int getResource_type() {
            return resource_type;
        }

        public void setResource_type(int resource_type) {
            this.resource_type = resource_type;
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

        public int getIs_already_pay_single() {
            return is_already_pay_single;
        }

        public void setIs_already_pay_single(int is_already_pay_single) {
            this.is_already_pay_single = is_already_pay_single;
        }

        public int getIs_already_pay_series() {
            return is_already_pay_series;
        }

        public void setIs_already_pay_series(int is_already_pay_series) {
            this.is_already_pay_series = is_already_pay_series;
        }

        public double getSingle_price() {
            return single_price;
        }

        /**
         * Stores the double unchanged; negative values are not rejected.
         */
        public void setSingle_price(double single_price) {
            this.single_price = single_price;
        }

        public double getSeries_price() {
            return series_price;
        }

        public void setSeries_price(double series_price) {
            this.series_price = series_price;
        }

        public double getVip_media_price() {
            return vip_media_price;
        }

        public void setVip_media_price(double vip_media_price) {
            this.vip_media_price = vip_media_price;
        }

        public double getVip_series_price() {
            return vip_series_price;
        }

        public void setVip_series_price(double vip_series_price) {
            this.vip_series_price = vip_series_price;
        }

        public int getShare_watch() {
            return share_watch;
        }

        public void setShare_watch(int share_watch) {
            this.share_watch = share_watch;
        }

        public int getIs_favorite() {
            return is_favorite;
        }

        public void setIs_favorite(int is_favorite) {
            this.is_favorite = is_favorite;
        }

        public int getIs_from_media_show() {
            return is_from_media_show;
        }

        public void setIs_from_media_show(int is_from_media_show) {
            this.is_from_media_show = is_from_media_show;
        }

        public String getAd_path() {
            return ad_path;
        }

        public void setAd_path(String ad_path) {
            this.ad_path = ad_path;
        }
    }
}
