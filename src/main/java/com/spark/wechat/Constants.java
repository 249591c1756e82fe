/*
 * Holds the WeChat app id that the refresh broadcast receiver registers with again.
 */
package com.spark.wechat;

public class Constants {
    /**
     * Set by InitUtils.registerApp.
     */
    public static String WX_APP_ID;
}
