package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the one-key sign-in SDK's answer (a sign-in service, not served here): the code of
 * the JSON that the stand-in helper gives its listeners.
 */
public class UMTokenRet {
    private String code;

    public static UMTokenRet fromJson(String json) throws JSONException {
        UMTokenRet ret = new UMTokenRet();
        // Only the code is read here, while the SDK's answer also carries its message and, on
        // success, the token.
        ret.code = new JSONObject(json).getString("code");
        return ret;
    }

    public String getCode() {
        return code;
    }
}
