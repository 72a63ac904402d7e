/*
 * Carries one page of media entries on top of ResultBase: a list of Medias records, plus the page
 * number and an is_continue value. Every accessor only reads or writes its field, with no checks
 * or conversion, so callers get back exactly what was stored. Both classes implement Serializable
 * and each has its own serialVersionUID, which must stay stable for objects serialized earlier to
 * be read back.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultMediaShow extends ResultBase implements Serializable {

    private static final long serialVersionUID = -1067422280890467239L;

    /**
     * Holds the list reference as given and makes no copy, so changes to the caller's list show
     * here; it is null until setData runs.
     */
    private List<Medias> data;
    private int page;
    /**
     * Stored as an int rather than a boolean; this class gives no meaning to its values and leaves
     * the reading of them to callers.
     */
    private int is_continue;

    public List<Medias> getData() {
        return data;
    }

    public void setData(List<Medias> data) {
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
     * One media entry. msg_id, sender and the counters are ints that default to 0, while the text,
     * image and video fields are strings that stay null unless set.
     */
    public static class Medias implements Serializable {

        private static final long serialVersionUID = -227413248327364276L;

        private int msg_id;
        private int sender;
        private String title;
        private String content;
        private String image_url;
        /**
         * An int flag, not a boolean, so any value the setter receives is kept; no helper here
         * turns it into true or false.
         */
        private int is_audio;
        private String video_link;
        /**
         * A plain int with no unit conversion; it is 0 when never set.
         */
        private int video_length;
        private String video_cover;
        /**
         * Held separately from upvote_user, and nothing here keeps this count in step with the
         * number of IDs in that string.
         */
        private int vote_count;
        private String upvote_user; // 点赞用户ID，以逗号分隔

        public int getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(int msg_id) {
            this.msg_id = msg_id;
        }

        public int getSender() {
            return sender;
        }

        public void setSender(int sender) {
            this.sender = sender;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public int getIs_audio() {
            return is_audio;
        }

        public void setIs_audio(int is_audio) {
            this.is_audio = is_audio;
        }

        public String getVideo_link() {
            return video_link;
        }

        public void setVideo_link(String video_link) {
            this.video_link = video_link;
        }

        public int getVideo_length() {
            return video_length;
        }

        public void setVideo_length(int video_length) {
            this.video_length = video_length;
        }

        public String getVideo_cover() {
            return video_cover;
        }

        public void setVideo_cover(String video_cover) {
            this.video_cover = video_cover;
        }

        public int getVote_count() {
            return vote_count;
        }

        public void setVote_count(int vote_count) {
            this.vote_count = vote_count;
        }

        public String getUpvote_user() {
            return upvote_user;
        }

        /**
         * Stores the joined string unchanged; nothing here splits it or validates it.
         */
        public void setUpvote_user(String upvote_user) {
            this.upvote_user = upvote_user;
        }
    }
}
