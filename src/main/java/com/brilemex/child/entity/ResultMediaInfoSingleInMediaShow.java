/*
 * Describes one shared media item. Its data holds a MediaShowDetail with the sender, the text and
 * image, the child, school and teacher names, share and book links, and either audio or video
 * fields chosen by is_audio. It also carries is_favor, a comment count, the upvoting users as
 * UpvoteUser entries and the comments as CommentInfo entries. isAudio() is the one method that
 * computes anything, turning the int flag into a boolean.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultMediaInfoSingleInMediaShow extends ResultBase implements Serializable {

    private static final long serialVersionUID = 2558815165735678163L;

    private MediaShowDetail data;

    public MediaShowDetail getData() {
        return data;
    }

    public void setData(MediaShowDetail data) {
        this.data = data;
    }

    public static class MediaShowDetail implements Serializable {

        private static final long serialVersionUID = -2729789706231448100L;

        /**
         * sender is an int id and sender_name is its display string; nothing here checks that the
         * two agree.
         */
        private int sender;
        private String sender_name;
        private String avatar;
        private String title;
        private String content;
        /**
         * Stored as one string; unlike HomeworkInfo.image_url, no delimiter is given for it here.
         */
        private String image_url;
        private String child_name;
        private String school_name;
        private String teacher;
        /**
         * A long whose unit this code does not fix.
         */
        private long send_time;
        private String share_url;
        private String book_link;
        /**
         * The voice fields go with 1 and the video_link, video_length and video_cover fields go
         * with 0. Setters never clear the other set, so read only the set that the flag selects.
         */
        private int is_audio; // 1 音频，0 视频
        private String voice_link;
        private int voice_length;
        private String video_link;
        private int video_length;
        private String video_cover;
        /**
         * An int flag that defaults to 0 when unset; no method here turns it into a boolean the
         * way isAudio() does for is_audio.
         */
        private int is_favor;
        /**
         * Kept as a separate count, and nothing here keeps it equal to comment.size().
         */
        private int comment_count;
        /**
         * Both lists stay null until set and are stored by reference, so edits made through a
         * getter change this object.
         */
        private List<UpvoteUser> upvote_users;
        private List<CommentInfo> comment;

        /**
         * Returns true only when is_audio is exactly 1. A value of 0 gives false, and so does any
         * other value such as 2 or -1, all of which are treated as video. Under JavaBeans naming
         * this also forms a read-only boolean property named audio, next to the is_audio property
         * formed by getIs_audio and setIs_audio.
         */
        public boolean isAudio() {
            return is_audio == 1;
        }

        public int getSender() {
            return sender;
        }

        public void setSender(int sender) {
            this.sender = sender;
        }

        public String getSender_name() {
            return sender_name;
        }

        public void setSender_name(String sender_name) {
            this.sender_name = sender_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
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

        public String getChild_name() {
            return child_name;
        }

        public void setChild_name(String child_name) {
            this.child_name = child_name;
        }

        public String getSchool_name() {
            return school_name;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }

        public long getSend_time() {
            return send_time;
        }

        public void setSend_time(long send_time) {
            this.send_time = send_time;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getBook_link() {
            return book_link;
        }

        public void setBook_link(String book_link) {
            this.book_link = book_link;
        }

        /**
         * Returns the raw int, so a caller can see values other than 0 and 1 that isAudio() folds
         * into false.
         */
        public int getIs_audio() {
            return is_audio;
        }

        /**
         * Setting 1 makes isAudio() return true at once, because it reads this field on every call
         * with no cached copy.
         */
        public void setIs_audio(int is_audio) {
            this.is_audio = is_audio;
        }

        public String getVoice_link() {
            return voice_link;
        }

        public void setVoice_link(String voice_link) {
            this.voice_link = voice_link;
        }

        public int getVoice_length() {
            return voice_length;
        }

        public void setVoice_length(int voice_length) {
            this.voice_length = voice_length;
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

        public int getIs_favor() {
            return is_favor;
        }

        public void setIs_favor(int is_favor) {
            this.is_favor = is_favor;
        }

        public int getComment_count() {
            return comment_count;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public List<UpvoteUser> getUpvote_users() {
            return upvote_users;
        }

        public void setUpvote_users(List<UpvoteUser> upvote_users) {
            this.upvote_users = upvote_users;
        }

        public List<CommentInfo> getComment() {
            return comment;
        }

        public void setComment(List<CommentInfo> comment) {
            this.comment = comment;
        }

        /**
         * Holds only an int user_id and a nick_name, with no content or time as CommentInfo has.
         */
        public static class UpvoteUser implements Serializable {

            private static final long serialVersionUID = -918314243915487840L;

            /**
             * An int, while Comment.uid in ResultMediaCommentInATypeId is a String, so ids from
             * the two classes need conversion before they can be compared.
             */
            private int user_id;
            private String nick_name;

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
        }

        /**
         * Each entry carries its own msg_id, user_id, nick_name, content and add_time, and the
         * list keeps entries in the order given.
         */
        public static class CommentInfo implements Serializable {

            private static final long serialVersionUID = -1058368220627756213L;

            private int msg_id;
            private int user_id;
            private String nick_name;
            private String content;
            /**
             * A long whose unit this code does not set, so compare it only with values of the same
             * kind.
             */
            private long add_time;

            public int getMsg_id() {
                return msg_id;
            }

            public void setMsg_id(int msg_id) {
                this.msg_id = msg_id;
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
        }
    }
}
