package com.spark.mlkit;

/**
 * MLKit识别结果回调接口
 */
public interface MLKitRecognitionCallback {
    /**
     * 识别结果回调
     * @param success 是否成功
     * @param result 识别结果（JSON格式）或错误信息
     */
    void onResult(boolean success, String result);
}
