package com.alrovo.example.videoedit;

public final class R {
    public static final class color {
        public static final int colorAccent = 2131558452;
        public static final int colorPrimary = 2131558453;
        public static final int colorPrimaryDark = 2131558454;
    }
    
    public static final class drawable {
        public static final int ic_launcher = 2130838575;
        public static final int ic_launcher_round = 2130838576;
        public static final int handle_left = 2130838197;
        public static final int lf_ugc_publish_pos = 2130839021;
        public static final int upload_overlay_black = 2130839504;
        public static final int upload_overlay_trans = 2130839505;
    }
    
    public static final class id {
        public static final int id_image = 2131628015;
    }
    
    public static final class layout {
        public static final int video_item = 2130903735;
    }
    
    public static final class string {
        public static final int app_name = 2131230824;
    }
}
