package com.ab;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020040;
        public static final int ic_pulltorefresh_arrow=0x7f020041;
        public static final int ic_pulltorefresh_arrow_up=0x7f020042;
    }
    public static final class id {
        public static final int pull_to_refresh_header=0x7f0900e1;
        public static final int pull_to_load_progress=0x7f0900e2;
        public static final int pull_to_load_image=0x7f0900e3;
        public static final int pull_to_load_text=0x7f0900e4;
        public static final int pull_to_refresh_progress=0x7f0900e5;
        public static final int pull_to_refresh_image=0x7f0900e6;
        public static final int pull_to_refresh_text=0x7f0900e7;
        public static final int pull_to_refresh_updated_at=0x7f0900e8;
    }
    public static final class layout {
        public static final int refresh_footer=0x7f030036;
        public static final int refresh_header=0x7f030037;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int pull_to_refresh_pull_label=0x7f050001;
        public static final int pull_to_refresh_release_label=0x7f050002;
        public static final int pull_to_refresh_refreshing_label=0x7f050003;
        public static final int pull_to_refresh_footer_release_label=0x7f050004;
        public static final int pull_to_refresh_footer_pull_label=0x7f050005;
        public static final int pull_to_refresh_footer_refreshing_label=0x7f050006;
        public static final int pull_to_refresh_update_date=0x7f050007;
    }
}
