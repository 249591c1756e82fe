package net.talveren.unitywebview;

/**
 * Callback that receives a Base64 string and an integer length through OnCaptured.
 */
public interface WebCaptureCallBack {
    public void OnCaptured(String base64, int length);
}
