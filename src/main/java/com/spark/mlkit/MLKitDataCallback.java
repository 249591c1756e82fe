package com.spark.mlkit;

/**
 * MLKit数据回调接口
 * 用于传回JSON格式的数据结果
 */
public interface MLKitDataCallback {
    /**
     * 数据回调
     * @param success 是否成功
     * @param result JSON格式的结果数据（成功时为数据，失败时为错误信息）
     */
    void onResult(boolean success, String result);
}
