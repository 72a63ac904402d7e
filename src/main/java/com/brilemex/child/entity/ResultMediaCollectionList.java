/*
 * Lists MediaCollectionInfo entries, each a ResultSchoolMediaInfo.Data extended with a
 * favorite_id, a media_name and an image_url.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultMediaCollectionList extends ResultBase implements Serializable {

    private static final long serialVersionUID = 235806885621470487L;

    private List<MediaCollectionInfo> data;

    public List<MediaCollectionInfo> getData() {
        return data;
    }

    public void setData(List<MediaCollectionInfo> data) {
        this.data = data;
    }

    /**
     * Because it subclasses ResultSchoolMediaInfo.Data, an instance can go anywhere that type is
     * accepted, such as the media lists in ResultGoldAnchorPerson and ResultLearnResourceData.
     */
    public static class MediaCollectionInfo extends ResultSchoolMediaInfo.Data implements Serializable {

        private static final long serialVersionUID = 640551800049893097L;

        /**
         * An int that stays 0 until set, so a 0 cannot be told apart from a missing favorite id.
         */
        private int favorite_id;
        private String media_name;
        private String image_url;

        public int getFavorite_id() {
            return favorite_id;
        }

        public void setFavorite_id(int favorite_id) {
            this.favorite_id = favorite_id;
        }

        public String getMedia_name() {
            return media_name;
        }

        public void setMedia_name(String media_name) {
            this.media_name = media_name;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }
}
