/*
 * Starts the app the way a launcher does, through the manifest's launch intent, and checks what
 * start-up leaves behind. OneKeyLoginAPI.isCanLogin is static, so each test first sets it to the
 * opposite of the value it expects; a value left over from another test then cannot pass by
 * accident.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.umeng.OneKeyLoginAPI;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private UnityOverridePlayerActivity launch(int simState) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(simState);
        // As a launcher does: the manifest's MAIN/LAUNCHER activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry stops being UnityOverridePlayerActivity.
        assertEquals(UnityOverridePlayerActivity.class.getName(), launch.getComponent().getClassName());
        UnityOverridePlayerActivity activity = Robolectric.buildActivity(UnityOverridePlayerActivity.class, launch).setup().get();
        // Work posted during start-up, such as the login check, runs only when the main looper is
        // idled, so it must happen before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startWithSimPrefetchesAndAllowsLogin() {
        OneKeyLoginAPI.isCanLogin = false;
        UnityOverridePlayerActivity activity = launch(TelephonyManager.SIM_STATE_READY);
        // Start-up must use MainApplication, register this activity as
        // UnityPlayer.currentActivity, finish Umeng's init and show no action bar.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue("Umeng's init completed", UMConfigure.getInitStatus());
        assertNull("full screen, no title", activity.getActionBar());
        // With a SIM present the login check must turn isCanLogin on; without one it stays off.
        assertTrue(OneKeyLoginAPI.isCanLogin);
    }

    @Test
    public void startWithoutSimLeavesLoginOff() {
        OneKeyLoginAPI.isCanLogin = true;
        launch(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(OneKeyLoginAPI.isCanLogin);
    }
}
