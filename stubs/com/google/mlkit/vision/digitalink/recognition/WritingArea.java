package com.google.mlkit.vision.digitalink.recognition;

/**
 * Stand-in for ML Kit's writing area (ML Kit is not served here).
 */
public class WritingArea {
    /**
     * There are no getters here, unlike ML Kit's getWidth and getHeight.
     */
    private final float width;
    private final float height;

    public WritingArea(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
