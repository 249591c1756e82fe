/*
 * Pre-initializes the Umeng SDK with an app key and channel name as soon as the application
 * process starts.
 */
package com.unity3d.player;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng");
    }


}
