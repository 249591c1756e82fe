/*
 * Starts a WeChat authorization request through the shared InitUtils.api and reports each step and
 * each early exit to a statically stored WXLoginCallback. It exits with OnInitFail when there is
 * no handle and with OnNotInstalled when the app is absent.
 */
package com.spark.wechat.login;

import com.spark.wechat.InitUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信登录
 */
public class LoginUtils {
    public static WXLoginCallback unityListener = null;


    public static void login(WXLoginCallback listener){
        unityListener = listener;
        // The listener must be non-null, because it is used before any check.
        unityListener.OnLog("wechat - login " + unityListener);
        if (InitUtils.api == null) {
            unityListener.OnLog("wechat - login - InitUtils.api == null");
            unityListener.OnInitFail();
            return;
        }

        if (!InitUtils.api.isWXAppInstalled()) {
            unityListener.OnLog("wechat - login - noInstalled");
            unityListener.OnNotInstalled();
            return;
        }

        unityListener.OnLog("wechat - startLogin");
        SendAuth.Req req = new SendAuth.Req();

        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";

        InitUtils.api.sendReq(req);

    }


}
