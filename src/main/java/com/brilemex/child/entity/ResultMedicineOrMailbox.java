/*
 * Carries one page of message records on top of ResultBase: a list of MedicineOrMailbox entries
 * with the page number and an is_continue value. Each record holds the sender's details (a numeric
 * id, user name, nick name and avatar), the receiver's nick name, a title, content, images and a
 * jump URL. It also has two long values and two int status values. All accessors only store or
 * return their field without checks, so nulls and any numeric values pass through unchanged. Both
 * classes are Serializable with fixed serialVersionUIDs.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultMedicineOrMailbox extends ResultBase implements Serializable {

    private static final long serialVersionUID = -2619462685274299161L;

    /**
     * Null until set; the list is kept by reference, not copied.
     */
    private List<MedicineOrMailbox> data;
    /**
     * The page number as an int; it is 0 if never set.
     */
    private int page;
    private int is_continue;

    public List<MedicineOrMailbox> getData() {
        return data;
    }

    public void setData(List<MedicineOrMailbox> data) {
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
     * One record type is used for every entry in the list; no field in it marks which kind of
     * entry it is.
     */
    public static class MedicineOrMailbox implements Serializable {

        private static final long serialVersionUID = 1569059338158422863L;

        private int msg_id;
        private int sender;
        private String user_name;
        private String nick_name;
        private String avatar;
        private String receiver_nick_name;
        private String title;
        private String content;
        private String image_url; // 多张图片以 | 分隔
        private String jump_url;
        /**
         * A long rather than an int, so values past the int range fit; this class fixes no unit
         * for it.
         */
        private long send_time;
        private long ext_info; // 喂药日期
        /**
         * is_unread and is_reply are int flags stored as received; this class does not read them
         * as booleans.
         */
        private int is_unread;
        private int is_reply;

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

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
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

        public String getReceiver_nick_name() {
            return receiver_nick_name;
        }

        public void setReceiver_nick_name(String receiver_nick_name) {
            this.receiver_nick_name = receiver_nick_name;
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

        /**
         * Keeps the whole pipe-joined string. Callers must split it on "|" themselves, and because
         * "|" is a regex metacharacter, a String.split call needs it escaped.
         */
        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getJump_url() {
            return jump_url;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public long getSend_time() {
            return send_time;
        }

        public void setSend_time(long send_time) {
            this.send_time = send_time;
        }

        public long getExt_info() {
            return ext_info;
        }

        /**
         * Stored as a long like send_time; no conversion to a date object happens here.
         */
        public void setExt_info(long ext_info) {
            this.ext_info = ext_info;
        }

        public int getIs_unread() {
            return is_unread;
        }

        public void setIs_unread(int is_unread) {
            this.is_unread = is_unread;
        }

        public int getIs_reply() {
            return is_reply;
        }

        public void setIs_reply(int is_reply) {
            this.is_reply = is_reply;
        }
    }
}
