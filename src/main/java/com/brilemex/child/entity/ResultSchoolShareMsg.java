/*
 * Models one page of shared messages, each with its likes, its comments and, for video messages
 * created on the device, the state of a local upload. ResultSchoolShareMsg holds the message list
 * with the page number and an is_continue flag. Each SchoolShareMessage links to one PraiseItem,
 * which lists PraiseUser entries, to a list of CommentItem entries and, for a local upload, to an
 * UploadItem with the paths and class choices for that upload. Local and server messages share one
 * type and are told apart by uniqueId and uploadStatus, which stay 0 unless they are set.
 */
package com.brilemex.child.entity;

import com.zennotra.kindergarten.TabCode;
import java.io.Serializable;
import java.util.List;

public class ResultSchoolShareMsg extends ResultBase implements Serializable {

    private static final long serialVersionUID = 1964790080611381787L;

    private List<SchoolShareMessage> data;
    /**
     * An int that reads 0 if never set, so a caller cannot tell page 0 from a missing page number.
     */
    private int page; // 当前分页
    /**
     * Kept as a raw int with no boolean helper, unlike is_video, so callers compare the value
     * themselves.
     */
    private int is_continue; // 是否继续分页

    public List<SchoolShareMessage> getData() {
        return data;
    }

    public void setData(List<SchoolShareMessage> data) {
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

    public static class SchoolShareMessage implements Serializable {

        private static final long serialVersionUID = -3156777642942712060L;

        /**
         * The message id is a String, so comparisons must use equals rather than ==.
         */
        private String msg_id;
        private int sender;
        private String user_name;
        private String nick_name;
        private String avatar;
        private String content;
        /**
         * To get the single images, the String has to be split on the pipe. With String.split the
         * pipe must be escaped as "\\|", because an unescaped | is an empty regex alternation:
         * "a|b".split("|") gives a, |, b instead of a, b.
         */
        private String image_url; // 多张图片以 | 分隔
        /**
         * A separate String with no separator stated here; nothing in this class keeps it in step
         * with image_url.
         */
        private String thumb_urls;
        private int is_video; // 1 视频消息
        private String video_link;
        private String video_cover;
        private long send_time;
        /**
         * Holds a single PraiseItem, not a list. The individual likers sit in its likers list, so
         * counting likes means getLike_list().getLikers().size(), with a null check at each step.
         */
        private PraiseItem like_list;
        private List<CommentItem> comment_list;
        /**
         * A long field starts at 0, so a message built from server data keeps 0 here; a local
         * message only stands apart once a nonzero value is set.
         */
        private long uniqueId; // 本地上传中的视频消息的标识，0 表示服务器返回的消息
        /**
         * Starts at 0 like every int field, so a message reports a local upload state only after
         * setUploadStatus has been called with one of the constants below.
         */
        private int uploadStatus;
        private UploadItem uploadItem;

        /** uploadStatus：本地上传中的视频消息的状态，0 表示不是本地上传的消息 */
        public static final int STATUS_UPLOAD_VIDEO_INIT = 1;
        /**
         * Together with the constant above, the six states take the values 1 to 6, the first three
         * named for the video itself and the last three for its info. Nothing in this class moves
         * uploadStatus between them; the order comes from the code that calls setUploadStatus.
         */
        public static final int STATUS_UPLOAD_VIDEO_SUCCESS = 2;
        public static final int STATUS_UPLOAD_VIDEO_FAIL = 3;
        public static final int STATUS_UPLOAD_VIDEO_INFO_INIT = 4;
        public static final int STATUS_UPLOAD_VIDEO_INFO_SUCCESS = 5;
        public static final int STATUS_UPLOAD_VIDEO_INFO_FAIL = 6;


        /**
         * True only for exactly 1; 0, 2 or any other value all count as not a video.
         */
        public boolean isVideo() {
            return is_video == 1;
        }

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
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

        public String getThumb_urls() {
            return thumb_urls;
        }

        public void setThumb_urls(String thumb_urls) {
            this.thumb_urls = thumb_urls;
        }

        public int getIs_video() {
            return is_video;
        }

        public void setIs_video(int is_video) {
            this.is_video = is_video;
        }

        public String getVideo_link() {
            return video_link;
        }

        public void setVideo_link(String video_link) {
            this.video_link = video_link;
        }

        public String getVideo_cover() {
            return video_cover;
        }

        public void setVideo_cover(String video_cover) {
            this.video_cover = video_cover;
        }

        public long getSend_time() {
            return send_time;
        }

        public void setSend_time(long send_time) {
            this.send_time = send_time;
        }

        public PraiseItem getLike_list() {
            return like_list;
        }

        public void setLike_list(PraiseItem like_list) {
            this.like_list = like_list;
        }

        public List<CommentItem> getComment_list() {
            return comment_list;
        }

        public void setComment_list(List<CommentItem> comment_list) {
            this.comment_list = comment_list;
        }

        public long getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(long uniqueId) {
            this.uniqueId = uniqueId;
        }

        public int getUploadStatus() {
            return uploadStatus;
        }

        public void setUploadStatus(int uploadStatus) {
            this.uploadStatus = uploadStatus;
        }

        public UploadItem getUploadItem() {
            return uploadItem;
        }

        public void setUploadItem(UploadItem uploadItem) {
            this.uploadItem = uploadItem;
        }

        /**
         * Holds what a local video upload needs: file paths, recording time, text, message type
         * and class choices. Its uniqueId is a separate field from the outer message's uniqueId,
         * and nothing in these classes keeps the two equal.
         */
        public static class UploadItem implements Serializable {

            private static final long serialVersionUID = 2367506700339695343L;

            private String videoPath;
            private String tempVideoPath;
            private String videoPreviewPath;
            /**
             * videoShowFlag, recordTime and msgType are plain ints with no constants defined here,
             * and each reads 0 until set.
             */
            private int videoShowFlag;
            private int recordTime;
            private long uniqueId;
            private String content;
            private int msgType;
            /**
             * Defaults to false, so an UploadItem built without setting it reports that no class
             * has to be chosen.
             */
            private boolean shouldSelectClass;
            private String selectedClassId;
            /**
             * classList and selectClassList are two independent lists of TabCode. Nothing here
             * checks that selected entries also appear in classList, or that selectedClassId
             * matches any of them.
             */
            private List<TabCode> classList;
            private List<TabCode> selectClassList;

            public String getVideoPath() {
                return videoPath;
            }

            public void setVideoPath(String videoPath) {
                this.videoPath = videoPath;
            }

            public String getTempVideoPath() {
                return tempVideoPath;
            }

            public void setTempVideoPath(String tempVideoPath) {
                this.tempVideoPath = tempVideoPath;
            }

            public String getVideoPreviewPath() {
                return videoPreviewPath;
            }

            public void setVideoPreviewPath(String videoPreviewPath) {
                this.videoPreviewPath = videoPreviewPath;
            }

            public int getVideoShowFlag() {
                return videoShowFlag;
            }

            public void setVideoShowFlag(int videoShowFlag) {
                this.videoShowFlag = videoShowFlag;
            }

            public int getRecordTime() {
                return recordTime;
            }

            public void setRecordTime(int recordTime) {
                this.recordTime = recordTime;
            }

            public long getUniqueId() {
                return uniqueId;
            }

            public void setUniqueId(long uniqueId) {
                this.uniqueId = uniqueId;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getMsgType() {
                return msgType;
            }

            public void setMsgType(int msgType) {
                this.msgType = msgType;
            }

            public boolean isShouldSelectClass() {
                return shouldSelectClass;
            }

            public void setShouldSelectClass(boolean shouldSelectClass) {
                this.shouldSelectClass = shouldSelectClass;
            }

            public String getSelectedClassId() {
                return selectedClassId;
            }

            public void setSelectedClassId(String selectedClassId) {
                this.selectedClassId = selectedClassId;
            }

            public List<TabCode> getClassList() {
                return classList;
            }

            public void setClassList(List<TabCode> classList) {
                this.classList = classList;
            }

            public List<TabCode> getSelectClassList() {
                return selectClassList;
            }

            public void setSelectClassList(List<TabCode> selectClassList) {
                this.selectClassList = selectClassList;
            }
        }
    }

    /**
     * Groups the likes of one message: like_id is an int, and likers is a list that stays null
     * until set.
     */
    public static class PraiseItem implements Serializable {

        private static final long serialVersionUID = 1162191041992403232L;

        private int like_id;
        private List<PraiseUser> likers;

        public int getLike_id() {
            return like_id;
        }

        public void setLike_id(int like_id) {
            this.like_id = like_id;
        }

        public List<PraiseUser> getLikers() {
            return likers;
        }

        public void setLikers(List<PraiseUser> likers) {
            this.likers = likers;
        }
    }

    /**
     * A liker is identified only by user_name and nick_name, with no numeric id, unlike
     * CommentItem, which also has user_id.
     */
    public static class PraiseUser implements Serializable {

        private static final long serialVersionUID = -854222643011027053L;

        private String user_name;
        private String nick_name;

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
    }

    /**
     * One comment on a message. comment_id and user_id are ints that read 0 when missing, and
     * add_time is a long like the message's send_time.
     */
    public static class CommentItem implements Serializable {

        private static final long serialVersionUID = 1823719934907660295L;

        private int comment_id;
        private int user_id;
        private String user_name;
        private String content;
        private long add_time;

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

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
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
