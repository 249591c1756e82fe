package com.umeng.umverify.listener;

/**
 * Stand-in for the one-key sign-in SDK's number prefetch listener (a sign-in service, not served
 * here).
 */
public interface UMPreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
