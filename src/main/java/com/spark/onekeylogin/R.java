package com.spark.onekeylogin;

/**
 * @description <资源id>
 * ================================================
 */
public final class R{
    private R(){
    }
    public static final class drawable{
        private drawable(){
        }
        public static final int backbutton = 2131165286;//返回按钮
        public static final int login_btn_bg2 = 2131165337;//登录按钮的背景图片
        public static final int onekey_login = 2131165379;
        public static final int roundicon = 2131165380;
    }
    public static final class id{
        private id(){
        }
        public static final int headerimageView = 2131230933;
        public static final int imageButton = 2131230948;
    }
    public static final class layout{
        private layout(){
        }
        public final static int  bottoms = 2131427361;
    }

}
