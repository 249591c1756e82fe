/*
 * Sets up the one-tap login authorization page as a half-height dialog anchored to the bottom of
 * the screen in sensor portrait. It clears any XML or view registrations left on the shared
 * helper, derives the dialog height and a layout unit from the screen height in dp, and places the
 * number field, slogan and login button at multiples of that unit before handing the built config
 * to the helper.
 */
package com.umeng.auth;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthUIConfig;

public class DialogBottomConfig extends BaseUIConfig {

    public DialogBottomConfig(Activity activity, UMVerifyHelper mAuthHelper) {
        super(activity, mAuthHelper);
    }

    @Override
    public void configAuthPage() {
        // Both removals come first so custom layouts or views registered earlier on the same
        // helper do not show up on this dialog.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        // Portrait is passed here to match the orientation set on the builder further down.
        updateScreenSize(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        //弹窗高度为屏幕高度的一半，其余控件的偏移与尺寸按此高度等分计算
        int dialogHeight = (int) (mScreenHeightDp * 0.5f);
        // The unit is a tenth of the dialog height minus 50, with integer division; for a screen
        // height of 800 dp the dialog is 400, the unit 35, so the number field sits at 45, the
        // slogan at 105 and the button at 140 with height 42.
        int offsetUnit = (dialogHeight - 50) / 10;

        mAuthHelper.setAuthUIConfig(new UMAuthUIConfig.Builder()

                //授权页隐私栏--协议1--显示文字&协议url
                .setAppPrivacyOne("《自定义隐私协议》", "https://www.baidu.com")

                //隐私栏((协议名称与顺序--协议前后的文字--协议文字颜色),(协议url文字颜色))
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))
                //登录页，协议web页返回键主题色
                .setWebViewStatusBarColor(Color.TRANSPARENT)

                //隐藏导航栏
                .setNavHidden(true)
                //隐藏切换到其他登录页按钮
                .setSwitchAccHidden(true)
                //复选框后的隐私条款是否默认选中
                .setPrivacyState(false)

                //隐藏复选框
                .setCheckboxHidden(true)

                //手机(掩码)
                .setNumFieldOffsetY(offsetUnit + 10)


                .setNumberSizeDp(17)
                //logo
                .setLogoImgPath("mytel_app_launcher")
                .setLogoOffsetY(0)
                .setLogoWidth(42)
                .setLogoHeight(42)
                //slogan
                .setSloganText("为了您的账号安全，请先绑定手机号")
                .setSloganOffsetY(offsetUnit * 3)
                .setSloganTextSizeDp(11)

                //登录按钮偏移量
                .setLogBtnOffsetY(offsetUnit * 4)
                //登录按钮--高度
                .setLogBtnHeight((int) (offsetUnit * 1.2))
                //登录按钮左右边距
                .setLogBtnMarginLeftAndRight(30)
                .setLogBtnTextSizeDp(20)
                //登录按钮背景图
                .setLogBtnBackgroundPath("login_btn_bg")



                // 授权页背景图
                .setPageBackgroundPath("dialog_page_background")

                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")

                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")

                .setDialogHeight(dialogHeight)
                //dialog在屏幕底部
                .setDialogBottom(true)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)


                .create());


    }
}
