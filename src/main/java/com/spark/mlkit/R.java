package com.spark.mlkit;

public final class R {
    private R() {}
    public static final class id {
        public static final int imageView = 0x7f0800e5;
        public static final int linearLayout = 0x7f0800f8;
        public static final int native_share_app_icon = 0x7f080135;
        public static final int native_share_app_name = 0x7f080136;
        public static final int native_share_grid_view_holder = 0x7f080137;
        public static final int textView = 0x7f0801be;

        private id() {}
    }

    public static final class layout {
        public static final int native_share_custom_dialog_holder = 0x7f0b0063;
        public static final int native_share_grid_element = 0x7f0b0064;
        public static final int native_share_grid_view = 0x7f0b0065;

        private layout() {}
    }

    public static final class style {
        public static final int Theme_NativeShareTransparent = 0x7f0f0244;

        private style() {}
    }
}
