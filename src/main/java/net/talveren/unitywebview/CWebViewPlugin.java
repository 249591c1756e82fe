/*
 * Builds one web view filling the Unity activity, loads URLs into it and captures it as text, and
 * all of this is called from C#. Every view operation is posted to the UI thread through
 * runOnUiThread. Init must run first because LoadURL and Capture use mWebView without checking it.
 * The static handler links the activity's permission result back to the instance whose page asked:
 * the activity passes the result of code 101 to onPermissionAudioRecordResult, which answers the
 * page's held request exactly once.
 */
package net.talveren.unitywebview;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Web view over the Unity activity, created and driven from C#. Pre-cached resources are served
 * from their local files, and a page's microphone request waits for the activity's record-audio
 * answer (request code 101).
 */
public class CWebViewPlugin {
    /**
     * The plug-in waiting for the record-audio answer.
     */
    public static CWebViewPlugin handler;

    /**
     * Set only inside Init's UI-thread task, so it stays null until that task has run.
     */
    private WebView mWebView;
    /**
     * The page's pending audio-capture request; it is set when the page asks and cleared once it
     * is granted or denied.
     */
    private PermissionRequest mPermissionRequest;

    public void Init(final CacheAccessCallback cacheCallback) {
        final Activity activity = UnityPlayer.currentActivity;
        // The task creates and attaches views, which must happen on the UI thread.
        activity.runOnUiThread(() -> {
            mWebView = new WebView(activity);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // The web view calls this method on a worker thread rather than the UI thread,
                    // so cacheCallback also runs there.
                    String url = request.getUrl().toString();
                    String localPath = PrecacheManager.getInstance().shouldInterceptRequest(url);
                    // A null path means the URL is not cached; returning null lets the web view
                    // load it from the network as usual.
                    if (localPath == null) {
                        return null;
                    }
                    try {
                        // The MIME type is guessed from the local file name, and the encoding is
                        // left null; a file name with an unknown extension gives a null type.
                        WebResourceResponse response = new WebResourceResponse(
                                URLConnection.guessContentTypeFromName(localPath), null,
                                new FileInputStream(localPath));
                        // The callback is told only after the file has opened, so a missing file
                        // is never reported as a cache access.
                        if (cacheCallback != null) {
                            cacheCallback.onCacheAccess(localPath);
                        }
                        return response;
                    } catch (FileNotFoundException e) {
                        // A cached path whose file is gone falls back to a normal network load.
                        return null;
                    }
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // Requests without audio capture go to the default handling, which denies
                    // them.
                    if (!Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        super.onPermissionRequest(request);
                        return;
                    }
                    mPermissionRequest = request;
                    // handler points at this instance so the activity's answer for code 101 can be
                    // routed back to the request held here.
                    handler = CWebViewPlugin.this;
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                }
            });
            // Added on top of the Unity content at full width and height, so the page covers the
            // screen.
            activity.addContentView(mWebView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    public void LoadURL(final String url) {
        // Runs on the UI thread like Init's task; mWebView must already be set when it runs.
        UnityPlayer.currentActivity.runOnUiThread(() -> mWebView.loadUrl(url));
    }

    /**
     * result is a PackageManager permission result; with no pending request, as after an earlier
     * answer, the call does nothing.
     */
    public void onPermissionAudioRecordResult(int result) {
        if (mPermissionRequest == null) {
            return;
        }
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Grants every resource the request named, which includes audio capture.
            mPermissionRequest.grant(mPermissionRequest.getResources());
        } else {
            mPermissionRequest.deny();
        }
        // Cleared so that a later answer cannot act on a request that has already been answered.
        mPermissionRequest = null;
    }

    /**
     * The page as drawn now, as a base64 PNG and the length of that text.
     */
    public void Capture(final WebCaptureCallBack callback) {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // The bitmap has the view's current size; createBitmap throws when the width or height
            // is 0, as before layout.
            Bitmap bitmap = Bitmap.createBitmap(mWebView.getWidth(), mWebView.getHeight(), Bitmap.Config.ARGB_8888);
            mWebView.draw(new Canvas(bitmap));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The quality value 100 has no effect for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // The pixels are already in the stream, so the bitmap's memory can be released at
            // once.
            bitmap.recycle();
            // NO_WRAP leaves out line breaks, so the text is a single base64 line about four
            // thirds the PNG's byte count: a 3000-byte PNG gives 4000 characters.
            String base64 = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
            // The callback runs on the UI thread.
            callback.OnCaptured(base64, base64.length());
        });
    }
}
