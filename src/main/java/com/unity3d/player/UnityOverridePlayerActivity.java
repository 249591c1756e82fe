/*
 * Extends the Unity player activity to start crash reporting, a splash SDK and Umeng analytics,
 * then run Umeng one-key login checks. onCreate registers a token listener and calls
 * checkEnvAvailable. When that listener sees code 600024, it calls accelerateLoginPage, whose own
 * listener sets the shared OneKeyLoginAPI.isCanLogin flag and then releases itself. Any failure
 * along this path sets the flag to false. Permission results for request code 101 are forwarded to
 * the web view plugin's static handler.
 */
package com.unity3d.player;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.umeng.OneKeyLoginAPI;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;

import io.sentry.android.core.SentryAndroid;

import net.talveren.unitywebview.CWebViewPlugin;

public class UnityOverridePlayerActivity extends UnityPlayerActivity {

    private static final String TAG = UnityOverridePlayerActivity.class.getSimpleName();

    private UMVerifyHelper authHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so Sentry is set up before the Unity player starts.
        SentryAndroid.init(this);
        super.onCreate(savedInstanceState);

        UnitySplashSDK.getInstance().onCreate(this, savedInstanceState);

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);

        // The helper keeps this listener for later token results, and it is created before
        // checkEnvAvailable below so that the result has somewhere to go.
        authHelper = UMVerifyHelper.getInstance(this, new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                Log.e(TAG, "checkEnvAvailable: " + ret);

                try {
                    UMTokenRet tokenRet = UMTokenRet.fromJson(ret);
                    //如果code为600024，则预取号
                    if ("600024".equals(tokenRet.getCode())) {
                      // isCanLogin becomes true only when that prefetch succeeds.
                      accelerateLoginPage(5 * 1000);
                    }
                } catch (Exception e) {
                    // A response that fails to parse counts as login being unavailable.
                    e.printStackTrace();
                    OneKeyLoginAPI.isCanLogin = false;
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                Log.e(TAG, "onTokenFailed: " + ret);
                OneKeyLoginAPI.isCanLogin = false;
            }
        });

        authHelper.setLoggerEnable(true);

        authHelper.setAuthSDKInfo("YOUR_AUTH_SDK_SECRET");

        // The outcome arrives asynchronously in the token listener created above.
        authHelper.checkEnvAvailable(2);

    }

    /**
     * Prefetches login data within the given timeout in milliseconds, which is 5000 when called
     * from the token listener; both outcomes set isCanLogin and then release the pre-login
     * listener.
     */
    public void accelerateLoginPage(int timeout) {
        // 预取号
        authHelper.accelerateLoginPage(timeout, new UMPreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                Log.e(TAG, "预取号成功: " + vendor);
                OneKeyLoginAPI.isCanLogin = true;
                authHelper.releasePreLoginResultListener();
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
                Log.e(TAG, "预取号失败：, " + ret);
                OneKeyLoginAPI.isCanLogin = false;
                authHelper.releasePreLoginResultListener();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled; other codes are left to the superclass call above.
        switch(requestCode) {
            // 录音权限请求
            case 101:
            {
                // With no handler registered, the result is dropped.
                if (CWebViewPlugin.handler != null) {
                    if (grantResults.length>0) {
                        CWebViewPlugin.handler.onPermissionAudioRecordResult(grantResults[0]);
                    } else {
                        // An empty grantResults array (a cancelled request) is passed on as a denial.
                        CWebViewPlugin.handler.onPermissionAudioRecordResult(PackageManager.PERMISSION_DENIED);
                    }
                }
                break;
            }
        }
    }

}
