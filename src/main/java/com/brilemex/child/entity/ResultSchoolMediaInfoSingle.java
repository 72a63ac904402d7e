/*
 * Models one media item fetched on its own, together with the books and stories shown beside it.
 * ResultSchoolMediaInfoSingle wraps a single ResultMediaAndRelatedInfo in its data field. That
 * payload inherits every field of ResultSchoolMediaInfo.Data and adds a list of RelatedBookInfo
 * entries and a list of RelatedStoryInfo entries. Every type here holds plain values behind
 * getters and setters, with no checks, and each is Serializable with a fixed serialVersionUID.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultSchoolMediaInfoSingle extends ResultBase implements Serializable {

    private static final long serialVersionUID = -587867655007252182L;

    /**
     * Null until setData is called, so callers reading the payload need a null check first.
     */
    private ResultMediaAndRelatedInfo data;

    public ResultMediaAndRelatedInfo getData() {
        return data;
    }

    public void setData(ResultMediaAndRelatedInfo data) {
        this.data = data;
    }

    /**
     * Because it extends ResultSchoolMediaInfo.Data, an instance can be stored anywhere a plain
     * media item is expected while still carrying the two related lists. Adding or removing fields
     * in the parent changes this payload too.
     */
    public static class ResultMediaAndRelatedInfo extends ResultSchoolMediaInfo.Data implements Serializable {

        private static final long serialVersionUID = 1759933065619948496L;

        /**
         * Each list stays null when it was never set, which is different from an empty list, so
         * code that iterates them has to handle both cases.
         */
        private List<RelatedBookInfo> related_book_list;
        private List<RelatedStoryInfo> related_story_list;

        public List<RelatedBookInfo> getRelated_book_list() {
            return related_book_list;
        }

        public void setRelated_book_list(List<RelatedBookInfo> related_book_list) {
            this.related_book_list = related_book_list;
        }

        public List<RelatedStoryInfo> getRelated_story_list() {
            return related_story_list;
        }

        public void setRelated_story_list(List<RelatedStoryInfo> related_story_list) {
            this.related_story_list = related_story_list;
        }

        /**
         * A related book is pure text: title, description, image address and link, all Strings
         * that may be null.
         */
        public static class RelatedBookInfo implements Serializable {

            private static final long serialVersionUID = -2299105130646334539L;

            private String title;
            private String short_desc;
            private String image_url;
            private String link;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getShort_desc() {
                return short_desc;
            }

            public void setShort_desc(String short_desc) {
                this.short_desc = short_desc;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }
        }

        /**
         * Unlike RelatedBookInfo, a related story has a numeric media_id and two int counters in
         * place of a link. Each int field reads 0 when it was never set, so a real 0 cannot be
         * told apart from a missing value.
         */
        public static class RelatedStoryInfo implements Serializable {

            private static final long serialVersionUID = -147965860459930981L;

            private int media_id;
            private String title;
            private String short_desc;
            private String image_url;
            private int play_count;
            private int seconds;

            public int getMedia_id() {
                return media_id;
            }

            public void setMedia_id(int media_id) {
                this.media_id = media_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getShort_desc() {
                return short_desc;
            }

            public void setShort_desc(String short_desc) {
                this.short_desc = short_desc;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public int getPlay_count() {
                return play_count;
            }

            public void setPlay_count(int play_count) {
                this.play_count = play_count;
            }

            public int getSeconds() {
                return seconds;
            }

            public void setSeconds(int seconds) {
                this.seconds = seconds;
            }
        }
    }
}
