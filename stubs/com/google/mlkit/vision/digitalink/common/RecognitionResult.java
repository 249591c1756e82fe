package com.google.mlkit.vision.digitalink.common;

import java.util.List;

/**
 * Stand-in for ML Kit's recognition result (ML Kit is not served here): its candidates.
 */
public class RecognitionResult {
    private final List<RecognitionCandidate> candidates;

    public RecognitionResult(List<RecognitionCandidate> candidates) {
        this.candidates = candidates;
    }

    public List<RecognitionCandidate> getCandidates() {
        return candidates;
    }
}
