/*
 * Holds a list of comment records on top of ResultBase. Each RecommendMediaComment carries a
 * comment id, the author's user id, nick name and avatar, the comment text, a long add_time and an
 * int praise_num. Every accessor only reads or writes its field with no checks. Both classes are
 * Serializable with their own serialVersionUID.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultRecommendMediaComment extends ResultBase implements Serializable {

    private static final long serialVersionUID = -661156100971954379L;

    /**
     * The list reference is kept as given and is null until set. No copy is made, so edits to the
     * caller's list show through getData.
     */
    private List<RecommendMediaComment> data;

    public List<RecommendMediaComment> getData() {
        return data;
    }

    public void setData(List<RecommendMediaComment> data) {
        this.data = data;
    }

    public static class RecommendMediaComment implements Serializable {

        private static final long serialVersionUID = 1367311785368110787L;

        /**
         * comment_id and user_id are ints, so a record holds 0 for either one that was never set.
         */
        private int comment_id;
        private int user_id;
        private String nick_name;
        private String avatar;
        private String content;
        /**
         * A long, so it can hold values beyond the int range; this class fixes no unit for it.
         */
        private long add_time;
        /**
         * An int counter stored as received; nothing here increments it or stops it from going
         * negative.
         */
        private int praise_num;

        public int getComment_id() {
            return comment_id;
        }

        public void setComment_id(int comment_id) {
            this.comment_id = comment_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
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

        public long getAdd_time() {
            return add_time;
        }

        public void setAdd_time(long add_time) {
            this.add_time = add_time;
        }

        public int getPraise_num() {
            return praise_num;
        }

        public void setPraise_num(int praise_num) {
            this.praise_num = praise_num;
        }
    }
}
