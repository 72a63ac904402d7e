/*
 * Holds a reply whose data object wraps a list of video entries. Each entry has a numeric media
 * id, a name, a thumbnail image string and an is_audio int. Reading a video means walking from the
 * reply to data to video, and any of these levels may be null if its setter never ran.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultVideoDislikeListInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = 3283192968263583251L;

    private Info data;

    public Info getData() {
        return data;
    }

    public void setData(Info data) {
        this.data = data;
    }

    public static class Info implements Serializable {

        private static final long serialVersionUID = 165278926754376915L;

        private List<VideoInfo> video;

        public List<VideoInfo> getVideo() {
            return video;
        }

        public void setVideo(List<VideoInfo> video) {
            this.video = video;
        }

        /**
         * Inside Info, this nested type shadows the top-level VideoInfo of the same package. Code
         * outside must write ResultVideoDislikeListInfo.Info.VideoInfo to reach this one.
         */
        public static class VideoInfo implements Serializable {

            private static final long serialVersionUID = -4528268125377511551L;

            private int media_id;
            private String name;
            private String thumb_img;
            private int is_audio;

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

            public int getIs_audio() {
                return is_audio;
            }

            public void setIs_audio(int is_audio) {
                this.is_audio = is_audio;
            }
        }
    }
}
