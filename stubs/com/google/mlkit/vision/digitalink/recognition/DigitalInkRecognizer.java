package com.google.mlkit.vision.digitalink.recognition;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.vision.digitalink.common.RecognitionCandidate;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;

import java.util.Collections;

/**
 * Stand-in for ML Kit's handwriting recognizer (ML Kit and its models are not served here). It
 * recognises no handwriting: it fails while its model is not downloaded, and otherwise answers one
 * candidate, with no score, giving the pre-context and the ink's stroke and point counts; once
 * closed, it fails.
 */
public class DigitalInkRecognizer {
    private final DigitalInkRecognitionModel model;
    private boolean closed;

    DigitalInkRecognizer(DigitalInkRecognitionModel model) {
        this.model = model;
    }

    public Task<RecognitionResult> recognize(Ink ink, RecognitionContext context) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("recognizer is closed"));
        }
        if (!RemoteModelManager.getInstance().isModelDownloaded(model).getResult()) {
            return Tasks.forException(new IllegalStateException(
                    "model " + model.getModelIdentifier().getLanguageTag() + " is not downloaded"));
        }
        int points = 0;
        for (Ink.Stroke stroke : ink.getStrokes()) {
            points += stroke.getPoints().size();
        }
        // The pre-context is copied into the answer text here, while ML Kit takes it only as a
        // hint for recognising the ink.
        String text = context.getPreContext() + "[" + ink.getStrokes().size() + " strokes, "
                + points + " points]";
        return Tasks.forResult(new RecognitionResult(
                Collections.singletonList(new RecognitionCandidate(text, null))));
    }

    /** Releases the client: it recognises nothing afterwards. */
    public void close() {
        closed = true;
    }
}
