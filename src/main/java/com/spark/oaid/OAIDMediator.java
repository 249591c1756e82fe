/*
 * Resolves a device identifier and hands it to a caller-supplied IGetterInterface, choosing the
 * strategy by API level. On Android 9 it asks DeviceID for the OAID and falls back to
 * DeviceID.getUniqueID when OAID is unsupported, empty or fails. On every other level it asks only
 * for the OAID and reports an error when the device does not support it. getOAID and
 * getOAIDByAndroid9 wrap the library's IGetter callbacks, log each outcome through OAIDLog and
 * forward it. A null getter is accepted: the lookup proceeds but nothing is reported.
 */
package com.spark.oaid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.github.gzuliyujiang.oaid.OAIDLog;

/**
 * @description oaid介质,安卓9,安卓10+
 * ================================================
 */
public class OAIDMediator {

    /**
     * 获取识别码，对安卓不同版本分别做出处理
     * 安卓9：优先获取OAID，未能获取到再试图获取IMEI
     */
    public static void getDeviceIdentifier(Context context, IGetterInterface getter) {
        // The check is exact equality with P, so every other level, including those below Android
        // 9, takes the OAID-only branch.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {//安卓9
            if (supportedOAID(context)) {
                getOAIDByAndroid9(context, getter);
            } else {
                OAIDLog.printError("[Android] 安卓9, 设备不支持OAID, 尝试获取IMEI");
                // Whatever getUniqueID returns is reported as a completion without an emptiness
                // check, so the caller may receive an empty identifier here.
                String imei = DeviceID.getUniqueID(context);
                OAIDLog.print("[Android] 安卓9获取IMEI: " + imei);
                if (getter != null) {
                    getter.onOAIDGetComplete(imei);
                }
            }
        } else {//安卓10+
            if (supportedOAID(context)) {
                getOAID(context, getter);
            } else {
                OAIDLog.printError("[Android] 安卓10及10以上, 设备不支持OAID");
                if (getter != null) {
                    // Levels other than 9 have no fallback, so an unsupported device always ends
                    // in onOAIDGetError with this fixed message.
                    getter.onOAIDGetError("安卓10及10以上, 设备不支持OAID");
                }
            }
        }
    }

    /**
     * 设备是否支持OAID或者等同OAID
     */
    public static boolean supportedOAID(Context context) {
        return DeviceID.supportedOAID(context);
    }

    /**
     * 获取OAID或者等同OAID
     */
    public static void getOAID(Context context, IGetterInterface getter) {
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                // The OAID is forwarded unchanged, even when empty; only the Android 9 path
                // replaces an empty value.
                OAIDLog.print("[Android] 安卓10及10以上获取OAID: " + result);
                if (getter != null) {
                    getter.onOAIDGetComplete(result);
                }
            }

            @Override
            public void onOAIDGetError(Exception error) {
                OAIDLog.printError("[Android] 安卓10及10以上获取OAID失败");
                // When the library reports a null Exception, the failure is only logged and the
                // caller gets no callback at all.
                if (getter != null && error != null) {
                    getter.onOAIDGetError("安卓10及10以上获取OAID失败，" + error);
                }
            }
        });
    }

    /**
     * 获取OAID或者等同OAID 对安卓9的处理
     */
    private static void getOAIDByAndroid9(Context context, IGetterInterface getter) {
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                if (getter != null) {
                    OAIDLog.print("[Android] 安卓9获取OAID: " + result);
                    // An empty or null OAID is treated like a failure and replaced by getUniqueID,
                    // which is forwarded even if it is empty too.
                    if (TextUtils.isEmpty(result)) {
                        String imei = DeviceID.getUniqueID(context);
                        OAIDLog.print("[Android] 安卓9获取不到OAID，尝试获取IMEI: " + imei);
                        getter.onOAIDGetComplete(imei);
                    } else {
                        getter.onOAIDGetComplete(result);
                    }
                }
            }

            @Override
            public void onOAIDGetError(Exception error) {
                if (getter != null) {
                    String imei = DeviceID.getUniqueID(context);
                    OAIDLog.print("[Android] 安卓9获取OAID失败，尝试获取IMEI: " + imei);
                    // Unlike the empty-OAID case, the fallback counts here only when non-empty;
                    // otherwise the exception text is forwarded as an error, and a null exception
                    // again yields no callback.
                    if (!TextUtils.isEmpty(imei)) {
                        getter.onOAIDGetComplete(imei);
                    } else {
                        if (error != null) {
                            getter.onOAIDGetError("安卓9获取OAID和IMEI都失败，" + error);
                        }
                    }
                }
            }
        });
    }

}
