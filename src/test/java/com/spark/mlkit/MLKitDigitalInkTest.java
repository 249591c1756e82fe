/*
 * Robolectric tests of MLKitDigitalInk's static calls for preparing, listing, deleting and
 * recognising with handwriting models, all of which answer through a callback with a success flag
 * and a message. Each answer is recorded as the flag and the message joined by a space, after
 * checking that it arrived on the main thread. last() idles the main looper first so that posted
 * answers are delivered before they are read. Before each test the en-US and ja-JP models are
 * deleted, so every test starts with neither prepared.
 */
package com.spark.mlkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MLKitDigitalInkTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    /** Records each answer, checking that it arrives on the main thread. */
    private void answer(boolean success, String message) {
        // assertSame compares the thread objects, so an answer delivered on a background thread
        // fails the test.
        assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
        results.add(success + " " + message);
    }

    private String last() {
        // Runs the tasks posted to the main looper; without this the answer may not be recorded
        // yet, and get would throw on an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @Before
    public void clearModels() {
        for (String tag : new String[]{"en-US", "ja-JP"}) {
            // The deletion answers are recorded but never checked; idling afterwards delivers them
            // before the test body starts.
            MLKitDigitalInk.deleteModel(ctx, tag, this::answer);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void prepareModel() {
        MLKitDigitalInk.prepareModel(ctx, "en-US", this::answer);
        assertEquals("true 模型 en-US 准备成功", last());
        // A tag that is well formed but unsupported gets a specific refusal.
        MLKitDigitalInk.prepareModel(ctx, "xx-YY", this::answer);
        assertEquals("false 不支持的语言标签: xx-YY", last());
        // A string that is not a language tag at all fails through the exception path instead.
        MLKitDigitalInk.prepareModel(ctx, "not a tag!", this::answer);
        assertTrue(last().startsWith("false 准备模型异常: "));
    }

    @Test
    public void isModelPreparedOnlyAfterPrepare() {
        MLKitDigitalInk.isModelPrepared(ctx, "en-US", this::answer);
        assertEquals("false 模型未准备", last());
        MLKitDigitalInk.prepareModel(ctx, "en-US", this::answer);
        MLKitDigitalInk.isModelPrepared(ctx, "en-US", this::answer);
        assertEquals("true 模型已准备", last());
    }

    @Test
    public void deleteModelUnprepares() {
        MLKitDigitalInk.prepareModel(ctx, "ja-JP", this::answer);
        MLKitDigitalInk.deleteModel(ctx, "ja-JP", this::answer);
        assertEquals("true 模型 ja-JP 删除成功", last());
        MLKitDigitalInk.isModelPrepared(ctx, "ja-JP", this::answer);
        assertEquals("false 模型未准备", last());
    }

    @Test
    public void getPreparedModelsListsEachOne() throws Exception {
        MLKitDigitalInk.getPreparedModels(ctx, this::answer);
        assertEquals("true {\"models\":[]}", last());
        MLKitDigitalInk.prepareModel(ctx, "en-US", this::answer);
        MLKitDigitalInk.prepareModel(ctx, "ja-JP", this::answer);
        MLKitDigitalInk.getPreparedModels(ctx, this::answer);
        // substring(5) drops the five-character "true " prefix, which leaves the JSON.
        JSONArray models = new JSONObject(last().substring(5)).getJSONArray("models");
        assertEquals(2, models.length());
        // en-US comes first and ja-JP second, and the display name is given in the model's own
        // language.
        assertEquals("en-US", models.getJSONObject(0).getString("languageTag"));
        assertEquals("日本語", models.getJSONObject(1).getString("displayName"));
    }

    @Test
    public void recognizeInk() throws Exception {
        // Two strokes with two points and one point, plus a preContext of ab.
        String ink = "{\"width\":800,\"height\":600,\"preContext\":\"ab\",\"strokes\":["
                + "{\"points\":[{\"x\":1,\"y\":2,\"timestamp\":10},{\"x\":3,\"y\":4,\"timestamp\":20}]},"
                + "{\"points\":[{\"x\":5,\"y\":6,\"timestamp\":30}]}]}";
        MLKitDigitalInk.recognizeInk(ctx, ink, "en-US", this::answer);
        // Recognition fails until the model is prepared.
        assertTrue(last().startsWith("false {\"error\":\"识别失败: "));

        MLKitDigitalInk.prepareModel(ctx, "en-US", this::answer);
        MLKitDigitalInk.recognizeInk(ctx, ink, "en-US", this::answer);
        String answer = last();
        assertTrue(answer.startsWith("true "));
        JSONObject candidate = new JSONObject(answer.substring(5)).getJSONArray("candidates").getJSONObject(0);
        // The expected text is the preContext followed by the stroke and point counts, which are 2
        // and 3 for this ink.
        assertEquals("ab[2 strokes, 3 points]", candidate.getString("text"));
        assertFalse(candidate.has("confidence"));

        // Ink with no strokes and no width or height is rejected as invalid data before
        // recognition.
        MLKitDigitalInk.recognizeInk(ctx, "{\"strokes\":[]}", "en-US", this::answer);
        assertEquals("false {\"error\":\"无效的墨水数据\"}", last());
    }

    @Test
    public void getSupportedLanguages() throws Exception {
        MLKitDigitalInk.getSupportedLanguages(ctx, this::answer);
        JSONArray languages = new JSONObject(last().substring(5)).getJSONArray("languages");
        // Fifteen tags are expected, with vi-VN last at index 14.
        assertEquals(15, languages.length());
        assertEquals("vi-VN", languages.getString(14));
    }
}
