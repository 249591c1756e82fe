package com.google.mlkit.vision.digitalink.recognition;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for ML Kit's digital-ink model identifier (ML Kit is not served here), over a small
 * catalogue of models.
 */
public class DigitalInkRecognitionModelIdentifier {
    private static final List<String> CATALOGUE = Arrays.asList(
            "en-US", "zh-CN", "zh-TW", "ja-JP", "ko-KR", "de-DE", "fr-FR", "es-ES", "it-IT",
            "pt-BR", "ru-RU", "ar", "hi-IN", "th-TH", "vi-VN");

    private final String languageTag;

    private DigitalInkRecognitionModelIdentifier(String languageTag) {
        this.languageTag = languageTag;
    }

    /**
     * The catalogue's identifier for the tag, or null when it has none; throws
     * IllformedLocaleException for a tag that can't be parsed.
     */
    public static DigitalInkRecognitionModelIdentifier fromLanguageTag(String languageTag) {
        // An unparsable tag throws this unchecked exception here, while ML Kit's fromLanguageTag
        // declares its checked MlKitException for such a tag.
        String tag = new Locale.Builder().setLanguageTag(languageTag).build().toLanguageTag();
        return CATALOGUE.contains(tag) ? new DigitalInkRecognitionModelIdentifier(tag) : null;
    }

    public String getLanguageTag() {
        return languageTag;
    }
}
