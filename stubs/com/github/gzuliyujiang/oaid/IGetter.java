package com.github.gzuliyujiang.oaid;

/**
 * Stand-in for the device identifier library's result listener (the library is not served here).
 */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
