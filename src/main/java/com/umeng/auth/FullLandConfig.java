/*
 * Sets up a landscape full-screen authorization page and keeps the host activity's orientation
 * intact around it. configAuthPage first records the activity's requested orientation, then
 * installs a click listener that reacts to SDK event codes, replaces earlier registered layouts
 * with a custom back-button overlay, and sizes the number field, login button and switch link from
 * the screen's dp dimensions. onResume compares the current requested orientation with the saved
 * one and puts it back if they differ. The listener, the overlay and the UI config all act through
 * the mAuthHelper and mActivity held by the base class.
 */
package com.umeng.auth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.spark.onekeylogin.R;
import com.umeng.AppUtils;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.view.UMAbstractPnsViewDelegate;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FullLandConfig extends BaseUIConfig {

    private final String TAG = "全屏横屏样式";

    /**
     * 该界面执行前Activity方向
     */
    private int mOldScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    public FullLandConfig(Activity activity, UMVerifyHelper mAuthHelper) {
        super(activity, mAuthHelper);
    }

    @Override
    public void configAuthPage() {
        // Read before any of the landscape setup below, so the saved value is the orientation the
        // activity asked for before the page.
        mOldScreenOrientation = mActivity.getRequestedOrientation();
        //region 授权页各种点击事件
        mAuthHelper.setUIClickListener(new UMAuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                // Parsing and the getBoolean or getString lookups all throw JSONException on a
                // malformed payload or missing key; the empty catch then skips the whole event
                // silently.
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    // Codes not listed here fall through the switch and are ignored.
                    switch (code) {
                        case "700003": // 点击checkbox
                            Log.e(TAG, "checkbox状态变为" + jsonObj.getBoolean("isChecked"));
                            break;
                        case "700004": // 点击协议
                            String name = jsonObj.getString("name");
                            String url = jsonObj.getString("url");

                            Log.e(TAG, "点击协议，name: " + name + ", url: " + url);
                            break;
                        case "700002": // 点击登录按钮
                            // The listener only informs: an unchecked box shows this toast, while
                            // the SDK's own toast is hidden by setLogBtnToastHidden(true) further
                            // down, so this is the only prompt the user sees.
                            if (!jsonObj.getBoolean("isChecked")) {//没有勾选
                                Toast.makeText(mContext, "请阅读并勾选底部用户协议。", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "700000": // 点击返回按钮
                            Log.e(TAG, "点击了授权页默认返回按钮");
                            // Back and switch-login handle the same way: close the SDK page, then
                            // finish the host activity as well.
                            mAuthHelper.quitLoginPage();
                            mActivity.finish();
                            break;
                        case "700001": // 点击切换其他登录方式
                            Log.e(TAG, "点击了授权页默认切换其他登录方式");
                            mAuthHelper.quitLoginPage();
                            mActivity.finish();
                            break;
                    }

                } catch (JSONException e) {

                }
            }
        });
        //endregion

        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        mAuthHelper.closeAuthPageReturnBack(true);
        mAuthHelper.keepAuthPageLandscapeFullScreen(true);
        mAuthHelper.expandAuthPageCheckedScope(true);

        // Pixel sizes come from the host activity's default display as it is at this moment and
        // are converted to dp after the overlay is registered.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int widthPixels = displayMetrics.widthPixels;
        final int heightPixels = displayMetrics.heightPixels;

        mAuthHelper.addAuthRegisterXmlConfig(new UMAuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.bottoms, new UMAbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        int statusBarHeight = ImmersionBar.getStatusBarHeight(view.getContext());

                        // This lookup runs inside the delegate, so it searches the inflated
                        // bottoms layout; if the layout has no such button, the null check skips
                        // all styling.
                        ImageButton imagebutton = (ImageButton) findViewById(R.id.imageButton);
                        if (null != imagebutton) {
                            imagebutton.setImageResource(R.drawable.backbutton);
                            Drawable drawable = imagebutton.getDrawable();
                            int imageWidth = drawable.getIntrinsicWidth();
                            int imageHeight = drawable.getIntrinsicHeight();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imagebutton.getLayoutParams();

                            // 按钮尺寸取图像尺寸的1/4
                            layoutParams.width = (int) (imageWidth * 0.25);
                            // With a 96 by 96 drawable the button becomes 24 by 24; the casts
                            // truncate, so odd sizes round down.
                            layoutParams.height = (int) (imageHeight * 0.25);

                            // 应用新的布局参数
                            imagebutton.setLayoutParams(layoutParams);
                            // 放在左上角，状态栏下方
                            imagebutton.setY(statusBarHeight + (float) (layoutParams.height * 0.5));
                            // The offset is half a button from the left edge and half a button
                            // below the status bar; with a 60 px status bar and a 24 px button
                            // that gives x 12 and y 72.
                            imagebutton.setX(layoutParams.width * 0.5f);


                            // The same drawable is used as both image and background.
                            imagebutton.setBackgroundResource(R.drawable.backbutton);
                            imagebutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Unlike the default back handler in the listener, this only
                                    // closes the login page and leaves the host activity running.
                                    mAuthHelper.quitLoginPage();
                                }
                            });
                        }
                    }
                })
                .build());

        updateScreenSize(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        int screenHeightDp = AppUtils.px2dp(mActivity, heightPixels);
        int screenWidthDp = AppUtils.px2dp(mActivity, widthPixels);
        // 控件纵向位置的基准值
        int centerOffsetY = (screenHeightDp - 80) / 2;
        UMAuthUIConfig.Builder builder = new UMAuthUIConfig.Builder()
                .setStatusBarColor(Color.parseColor("#FFFFFF")) // 状态栏颜色
                .setStatusBarHidden(false) // 显示状态栏
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setNavColor(Color.TRANSPARENT) // 导航栏透明
                .setNavHidden(false) // 显示导航栏
                .setNavText("") // 移除标题文本
                .setWebNavColor(Color.parseColor("#FFFFFF")) // 协议页面导航栏颜色
                .setWebSupportedJavascript(true)


                .setNumberColor(Color.argb(229, 0, 0, 0)) // 设置手机号字体颜色
                .setNumFieldOffsetY(centerOffsetY - 80) // 设置手机号Y位置偏移量
                .setSloganText(" ") // 清空slogan文本
                .setLogBtnText("本机号码一键登录") // 登录按钮文字
                .setLogBtnTextSize(22)
                .setLogBtnOffsetY(centerOffsetY - 30) // 设置登录按钮Y位置偏移量
                .setLogBtnMarginLeftAndRight(screenWidthDp/3) // 设置登录按钮左右边距
                .setLogBtnWidth(screenWidthDp/3) // 设置登录按钮宽
                .setLogBtnBackgroundPath("login_btn_bg2") // 设置登录按钮背景资源
                .setLogBtnToastHidden(true) // 隐藏一键登录按钮的吐司提示
                .setSwitchAccHidden(false) // 显示切换账号按钮
                .setSwitchAccText("切换到其他登录方式 >") // 设置切换账号按钮文字
                .setSwitchAccTextColor(Color.GRAY) // 设置切换账号按钮颜色
                .setSwitchAccTextSize(18)
                .setSwitchOffsetY(centerOffsetY + 80)



                .setAppPrivacyOne("《用户注册协议》","https://static.example/agreements/user-register.html")
                .setAppPrivacyTwo("《隐私政策》", "https://static.example/agreements/privacy-policy.html")
                .setAppPrivacyColor(Color.GRAY, Color.BLACK)
                .setPrivacyAlertBtnTextSize(14)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setCheckBoxHeight(13)
                .setCheckBoxWidth(13)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Nothing takes effect until this call hands the finished builder to the helper.
        mAuthHelper.setAuthUIConfig(builder.create());
    }


    @Override
    public void onResume() {
        super.onResume();
        // 恢复进入授权页前的Activity方向
        if (mOldScreenOrientation != mActivity.getRequestedOrientation()) {
            // Reset only when the value differs, so a matching orientation causes no extra request
            // on each resume.
            mActivity.setRequestedOrientation(mOldScreenOrientation);
        }
    }
}
