package com.umeng.umverify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the one-key sign-in SDK's helper (a sign-in service, not served here). It answers
 * from the device's SIM state, on the main thread: with a ready SIM the environment check gives
 * code 600024, the prefetch succeeds with the operator's name and the login page gives a token;
 * otherwise each fails with code 600007. Its login page is a plain view over the activity holding
 * the custom layouts; it keeps the settings and click listener that it is given.
 */
public class UMVerifyHelper {
    private static UMVerifyHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<UMAuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private Context context;
    private UMTokenResultListener tokenListener;
    private UMPreLoginResultListener preLoginListener;
    public UMAuthUIConfig authUIConfig;
    public UMAuthUIControlClickListener uiClickListener;
    public View page;

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.context = context;
        instance.tokenListener = listener;
        return instance;
    }

    private boolean simReady() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private String vendor() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperatorName();
    }

    private static String ret(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }

    public void setLoggerEnable(boolean enable) {
    }

    /**
     * The secret is ignored and every check answers without it, while the SDK needs it set before
     * its checks can succeed.
     */
    public void setAuthSDKInfo(String secret) {
    }

    /**
     * The type is ignored, so every kind of check gets the same SIM-based answer.
     */
    public void checkEnvAvailable(int type) {
        final UMTokenResultListener listener = tokenListener;
        final boolean ready = simReady();
        mainHandler.post(() -> {
            if (ready) {
                listener.onTokenSuccess(ret("600024", "terminal supports authentication"));
            } else {
                listener.onTokenFailed(ret("600007", "no SIM card"));
            }
        });
    }

    public void accelerateLoginPage(int timeout, UMPreLoginResultListener listener) {
        preLoginListener = listener;
        final boolean ready = simReady();
        final String vendor = vendor();
        mainHandler.post(() -> {
            if (preLoginListener == null) {
                return;
            }
            if (ready) {
                preLoginListener.onTokenSuccess(vendor);
            } else {
                preLoginListener.onTokenFailed(vendor, ret("600007", "no SIM card"));
            }
        });
    }

    public void releasePreLoginResultListener() {
        preLoginListener = null;
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        authUIConfig = config;
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    /** This stand-in takes no custom views other than layouts, so there is none to remove. */
    public void removeAuthRegisterViewConfig() {
    }

    public void closeAuthPageReturnBack(boolean close) {
    }

    public void keepAuthPageLandscapeFullScreen(boolean keep) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    /**
     * With a ready SIM, shows the login page over the given activity, then answers the token
     * listener with a token; otherwise answers a failure and shows nothing.
     */
    public void getLoginToken(Context context, int timeout) {
        final UMTokenResultListener listener = tokenListener;
        if (!simReady()) {
            mainHandler.post(() -> listener.onTokenFailed(ret("600007", "no SIM card")));
            return;
        }
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.WHITE);
        for (UMAuthRegisterXmlConfig config : xmlConfigs) {
            View view = LayoutInflater.from(context).inflate(config.layoutId, root, false);
            root.addView(view);
            config.delegate.setRootView(view);
            config.delegate.onViewCreated(view);
        }
        quitLoginPage();
        page = root;
        ((Activity) context).addContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainHandler.post(() -> listener.onTokenSuccess(
                "{\"code\":\"600000\",\"token\":\"" + UUID.randomUUID() + "\"}"));
    }

    public void quitLoginPage() {
        if (page != null && page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        page = null;
    }
}
