/*
 * Robolectric tests of the WeChat helpers and the entry activity that receives WeChat's answers.
 * playWeChat replaces InitUtils.api with a dynamic proxy. The proxy records each sent request and
 * registered app id and answers isWXAppInstalled from a flag, so the tests check exactly what
 * would reach WeChat. setUp clears both static registration flags, so each test starts
 * unregistered. Native graphics mode lets real PNG and JPEG data be encoded and decoded.
 */
package com.spark.wechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.spark.friday.wxapi.WXEntryActivity;
import com.spark.wechat.login.LoginUtils;
import com.spark.wechat.login.WXLoginCallback;
import com.spark.wechat.share.ShareUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest {
    /** Plays WeChat's part: what the app sends and registers, and whether WeChat is installed. */
    private final List<BaseReq> sent = new ArrayList<>();
    private final List<String> registered = new ArrayList<>();
    private boolean installed = true;
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private final WXLoginCallback login = new WXLoginCallback() {
        public void OnLog(String msg) { }
        public void OnInitFail() { events.add("initFail"); }
        public void OnNotInstalled() { events.add("notInstalled"); }
        public void OnLogin(int errCode, String code) { events.add("login " + errCode + " " + code); }
    };

    @Before
    public void setUp() {
        // Both flags are static and would otherwise carry over from an earlier test.
        ReflectionHelpers.setStaticField(InitUtils.class, "isRegister", false);
        ShareUtils.isRegisterShare = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void playWeChat() {
        // Any other IWXAPI method returns false if it returns a boolean and null otherwise.
        InitUtils.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendReq": sent.add((BaseReq) args[0]); return true;
                        case "registerApp": registered.add((String) args[0]); return true;
                        case "isWXAppInstalled": return installed;
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    private File png(String name, int w, int h) throws Exception {
        int[] pixels = new int[w * h];
        // A fixed seed gives the same noisy image on every run, and noise compresses poorly, so
        // the JPEG size limit is tested on hard content.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Fully opaque pixels with random RGB; nextInt's bound means 0xffffff itself never
            // occurs.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private SendMessageToWX.Req lastMessage() {
        return (SendMessageToWX.Req) sent.get(sent.size() - 1);
    }

    @Test
    public void registerThenCheckInstalled() {
        // checkInstalled is false before registration.
        assertFalse(InitUtils.checkInstalled());
        InitUtils.registerApp(activity, "wx-app");
        assertEquals("wx-app", Constants.WX_APP_ID);
        // registerApp creates the real API, which finds no WeChat app on this machine.
        assertFalse("WeChat is not on this machine", InitUtils.checkInstalled());
        playWeChat();
        assertTrue(InitUtils.checkInstalled());
    }

    @Test
    public void loginReportsEachState() {
        InitUtils.api = null;
        LoginUtils.login(login);
        playWeChat();
        installed = false;
        LoginUtils.login(login);
        // A null API is reported as an init failure and a missing app as not installed; in neither
        // case is a request sent.
        assertEquals(List.of("initFail", "notInstalled"), events);
        assertTrue(sent.isEmpty());

        installed = true;
        LoginUtils.login(login);
        // The auth request asks for scope snsapi_userinfo with state wechat_sdk.
        SendAuth.Req req = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wechat_sdk", req.state);
    }

    @Test
    public void weChatAnswerReachesLoginCallbackAndFinishes() {
        LoginUtils.unityListener = login;
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "auth-code";
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancel.code = "ignored";
        // Each answer opens a new entry activity, which must finish after onResp whatever the
        // answer was.
        for (BaseResp resp : new BaseResp[]{ok, cancel, new SendMessageToWX.Resp()}) {
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)).setup().get();
            entry.onResp(resp);
            assertTrue(entry.isFinishing());
        }
        // Only auth responses reach the login callback: a cancel passes an empty code instead of
        // its own, and the share response reports nothing.
        assertEquals(List.of("login 0 auth-code", "login -2 "), events);
    }

    @Test
    public void shareTextGoesToChatOrTimeline() {
        playWeChat();
        // Scene 0 goes to a chat and scene 2 to the timeline.
        ShareUtils.ShareText("hello", 0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, lastMessage().scene);
        assertEquals("hello", ((WXTextObject) lastMessage().message.mediaObject).text);
        ShareUtils.ShareText("hello", 2);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastMessage().scene);
    }

    @Test
    public void shareImageSendsBoundedJpeg() throws Exception {
        playWeChat();
        // A missing image file returns false and sends nothing.
        assertFalse(ShareUtils.ShareImage("/no/such/image.png", 0));
        assertTrue(sent.isEmpty());

        // A 2400x1200 PNG shared with scene 1 must arrive on the timeline as a JPEG of at most 500
        // KB.
        assertTrue(ShareUtils.ShareImage(png("big.png", 2400, 1200).getPath(), 1));
        byte[] jpeg = ((WXImageObject) lastMessage().message.mediaObject).imageData;
        assertTrue(jpeg.length <= 500 * 1024);
        // The bytes 0xFF 0xD8 are the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap sentImage = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The image arrives scaled down to 1920x960, keeping its 2:1 ratio.
        assertEquals(1920, sentImage.getWidth());
        assertEquals(960, sentImage.getHeight());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastMessage().scene);
    }

    @Test
    public void shareWebPageWithAndWithoutThumbnail() throws Exception {
        playWeChat();
        ShareUtils.ShareWeiXinWebPage("t", "d", "https://page.example/", png("thumb.png", 20, 20).getPath(), 0);
        byte[] thumb = lastMessage().message.thumbData;
        // The thumbnail is checked by its PNG signature bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(thumb, 4));
        // A missing thumbnail still shares the page, only without thumbData.
        ShareUtils.ShareWeiXinWebPage("t", "d", "https://page.example/", "/no/thumb.png", 0);
        assertNull(lastMessage().message.thumbData);
        assertEquals("t", lastMessage().message.title);
    }

    @Test
    public void shareMiniProgramNeedsItsCover() throws Exception {
        playWeChat();
        // Without its cover file the mini program is not shared at all.
        ShareUtils.ShareMiniProgram("https://page.example/", "gh_app", "/index", false, 0, "t", "d", "/no/cover.jpg");
        assertTrue(sent.isEmpty());
        byte[] cover = {1, 2, 3, 4, 5};
        ShareUtils.ShareMiniProgram("https://page.example/", "gh_app", "/index", false, 2, "t", "d", file("cover.jpg", cover).getPath());
        // The cover's bytes are sent unchanged.
        assertArrayEquals(cover, lastMessage().message.thumbData);
        // For mini programs, scene 2 is expected to go to a chat session.
        assertEquals(SendMessageToWX.Req.WXSceneSession, lastMessage().scene);
        assertEquals("gh_app", ((WXMiniProgramObject) lastMessage().message.mediaObject).userName);
    }

    @Test
    public void refreshBroadcastRegistersAgain() {
        InitUtils.registerApp(activity, "wx-app");
        playWeChat();
        ShareUtils.registerShareCallBack(msg -> { });
        ShareUtils.registerShareCallBack(msg -> { });
        String action = "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP";
        // Registering the share callback twice must still leave only one refresh receiver.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(action)).count());
        // The registration above went to the real API before the proxy was set, so the proxy
        // records only the broadcast's re-registration.
        activity.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("wx-app"), registered);
    }
}
