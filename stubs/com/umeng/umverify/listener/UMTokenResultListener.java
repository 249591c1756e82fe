package com.umeng.umverify.listener;

/**
 * Stand-in for the one-key sign-in SDK's token listener (a sign-in service, not served here).
 */
public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
