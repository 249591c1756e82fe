package com.spark.privacysupport;

public final class R {
    private R(){}
    public static final class color {
        private color(){}
        public static final int black = 2131034145;
        public static final int ic_launcher_background = 2131034221;
        public static final int purple_200 = 2131034700;
        public static final int purple_500 = 2131034701;
        public static final int purple_700 = 2131034702;
        public static final int teal_200 = 2131034717;
        public static final int teal_700 = 2131034718;
        public static final int white = 2131034727;
    }
    public static final class drawable {
        private drawable(){}
        public static final int drawable_round_edge = 2131165320;
        public static final int ic_launcher_background = 2131165326;
        public static final int ic_launcher_foreground = 2131165327;
    }
    public static final class id {
        private id(){}
        public static final int agree = 2131230792;
        public static final int content = 2131230860;
        public static final int ll = 2131230971;
        public static final int refuse = 2131231074;
        public static final int root_splash_login = 2131231080;
        public static final int title = 2131231180;
    }
    public static final class layout {
        private layout(){}
        public static final int activity_agreement=2131427356;
        public static final int dialog_privacy=2131427378;
    }
    public static final class mipmap {
        private mipmap(){}
        public static final int ic_launcher = 2131492866;
        public static final int ic_launcher_round = 2131492868;
    }
    public static final class string {
        private string(){}
        public static final int app_name = 2131624029;
        public static final int childprivacy = 2131624038;
        public static final int regprotocol = 2131624195;
        public static final int doublereduct = 2131624059;
        public static final int privacy = 2131624192;
    }
    public static final class style {
        private style(){}
        public static final int Theme_PrivacyProtocol = 2131690053;
    }
}
