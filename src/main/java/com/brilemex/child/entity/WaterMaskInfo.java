/*
 * Holds the watermark reply, nested as data and then nav: nav carries two watermark texts and a
 * time_state number. Each level is null until its setter runs, so reading the texts means checking
 * data and nav first.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class WaterMaskInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = 481001112875380413L;

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = -4487988081573973224L;

        private Nav nav;

        public Nav getNav() {
            return nav;
        }

        public void setNav(Nav nav) {
            this.nav = nav;
        }

        /**
         * Keeps both texts side by side, so a caller picks watermark or watermark1 by its own
         * rule; nothing here chooses between them.
         */
        public static class Nav implements Serializable {

            private static final long serialVersionUID = -1620204377380071409L;

            private String watermark; // 公开视频的水印文字
            private String watermark1; // 其他视频的水印文字
            /**
             * A plain int whose range is not checked here.
             */
            private int time_state; // 1 表示一分钟

            public String getWatermark() {
                return watermark;
            }

            public void setWatermark(String watermark) {
                this.watermark = watermark;
            }

            public String getWatermark1() {
                return watermark1;
            }

            public void setWatermark1(String watermark1) {
                this.watermark1 = watermark1;
            }

            public int getTime_state() {
                return time_state;
            }

            public void setTime_state(int time_state) {
                this.time_state = time_state;
            }
        }
    }
}
