/*
 * On WeChat's refresh broadcast, registers the stored app id with the shared API object again.
 */
package com.spark.wechat.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.spark.wechat.Constants;
import com.spark.wechat.InitUtils;

/**
 * WeChat's refresh broadcast: the app registers itself with WeChat again.
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // InitUtils.api and Constants.WX_APP_ID must already be set, as InitUtils.registerApp
        // does, because neither is checked here.
        InitUtils.api.registerApp(Constants.WX_APP_ID);
    }
}
