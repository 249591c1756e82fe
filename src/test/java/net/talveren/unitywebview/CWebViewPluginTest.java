/*
 * Tests the web view plugin inside UnityOverridePlayerActivity. setUp builds the activity, gives
 * the plugin a callback that collects its messages in heard, loads a page, idles the main looper
 * so the view exists, and then reads the private mWebView. The tests feed requests and permission
 * prompts straight into the plugin's WebViewClient and WebChromeClient through Robolectric's web
 * view shadow.
 */
package net.talveren.unitywebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.unity3d.player.UnityOverridePlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CWebViewPluginTest {
    private UnityOverridePlayerActivity activity;
    private CWebViewPlugin plugin;
    private WebView webView;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityOverridePlayerActivity.class).setup().get();
        plugin = new CWebViewPlugin();
        plugin.Init(heard::add);
        plugin.LoadURL("https://game.example/index.html");
        shadowOf(Looper.getMainLooper()).idle();
        webView = ReflectionHelpers.getField(plugin, "mWebView");
    }

    /**
     * A bare GET for a sub-resource, with no headers and no gesture; only the URL matters to the
     * interception.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void servesPrecachedFile() throws Exception {
        assertEquals("https://game.example/index.html", shadowOf(webView).getLastLoadedUrl());
        File file = new File(activity.getCacheDir(), "app.js");
        Files.write(file.toPath(), "var ok = 1;".getBytes());
        // Marking the file cached directly puts it in the precache without any download.
        PrecacheManager.getInstance().onCacheSuccess("https://cdn.example/app.js", file.getPath());

        WebResourceResponse response = shadowOf(webView).getWebViewClient()
                .shouldInterceptRequest(webView, get("https://cdn.example/app.js"));
        // The response must carry the file's bytes, and the plugin must report the file path
        // through the Init callback.
        assertArrayEquals("var ok = 1;".getBytes(), response.getData().readAllBytes());
        assertEquals(List.of(file.getPath()), heard);
        // An uncached URL gives null, which makes the web view fetch it itself.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, get("https://cdn.example/none.js")));
    }

    /** A page's microphone (or other) request, as the web engine hands it over. */
    private static class Microphone extends PermissionRequest {
        /**
         * Starts as "none", so an unanswered request can be told apart from a denied one.
         */
        String answer = "none";
        String[] resources = {RESOURCE_AUDIO_CAPTURE};
        public Uri getOrigin() { return Uri.parse("https://game.example/"); }
        public String[] getResources() { return resources; }
        /**
         * Records exactly which resources were granted, so a grant wider than audio capture would
         * show up in the text.
         */
        public void grant(String[] resources) { answer = "granted " + Arrays.toString(resources); }
        public void deny() { answer = "denied"; }
    }

    @Test
    public void recordAudioAnswerGrantsOrDeniesThePage() {
        for (int result : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            setUp(); // a new activity: one permission request at a time
            Microphone page = new Microphone();
            shadowOf(webView).getWebChromeClient().onPermissionRequest(page);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // The page's audio request must become a runtime RECORD_AUDIO request with code 101,
            // which the activity's result must then match.
            assertEquals(101, asked.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
            // The result goes to the activity, so the activity must pass it on to the page's
            // pending request.
            activity.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{result});
            assertEquals(result == PackageManager.PERMISSION_GRANTED ? "granted [" + PermissionRequest.RESOURCE_AUDIO_CAPTURE + "]" : "denied", page.answer);
        }
        // A camera-only request is not the microphone's: no record-audio request, and denied.
        setUp();
        Microphone camera = new Microphone();
        camera.resources = new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        shadowOf(webView).getWebChromeClient().onPermissionRequest(camera);
        // A camera-only request must not trigger a record-audio request, and a later record-audio
        // grant must not grant it; it is denied.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("denied", camera.answer);
    }

    @Test
    public void captureGivesBase64PngAndItsLength() {
        // Robolectric's web view has no engine to size it: play that part.
        ReflectionHelpers.setField(webView, "mRight", 320);
        ReflectionHelpers.setField(webView, "mBottom", 240);
        List<String> captured = new ArrayList<>();
        // The callback's second argument must equal the length of the Base64 string.
        plugin.Capture((base64, length) -> {
            assertEquals(base64.length(), length);
            captured.add(base64);
        });
        shadowOf(Looper.getMainLooper()).idle();
        byte[] png = Base64.decode(captured.get(0), Base64.NO_WRAP);
        // The decoded bytes must begin with the PNG signature, and the width of 320 shows the
        // capture is not scaled from the view's size.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertEquals(320, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }
}
