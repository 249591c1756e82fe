/*
 * Holds the process-wide WeChat OpenSDK handle and the activity it was made with in static fields
 * that the login and share helpers read. Because of this, registerApp must run before any of them,
 * and calling it again replaces the handle.
 */
package com.spark.wechat;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 注册Wechat初始化
 */
public class InitUtils {
    private static boolean isRegister = false;
    public static Activity unityActivity = null;

    public static IWXAPI api;

    public static void registerApp(Activity context, String wechatid) {
        isRegister = true;
        Constants.WX_APP_ID = wechatid;
        unityActivity = context;
        api = WXAPIFactory.createWXAPI(context, wechatid, true);
        if (null != api) {
            Log.d("wechat", "registerApp: " + wechatid);
            api.registerApp(wechatid);
        }

    }

    public static boolean checkInstalled() {
        if (isRegister) {
            // isRegister is set before the handle is created, so this check only detects that
            // registerApp was never called.
            return api.isWXAppInstalled();
        }
        Log.d("wechat", "wx is not init");
        return false;
    }

}
