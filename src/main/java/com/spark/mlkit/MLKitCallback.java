package com.spark.mlkit;

/**
 * MLKit回调接口
 * 用于返回Google MLKit操作结果
 */
public interface MLKitCallback {
    /**
     * 操作结果回调
     * @param success 是否成功
     * @param message 结果消息（成功时为成功信息，失败时为错误信息）
     */
    void onResult(boolean success, String message);
}
