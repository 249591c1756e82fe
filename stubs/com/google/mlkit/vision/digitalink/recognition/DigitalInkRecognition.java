package com.google.mlkit.vision.digitalink.recognition;

/**
 * Stand-in for ML Kit's digital-ink entry point (ML Kit is not served here).
 */
public class DigitalInkRecognition {
    public static DigitalInkRecognizer getClient(DigitalInkRecognizerOptions options) {
        return new DigitalInkRecognizer(options.model);
    }
}
