/*
 * Receives WeChat SDK callbacks when WeChat returns to this app. Each incoming intent is passed to
 * the IWXAPI, which calls back onReq or onResp on this activity. Both callbacks forward a log line
 * to the static listeners on LoginUtils and ShareUtils when they are set. An auth response becomes
 * a login result carrying its error code and auth code, and the activity then finishes.
 */
package com.spark.friday.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.spark.wechat.Constants;
import com.spark.wechat.login.LoginUtils;
import com.spark.wechat.share.ShareUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);

        try {
            Log.d("wechat", "WXEntryActivity onCreate: ");

            api.handleIntent(getIntent(), this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the stored intent makes later getIntent calls return this intent rather than
        // the one that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        if (LoginUtils.unityListener != null) {
            LoginUtils.unityListener.OnLog("onReq:" + req.getType());
        }
        if (ShareUtils.scallback != null) {
            ShareUtils.scallback.OnLog("onReq:" + req.getType());
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (LoginUtils.unityListener != null) {
            LoginUtils.unityListener.OnLog("onResp:" + resp.getType());
        } else {
            Log.d("wechat", "LoginUtils.unityListener = null !!!!!!!");
        }
        if (ShareUtils.scallback != null) {
            ShareUtils.scallback.OnLog("onResp:" + resp.getType());
        }

        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            onSendAuthResp(resp);
        }

        // The activity closes after every response, whether or not it was an auth response.
        finish();
    }

    public void onSendAuthResp(BaseResp resp) {
        int errorCode = resp.errCode;
        // The code stays empty unless the result is ERR_OK, so a failed or cancelled login reports
        // its error code with an empty string.
        String code = "";

        if (errorCode == BaseResp.ErrCode.ERR_OK) {
            // This cast holds because onResp only calls this method for COMMAND_SENDAUTH
            // responses.
            code = ((SendAuth.Resp) resp).code;
        }

        Log.d("wechat", "onSendAuthResp  errorCode: " + errorCode + ", appid: " + Constants.WX_APP_ID);
        if (LoginUtils.unityListener != null) {
            // With no listener set, the login result is only logged and is otherwise dropped.
            LoginUtils.unityListener.OnLogin(errorCode, code);
        } else {
            Log.d("wechat", "onSendAuthResp LoginUtils.unityListener = null !!!!!!!");
        }
    }
}
