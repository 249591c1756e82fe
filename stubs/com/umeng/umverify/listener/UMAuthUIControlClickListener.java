package com.umeng.umverify.listener;

import android.content.Context;

/**
 * Stand-in for the one-key sign-in SDK's listener of clicks on its login page (a sign-in service,
 * not served here).
 */
public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
