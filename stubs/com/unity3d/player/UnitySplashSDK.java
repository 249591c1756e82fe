package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the outside splash SDK: it is started with the activity and shows nothing.
 */
public class UnitySplashSDK {
    private static final UnitySplashSDK INSTANCE = new UnitySplashSDK();

    public static UnitySplashSDK getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d("UnitySplashSDK", "onCreate: " + activity.getClass().getSimpleName());
    }
}
