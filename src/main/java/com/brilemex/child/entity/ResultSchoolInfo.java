/*
 * Holds one school record on top of ResultBase. The result holds a SchoolInfo with an int id and
 * name, province, city, address, phone and intro strings, and the SchoolInfo in turn holds a
 * BannerImage with four banner strings. Each accessor only reads or writes its field. All three
 * classes are Serializable with their own serialVersionUID; each must be Serializable because
 * serializing the result also writes the nested objects.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultSchoolInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = 1700538632008385337L;

    /**
     * Null until set. Reaching a banner means calling getData and then getBanner, and either call
     * may return null.
     */
    private SchoolInfo data;

    public SchoolInfo getData() {
        return data;
    }

    public void setData(SchoolInfo data) {
        this.data = data;
    }

    public static class SchoolInfo implements Serializable {

        private static final long serialVersionUID = -3105192300741341512L;

        /**
         * This is 0 when never set, since int fields default to 0.
         */
        private int school_id;
        private String name;
        private String province;
        private String city;
        private String address;
        /**
         * Kept as a String, not a number, so leading zeros and separators survive.
         */
        private String phone;
        private String intro;
        /**
         * Null when no banner object was set; this is separate from any of the four strings inside
         * it being null.
         */
        private BannerImage banner;

        public int getSchool_id() {
            return school_id;
        }

        public void setSchool_id(int school_id) {
            this.school_id = school_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public BannerImage getBanner() {
            return banner;
        }

        public void setBanner(BannerImage banner) {
            this.banner = banner;
        }

        /**
         * Uses four fixed fields rather than a list, so there are always four slots and any of
         * them may be null. Code that wants the banners in order must read banner1 to banner4 one
         * by one.
         */
        public static class BannerImage implements Serializable {

            private static final long serialVersionUID = -2010975263096637389L;

            private String banner1;
            private String banner2;
            private String banner3;
            private String banner4;

            public String getBanner1() {
                return banner1;
            }

            public void setBanner1(String banner1) {
                this.banner1 = banner1;
            }

            public String getBanner2() {
                return banner2;
            }

            public void setBanner2(String banner2) {
                this.banner2 = banner2;
            }

            public String getBanner3() {
                return banner3;
            }

            public void setBanner3(String banner3) {
                this.banner3 = banner3;
            }

            public String getBanner4() {
                return banner4;
            }

            public void setBanner4(String banner4) {
                this.banner4 = banner4;
            }
        }
    }
}
