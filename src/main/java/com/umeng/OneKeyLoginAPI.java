/*
 * Starts one-key login by choosing a page style, applying it to the verify helper, and then asking
 * for a login token. The style is configured before the token request so the page opens with those
 * settings, and the listener receives the outcome.
 */
package com.umeng;

import android.app.Activity;

import com.umeng.auth.BaseUIConfig;
import com.umeng.auth.DialogBottomConfig;
import com.umeng.auth.FullLandConfig;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;

/**
 * 一键登录: called from C#.
 */
public class OneKeyLoginAPI {
    /**
     * Set by the activity's environment check and number prefetch.
     */
    public static boolean isCanLogin = false;

    /**
     * Opens the login page, full-screen landscape or as a bottom dialog; the token or the failure
     * goes to the listener.
     */
    public static void openLoginPage(Activity activity, boolean dialogBottom, UMTokenResultListener listener) {
        UMVerifyHelper authHelper = UMVerifyHelper.getInstance(activity, listener);
        // dialogBottom picks the bottom dialog; false gives the full-screen landscape page, and
        // both take the same helper that will show the page.
        BaseUIConfig uiConfig = dialogBottom
                ? new DialogBottomConfig(activity, authHelper)
                : new FullLandConfig(activity, authHelper);
        uiConfig.configAuthPage();
        authHelper.getLoginToken(activity, 5000);
    }
}
