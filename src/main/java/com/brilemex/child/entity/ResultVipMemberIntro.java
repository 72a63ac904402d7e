/*
 * Holds the VIP intro reply: a data object with banners, the privileges members get, and a list of
 * media entries that reuses ResultSchoolMediaInfo.Data. VipMemberIntroFragment reads only the
 * first banner's image and the privilege list, drawing each privilege's title, text and picture in
 * one row. Each list starts null until its setter runs, so readers check for null before use.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultVipMemberIntro extends ResultBase implements Serializable {

    private static final long serialVersionUID = -45079583168621027L;

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 568756855919562360L;

        /**
         * Banner entries carry only an image string. VipMemberIntroFragment shows the image of the
         * first entry alone and skips it when that string is empty.
         */
        private List<Banner> banner;

        /** What a VIP member gets, and the VIP zone's media. */
        private List<Privilege> privilege;
        /**
         * Items are ResultSchoolMediaInfo.Data objects rather than a type of this class, so their
         * fields are whatever that class defines.
         */
        private List<ResultSchoolMediaInfo.Data> medias;

        public List<Privilege> getPrivilege() {
            return privilege;
        }

        public void setPrivilege(List<Privilege> privilege) {
            this.privilege = privilege;
        }

        public List<ResultSchoolMediaInfo.Data> getMedias() {
            return medias;
        }

        public void setMedias(List<ResultSchoolMediaInfo.Data> medias) {
            this.medias = medias;
        }

        /**
         * One thing that VIP members get: its title, its text and its picture.
         */
        public static class Privilege implements Serializable {

            private static final long serialVersionUID = 6512934468240173321L;

            private String title;
            private String desc;
            private String img_url;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getImg_url() {
                return img_url;
            }

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }
        }

        public List<Banner> getBanner() {
            return banner;
        }

        public void setBanner(List<Banner> banner) {
            this.banner = banner;
        }

        /**
         * Holds just one image string per banner.
         */
        public static class Banner implements Serializable {

            private static final long serialVersionUID = 4057824396536041454L;

            private String img_url;

            public String getImg_url() {
                return img_url;
            }

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }
        }
    }
}
