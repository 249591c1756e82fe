package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the one-key sign-in SDK's answer (a sign-in service, not served here): the code,
 * message and token of the JSON that the stand-in helper gives its listeners.
 */
public class UMTokenRet {
    private String code;
    private String msg;
    private String token;

    public static UMTokenRet fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        UMTokenRet ret = new UMTokenRet();
        ret.code = obj.getString("code");
        ret.msg = obj.optString("msg");
        ret.token = obj.optString("token");
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
