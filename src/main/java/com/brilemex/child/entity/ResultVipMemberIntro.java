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

        private List<Banner> banner;

        public List<Banner> getBanner() {
            return banner;
        }

        public void setBanner(List<Banner> banner) {
            this.banner = banner;
        }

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
