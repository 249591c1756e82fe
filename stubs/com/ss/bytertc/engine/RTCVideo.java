package com.ss.bytertc.engine;

import android.content.Context;
import android.content.Intent;

import com.ss.bytertc.engine.data.ScreenMediaType;

import org.json.JSONObject;

/**
 * Stand-in for the RTC engine (not served here): it captures nothing and keeps the screen capture
 * that it was asked to start, its media type and consent intent, until it is stopped.
 */
public class RTCVideo {
    public ScreenMediaType screenMediaType;
    public Intent screenCaptureIntent;

    public static RTCVideo createRTCVideo(Context context, String appId, Object handler,
                                          Object eglContext, JSONObject parameters) {
        // Every argument is ignored and each call returns a new object that captures nothing,
        // while the engine's factory builds its engine from them.
        return new RTCVideo();
    }

    public void startScreenCapture(ScreenMediaType type, Intent mediaProjectionResultData) {
        screenMediaType = type;
        screenCaptureIntent = mediaProjectionResultData;
    }

    public void stopScreenCapture() {
        screenMediaType = null;
        screenCaptureIntent = null;
    }
}
