/*
 * Holds one page of media comments. Its data carries an int favorable_rate and a list of Comment
 * records, while page and is_continue sit at the top level beside data. Paging values are
 * therefore read from the result itself, not from data.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultMediaCommentInATypeId extends ResultBase implements Serializable {

    private static final long serialVersionUID = 3013644424021822877L;

    private Data data;
    /**
     * Kept at the top level, unlike ResultGoldAnchorPerson, where page and is_continue live inside
     * data, so code shared between the two must read them from different places.
     */
    private int page;
    private int is_continue;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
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

    public static class Data implements Serializable {

        private static final long serialVersionUID = -1737735611819280330L;

        /**
         * Holds whole numbers only, and nothing here computes it from the comments list.
         */
        private int favorable_rate;
        /**
         * Null until set, so a caller must check for null before calling size() or iterating.
         */
        private List<Comment> comments;

        public int getFavorable_rate() {
            return favorable_rate;
        }

        public void setFavorable_rate(int favorable_rate) {
            this.favorable_rate = favorable_rate;
        }

        public List<Comment> getComments() {
            return comments;
        }

        public void setComments(List<Comment> comments) {
            this.comments = comments;
        }

        public static class Comment implements Serializable {

            private static final long serialVersionUID = -631336805316858741L;

            /** The comment's id, its writer (uid, nickname, avatar), the text, the stars and the time in seconds. */
            private int comment_id;
            /**
             * Held as a String while comment_id is an int, so compare uids with equals rather than
             * ==.
             */
            private String uid;
            private String nickname;
            private String avatar;
            private String content;
            /**
             * A float, so half-step values such as 4.5 fit, and rounding for display is up to the
             * caller.
             */
            private float rating;
            /**
             * A long, so values beyond the int range fit without overflow.
             */
            private long dateline;

            public int getComment_id() {
                return comment_id;
            }

            public void setComment_id(int comment_id) {
                this.comment_id = comment_id;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public float getRating() {
                return rating;
            }

            public void setRating(float rating) {
                this.rating = rating;
            }

            public long getDateline() {
                return dateline;
            }

            public void setDateline(long dateline) {
                this.dateline = dateline;
            }
        }
    }
}
