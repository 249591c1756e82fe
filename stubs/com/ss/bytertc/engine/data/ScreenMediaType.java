package com.ss.bytertc.engine.data;

/**
 * Stand-in for the RTC engine's screen capture media type (the engine is not served here).
 */
public enum ScreenMediaType {
    SCREEN_MEDIA_TYPE_AUDIO_ONLY
}
