/*
 * Requests the user's screen-capture consent and, once granted, starts audio-only screen capture
 * on a newly created RTC engine. requestForScreenSharing opens the system dialog, onActivityResult
 * sends an approved result to startScreenShare, and StopScreenSharing stops the engine that
 * startScreenShare stored.
 */
package com.ss.bytertc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.util.Log;

import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.data.ScreenMediaType;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;

public class UnityPlayerActivityExt extends UnityPlayerActivity {

    /**
     * Matched in onActivityResult to pick out the consent result.
     */
    public static final int REQUEST_CODE_OF_SCREEN_SHARING = 101;
    /**
     * Null until startScreenShare runs, so StopScreenSharing does nothing before then.
     */
    RTCVideo mRTCEngine = null;

    public void requestForScreenSharing() throws IOException {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Without the service only a log line is written; no dialog opens.
        if (mediaProjectionManager != null) {
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_OF_SCREEN_SHARING);
        } else {
            Log.i("ShareScreen","当前系统版本过低，无法支持屏幕共享");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Denied or cancelled consent, or another request code, goes to the superclass.
        if (requestCode == REQUEST_CODE_OF_SCREEN_SHARING && resultCode == Activity.RESULT_OK) {
            startScreenShare(data);
            Log.e("ShareScreen",  "request ok");
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
            Log.e("ShareScreen",  "request false");
        }
    }

    private void startScreenShare(Intent data) {
        startRXScreenCaptureService(data);
        Log.e("ShareScreen", "request true1");
        // Each approved request creates a new engine, replacing the previous reference.
        mRTCEngine = RTCVideo.createRTCVideo(UnityPlayer.currentActivity, "null", null, null, null);
        mRTCEngine.startScreenCapture(ScreenMediaType.SCREEN_MEDIA_TYPE_AUDIO_ONLY, data);
        Log.e("ShareScreen", "request true2");
    }

    public void StopScreenSharing() {
        if(mRTCEngine != null)
        {
            mRTCEngine.stopScreenCapture();
        }
    }

    private void startRXScreenCaptureService(Intent data) {
        // Hook for starting a capture service before screen capture; does nothing here.
    }
}
