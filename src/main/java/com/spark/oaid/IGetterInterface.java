/*
 * Callback through which an OAID lookup hands back either the identifier or an error message.
 */
package com.spark.oaid;

/**
 * 由C#实现，接收OAID或错误信息
 */
public interface IGetterInterface {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(String error);
}
