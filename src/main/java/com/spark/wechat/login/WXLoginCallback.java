/*
 * Receives the outcomes of a WeChat login: log text, a failed initialisation, a missing WeChat
 * app, or the auth result.
 */
package com.spark.wechat.login;

/**
 * 微信登录回调，由C#实现
 */
public interface WXLoginCallback {
    void OnLog(String msg);

    void OnInitFail();

    void OnNotInstalled();

    /**
     * code is empty unless errCode is ERR_OK.
     */
    void OnLogin(int errCode, String code);
}
