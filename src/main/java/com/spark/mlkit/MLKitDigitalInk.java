/*
 * Wraps ML Kit digital ink recognition in static methods that report back through callbacks posted
 * to the main thread, so no method returns a result or throws to its caller. Each model method
 * turns a language tag into a model identifier and then asks the shared remote model manager to
 * download, check, delete or list models. Recognition parses a JSON ink document into an Ink, a
 * writing area and a pre-context. It then runs a recognizer built for that call and serializes the
 * ranked candidates back to JSON. Each public method sends a success flag and a message string for
 * every outcome, including exceptions thrown while the request is being built.
 */
package com.spark.mlkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.vision.digitalink.common.RecognitionCandidate;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognition;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModel;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModelIdentifier;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognizer;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognizerOptions;
import com.google.mlkit.vision.digitalink.recognition.Ink;
import com.google.mlkit.vision.digitalink.recognition.RecognitionContext;
import com.google.mlkit.vision.digitalink.recognition.WritingArea;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google MLKit 墨水识别控制器
 * 用于管理墨水识别模型和执行识别操作
 */
public class MLKitDigitalInk {

    private static final String TAG = "MLKitDigitalInk";
    /**
     * Bound to the main looper, so every callback is delivered on the UI thread, whichever thread
     * the ML Kit task listeners run on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled lazily by getModelManager and then shared by all model methods.
     */
    private static RemoteModelManager modelManager;

    /**
     * Fetches the ML Kit singleton on the first call and returns the cached reference after that.
     */
    private static RemoteModelManager getModelManager() {
        if (modelManager == null) {
            modelManager = RemoteModelManager.getInstance();
        }
        return modelManager;
    }

    /**
     * 准备指定语言的模型
     */
    public static void prepareModel(Context context, String languageTag, MLKitCallback callback) {
        // The catch turns anything thrown while the request is being built into a failure callback
        // instead of an exception for the caller.
        try {
            DigitalInkRecognitionModelIdentifier modelIdentifier =
                    DigitalInkRecognitionModelIdentifier.fromLanguageTag(languageTag);
            // A null identifier means ML Kit has no model for this tag, so the call ends here and
            // no download is started.
            if (modelIdentifier == null) {
                mainHandler.post(() -> callback.onResult(false, "不支持的语言标签: " + languageTag));
                return;
            }

            DigitalInkRecognitionModel model =
                    DigitalInkRecognitionModel.builder(modelIdentifier).build();

            // No options are set on the builder, so the download carries no extra requirements
            // from this code.
            DownloadConditions conditions = new DownloadConditions.Builder().build();

            // The download runs asynchronously. This method returns at once, and exactly one of
            // the two listeners later posts the result.
            getModelManager().download(model, conditions)
                    .addOnSuccessListener(aVoid -> {
                        Log.d(TAG, "模型下载成功: " + languageTag);
                        mainHandler.post(() -> callback.onResult(true, "模型 " + languageTag + " 准备成功"));
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "模型下载失败: " + languageTag, e);
                        mainHandler.post(() -> callback.onResult(false, "模型下载失败: " + e.getMessage()));
                    });
        } catch (Exception e) {
            Log.e(TAG, "准备模型异常", e);
            mainHandler.post(() -> callback.onResult(false, "准备模型异常: " + e.getMessage()));
        }
    }

    /**
     * 检查模型是否已准备
     */
    public static void isModelPrepared(Context context, String languageTag, MLKitCallback callback) {
        try {
            DigitalInkRecognitionModelIdentifier modelIdentifier =
                    DigitalInkRecognitionModelIdentifier.fromLanguageTag(languageTag);
            if (modelIdentifier == null) {
                mainHandler.post(() -> callback.onResult(false, "不支持的语言标签: " + languageTag));
                return;
            }

            DigitalInkRecognitionModel model =
                    DigitalInkRecognitionModel.builder(modelIdentifier).build();

            // The task resolves to a Boolean, which is passed straight through as the success
            // flag. A false flag can therefore mean either "not downloaded" or a failed check, and
            // only the message tells them apart.
            getModelManager().isModelDownloaded(model)
                    .addOnSuccessListener(isDownloaded -> {
                        mainHandler.post(() -> callback.onResult(isDownloaded,
                                isDownloaded ? "模型已准备" : "模型未准备"));
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "检查模型状态失败: " + languageTag, e);
                        mainHandler.post(() -> callback.onResult(false, "检查模型状态失败: " + e.getMessage()));
                    });
        } catch (Exception e) {
            Log.e(TAG, "检查模型异常", e);
            mainHandler.post(() -> callback.onResult(false, "检查模型异常: " + e.getMessage()));
        }
    }

    /**
     * 删除指定语言的模型
     */
    public static void deleteModel(Context context, String languageTag, MLKitCallback callback) {
        try {
            DigitalInkRecognitionModelIdentifier modelIdentifier =
                    DigitalInkRecognitionModelIdentifier.fromLanguageTag(languageTag);
            if (modelIdentifier == null) {
                mainHandler.post(() -> callback.onResult(false, "不支持的语言标签: " + languageTag));
                return;
            }

            DigitalInkRecognitionModel model =
                    DigitalInkRecognitionModel.builder(modelIdentifier).build();

            // Deletes the locally stored files for this model. The result arrives later through
            // one of the listeners, the same way as for a download.
            getModelManager().deleteDownloadedModel(model)
                    .addOnSuccessListener(aVoid -> {
                        Log.d(TAG, "模型删除成功: " + languageTag);
                        mainHandler.post(() -> callback.onResult(true, "模型 " + languageTag + " 删除成功"));
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "模型删除失败: " + languageTag, e);
                        mainHandler.post(() -> callback.onResult(false, "模型删除失败: " + e.getMessage()));
                    });
        } catch (Exception e) {
            Log.e(TAG, "删除模型异常", e);
            mainHandler.post(() -> callback.onResult(false, "删除模型异常: " + e.getMessage()));
        }
    }

    /**
     * 获取所有已准备的模型
     */
    public static void getPreparedModels(Context context, MLKitDataCallback callback) {
        try {
            // Asks only for digital ink models, so downloaded models of other ML Kit types do not
            // appear in the list.
            getModelManager().getDownloadedModels(DigitalInkRecognitionModel.class)
                    .addOnSuccessListener(models -> {
                        try {
                            JSONObject jsonResult = new JSONObject();
                            JSONArray modelsArray = new JSONArray();

                            // An empty set still succeeds and yields {"models":[]}.
                            for (DigitalInkRecognitionModel model : models) {
                                JSONObject modelJson = new JSONObject();
                                String languageTag = model.getModelIdentifier().getLanguageTag();
                                modelJson.put("languageTag", languageTag);
                                modelJson.put("displayName", getLanguageDisplayName(languageTag));
                                // isDownloaded is always true because the set holds only
                                // downloaded models. size and version are fixed constants and are
                                // not read from the model, e.g.
                                // {"languageTag":"en-US","displayName":"English
                                // (US)","isDownloaded":true,"size":0,"version":"1.0"}.
                                modelJson.put("isDownloaded", true);
                                modelJson.put("size", 0);
                                modelJson.put("version", "1.0");
                                modelsArray.put(modelJson);
                            }

                            jsonResult.put("models", modelsArray);
                            Log.d(TAG, "获取已准备模型成功，数量: " + models.size());
                            // The JSON is serialized on the listener thread, and only the finished
                            // string is handed to the main thread.
                            mainHandler.post(() -> callback.onResult(true, jsonResult.toString()));
                        } catch (JSONException e) {
                            Log.e(TAG, "JSON序列化失败", e);
                            mainHandler.post(() -> callback.onResult(false, "JSON序列化失败: " + e.getMessage()));
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "获取已准备模型失败", e);
                        mainHandler.post(() -> callback.onResult(false, "获取已准备模型失败: " + e.getMessage()));
                    });
        } catch (Exception e) {
            Log.e(TAG, "获取已准备模型异常", e);
            mainHandler.post(() -> callback.onResult(false, "获取已准备模型异常: " + e.getMessage()));
        }
    }

    /**
     * 识别墨水数据
     */
    public static void recognizeInk(Context context, String inkJsonStr, String languageTag, MLKitRecognitionCallback callback) {
        try {
            // A null result covers any malformed or incomplete ink JSON. In this method every
            // failure message is itself a JSON object with an "error" key, unlike the plain-text
            // messages from the model methods.
            InkData inkData = parseInkFromJson(inkJsonStr);
            if (inkData == null) {
                mainHandler.post(() -> callback.onResult(false, "{\"error\":\"无效的墨水数据\"}"));
                return;
            }

            // The model must already be downloaded through prepareModel. Otherwise recognition
            // ends in the failure listener.
            DigitalInkRecognitionModelIdentifier modelIdentifier =
                    DigitalInkRecognitionModelIdentifier.fromLanguageTag(languageTag);
            if (modelIdentifier == null) {
                mainHandler.post(() -> callback.onResult(false, "{\"error\":\"不支持的语言标签: " + languageTag + "\"}"));
                return;
            }

            RecognitionContext.Builder contextBuilder = RecognitionContext.builder();
            // An empty pre-context is the default when the JSON has no "preContext" key. It gives
            // the recognizer the text written just before this ink.
            contextBuilder.setPreContext(inkData.preContext);
            // The writing area is the canvas size that the point coordinates were recorded in.
            contextBuilder.setWritingArea(new WritingArea(inkData.width, inkData.height));

            RecognitionContext recognitionContext = contextBuilder.build();

            DigitalInkRecognitionModel model =
                    DigitalInkRecognitionModel.builder(modelIdentifier).build();

            DigitalInkRecognizerOptions options =
                    DigitalInkRecognizerOptions.builder(model).build();

            // A recognizer client is built on each call from the options for this language, and
            // closed once its recognition ends.
            DigitalInkRecognizer recognizer =
                    DigitalInkRecognition.getClient(options);

            // On success the candidates are turned into JSON. A JSONException at that stage
            // becomes a failure callback, so the caller always gets exactly one response.
            recognizer.recognize(inkData.ink, recognitionContext)
                    .addOnSuccessListener(result -> {
                        try {
                            // Produces a string such as
                            // {"candidates":[{"text":"hello","confidence":0.9}]}, with candidates
                            // in the order ML Kit ranks them.
                            String jsonResult = convertRecognitionResultToJson(result);
                            Log.d(TAG, "识别成功: " + jsonResult);
                            mainHandler.post(() -> callback.onResult(true, jsonResult));
                        } catch (JSONException e) {
                            Log.e(TAG, "识别结果JSON序列化失败", e);
                            mainHandler.post(() -> callback.onResult(false, "{\"error\":\"结果序列化失败: " + e.getMessage() + "\"}"));
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "识别失败", e);
                        mainHandler.post(() -> callback.onResult(false, "{\"error\":\"识别失败: " + e.getMessage() + "\"}"));
                    })
                    .addOnCompleteListener(task -> recognizer.close());

        } catch (Exception e) {
            Log.e(TAG, "识别墨水异常", e);
            mainHandler.post(() -> callback.onResult(false, "{\"error\":\"识别异常: " + e.getMessage() + "\"}"));
        }
    }

    /**
     * 获取支持的语言列表
     */
    public static void getSupportedLanguages(Context context, MLKitDataCallback callback) {
        try {
            // This list is hard-coded and not queried from ML Kit. It matches the tags that
            // getLanguageDisplayName names.
            String[] languages = {
                    "en-US", "zh-CN", "zh-TW", "ja-JP", "ko-KR",
                    "de-DE", "fr-FR", "es-ES", "it-IT", "pt-BR",
                    "ru-RU", "ar", "hi-IN", "th-TH", "vi-VN"
            };

            JSONObject jsonResult = new JSONObject();
            JSONArray languagesArray = new JSONArray();

            for (String language : languages) {
                languagesArray.put(language);
            }

            jsonResult.put("languages", languagesArray);
            Log.d(TAG, "获取支持语言列表成功");
            // The result shape is {"languages":["en-US","zh-CN",...]}, with the tags in array
            // order.
            mainHandler.post(() -> callback.onResult(true, jsonResult.toString()));
        } catch (JSONException e) {
            Log.e(TAG, "支持语言列表JSON序列化失败", e);
            mainHandler.post(() -> callback.onResult(false, "JSON序列化失败: " + e.getMessage()));
        } catch (Exception e) {
            Log.e(TAG, "获取支持语言列表异常", e);
            mainHandler.post(() -> callback.onResult(false, "获取支持语言列表异常: " + e.getMessage()));
        }
    }

    // ========== 辅助方法 ==========

    /**
     * 从JSON解析墨水数据
     */
    private static InkData parseInkFromJson(String inkJsonStr) {
        try {
            // The expected input is
            // {"width":400,"height":300,"preContext":"ab","strokes":[{"points":[{"x":1.5,"y":2,"timestamp":1000}]}]}.
            JSONObject inkJson = new JSONObject(inkJsonStr);
            // "strokes", "width" and "height" are required. If any is missing, the getter throws
            // JSONException and the method returns null.
            JSONArray strokesArray = inkJson.getJSONArray("strokes");
            // JSON numbers are read as double and narrowed to float, which is the precision the
            // ink API takes.
            float width = (float) inkJson.getDouble("width");
            float height = (float) inkJson.getDouble("height");
            String preContext = inkJson.optString("preContext", "");

            Ink.Builder inkBuilder = Ink.builder();

            // Strokes and their points keep their array order. An empty strokes array still builds
            // an empty Ink rather than failing here.
            for (int i = 0; i < strokesArray.length(); i++) {
                JSONObject strokeJson = strokesArray.getJSONObject(i);
                JSONArray pointsArray = strokeJson.getJSONArray("points");

                Ink.Stroke.Builder strokeBuilder = Ink.Stroke.builder();

                for (int j = 0; j < pointsArray.length(); j++) {
                    JSONObject pointJson = pointsArray.getJSONObject(j);
                    // Every point needs x, y and timestamp. A missing field in any single point
                    // rejects the whole ink.
                    float x = (float) pointJson.getDouble("x");
                    float y = (float) pointJson.getDouble("y");
                    // The timestamp is read as a long with no unit conversion, so the caller must
                    // send it in the unit the ink API expects.
                    long timestamp = pointJson.getLong("timestamp");

                    strokeBuilder.addPoint(Ink.Point.create(x, y, timestamp));
                }

                inkBuilder.addStroke(strokeBuilder.build());
            }

            return new InkData(inkBuilder.build(), width, height, preContext);

        } catch (JSONException e) {
            Log.e(TAG, "解析墨水JSON失败", e);
            return null;
        }
    }

    /**
     * 转换识别结果为JSON
     */
    private static String convertRecognitionResultToJson(RecognitionResult result) throws JSONException {
        JSONObject jsonResult = new JSONObject();
        JSONArray candidatesArray = new JSONArray();

        for (RecognitionCandidate candidate : result.getCandidates()) {
            JSONObject candidateJson = new JSONObject();
            candidateJson.put("text", candidate.getText());
            // The candidate score is written under the key "confidence".
            candidateJson.put("confidence", candidate.getScore());
            candidatesArray.put(candidateJson);
        }

        jsonResult.put("candidates", candidatesArray);
        return jsonResult.toString();
    }

    /**
     * 获取语言显示名称
     */
    private static String getLanguageDisplayName(String languageTag) {
        // Tags without a case are returned unchanged, e.g. "fr-CA" comes back as "fr-CA".
        switch (languageTag) {
            case "en-US": return "English (US)";
            case "zh-CN": return "简体中文";
            case "zh-TW": return "繁體中文";
            case "ja-JP": return "日本語";
            case "ko-KR": return "한국어";
            case "de-DE": return "Deutsch";
            case "fr-FR": return "Français";
            case "es-ES": return "Español";
            case "it-IT": return "Italiano";
            case "pt-BR": return "Português (Brasil)";
            case "ru-RU": return "Русский";
            case "ar": return "العربية";
            case "hi-IN": return "हिन्दी";
            case "th-TH": return "ไทย";
            case "vi-VN": return "Tiếng Việt";
            default: return languageTag;
        }
    }

    /**
     * 内部数据类
     */
    private static class InkData {
        final Ink ink;
        final float width;
        final float height;
        final String preContext;

        InkData(Ink ink, float width, float height, String preContext) {
            this.ink = ink;
            this.width = width;
            this.height = height;
            this.preContext = preContext;
        }
    }
}
