package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultMediaCommentInATypeId extends ResultBase implements Serializable {

    private static final long serialVersionUID = 3013644424021822877L;

    private Data data;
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

        private int favorable_rate;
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
        }
    }
}
