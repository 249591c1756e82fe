/*
 * Receives one result per audio request: true on success, false on failure.
 */
package com.spark.nativeaudio;

public interface NativeAudioCallback {
    void onAudioComplete(boolean success);
}
