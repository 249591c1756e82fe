package com.google.mlkit.vision.digitalink.common;

/**
 * Stand-in for ML Kit's recognition candidate (ML Kit is not served here): a text and an optional
 * score.
 */
public class RecognitionCandidate {
    private final String text;
    private final Float score;

    public RecognitionCandidate(String text, Float score) {
        this.text = text;
        this.score = score;
    }

    public String getText() {
        return text;
    }

    public Float getScore() {
        return score;
    }
}
