/*
 * Holds one identifier, set only through the builder; equals and hashCode both read its language
 * tag, so equal models also hash alike.
 */
package com.google.mlkit.vision.digitalink.recognition;

/**
 * Stand-in for ML Kit's digital-ink model (ML Kit is not served here): two models are the same
 * when their language tags are.
 */
public class DigitalInkRecognitionModel {
    private final DigitalInkRecognitionModelIdentifier identifier;

    private DigitalInkRecognitionModel(DigitalInkRecognitionModelIdentifier identifier) {
        this.identifier = identifier;
    }

    public static Builder builder(DigitalInkRecognitionModelIdentifier identifier) {
        return new Builder(identifier);
    }

    public DigitalInkRecognitionModelIdentifier getModelIdentifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DigitalInkRecognitionModel && identifier.getLanguageTag()
                .equals(((DigitalInkRecognitionModel) o).identifier.getLanguageTag());
    }

    @Override
    public int hashCode() {
        return identifier.getLanguageTag().hashCode();
    }

    public static class Builder {
        private final DigitalInkRecognitionModelIdentifier identifier;

        Builder(DigitalInkRecognitionModelIdentifier identifier) {
            this.identifier = identifier;
        }

        public DigitalInkRecognitionModel build() {
            return new DigitalInkRecognitionModel(identifier);
        }
    }
}
