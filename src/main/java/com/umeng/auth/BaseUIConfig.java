/*
 * Base of the login page styles. It keeps the activity, its application context and the verify
 * helper, and subclasses apply their page settings in configAuthPage. updateScreenSize turns the
 * display size into dp for the orientation the page will use and stores the width and height in
 * the public fields, so subclasses can lay the page out from them.
 */
package com.umeng.auth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import com.umeng.AppUtils;
import com.umeng.umverify.UMVerifyHelper;

/**
 * Base of the one-key login page styles.
 */
public abstract class BaseUIConfig {
    public Activity mActivity;
    public Context mContext;
    public UMVerifyHelper mAuthHelper;
    public int mScreenWidthDp;
    public int mScreenHeightDp;

    public BaseUIConfig(Activity activity, UMVerifyHelper authHelper) {
        mActivity = activity;
        // Resources and display metrics are read through the application context, not the
        // activity.
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    public abstract void configAuthPage();

    /**
     * Does nothing by default, and subclasses may override it.
     */
    public void onResume() {
    }

    /**
     * The screen's size in dp as the page will be shown: the longer side is the width for a
     * landscape orientation and the height otherwise.
     */
    protected void updateScreenSize(int authPageScreenOrientation) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Taking the longer and shorter sides keeps the result independent of the current
        // rotation: 1080x2340 px at density 3 gives 780 dp and 360 dp, so a landscape page gets a
        // width of 780 and a height of 360.
        int longer = AppUtils.px2dp(mContext, Math.max(metrics.widthPixels, metrics.heightPixels));
        int shorter = AppUtils.px2dp(mContext, Math.min(metrics.widthPixels, metrics.heightPixels));
        boolean landscape = authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        mScreenWidthDp = landscape ? longer : shorter;
        mScreenHeightDp = landscape ? shorter : longer;
    }
}
