package com.google.mlkit.common.model;

/**
 * Stand-in for ML Kit's model download conditions (ML Kit is not served here): the stand-in's
 * downloads need no Wi-Fi or charging, so the conditions hold nothing.
 */
public class DownloadConditions {
    /**
     * Builder lacks ML Kit's requireWifi and requireCharging.
     */
    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
