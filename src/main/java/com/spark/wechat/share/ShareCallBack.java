/*
 * Callback through which WeChat sharing sends log messages back to its caller.
 */
package com.spark.wechat.share;

/**
 * 微信分享回调，由C#实现
 */
public interface ShareCallBack {
    void OnLog(String msg);
}
