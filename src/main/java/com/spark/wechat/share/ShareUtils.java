/*
 * Builds WeChat OpenSDK share requests for text, a local image, a web page and a mini program, and
 * sends each one through the shared InitUtils.api, so registerApp must have run first. ShareImage
 * decodes, scales and JPEG-compresses its file through compressImageForShare. The web page
 * thumbnail is re-encoded as PNG, and the mini program cover is the file's raw bytes from
 * getThumb. registerShareCallBack keeps the latest callback in a static field and registers a
 * broadcast receiver on the stored activity at most once.
 */
package com.spark.wechat.share;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.spark.wechat.InitUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ShareUtils {
    /**
     * Replaced on every registerShareCallBack call, so only the most recent callback is kept.
     */
    public static ShareCallBack scallback;
    public static boolean isRegisterShare = false;

    public static void registerShareCallBack(ShareCallBack ucb) {
        if (!isRegisterShare) {
            // The flag is set even when the activity is null, so a later call will not retry
            // registering the receiver; it will only swap the callback.
            isRegisterShare = true;
            if (InitUtils.unityActivity != null) {
                InitUtils.unityActivity.registerReceiver(new ShareBroadcastReceiver(), new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
            } else {
                Log.e("Share", "registerShareCallBack: Unable to register receiver - unityActivity is null");
            }
        }
        scallback = ucb;
    }

    /**
     * 分享文字
     *
     * @param text
     */
    public static void ShareText(String text, int scene) {

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text";
        req.message = msg;

        // Only 0 selects a chat session; any other value, not just 1, shares to the timeline.
        if (scene == 0) {
            //分享好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            //分享朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        InitUtils.api.sendReq(req);
    }

    /**
     * 分享图片
     *
     * @param imagePath 图片路径
     * @param scene     分享场景 0聊天 1朋友圈
     * @return
     */
    public static boolean ShareImage(String imagePath, int scene) {
        // 检查文件是否存在
        File imgFile = new File(imagePath);
        // A missing file returns false before anything is decoded or sent.
        if (!imgFile.exists()) {
            Log.e("Share", "ShareImage: Image file does not exist at path: " + imagePath);
            return false;
        }

        // 读取图片并压缩
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        // A file that fails to decode gives a null bmp, which compressImageForShare turns into
        // null, so the check below returns false.
        byte[] imageData = compressImageForShare(bmp);
        // The original is recycled here rather than inside the compressor, because when no scaling
        // happens the compressor encodes bmp itself.
        if (bmp != null) {
            bmp.recycle(); // 回收bitmap
        }

        if (imageData == null || imageData.length == 0) {
            Log.e("Share", "ShareImage: Failed to compress image");
            return false;
        }

        Log.i("Share", "ShareImage: Compressed image size: " + imageData.length + " bytes");

        WXImageObject imgObj = new WXImageObject(imageData);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img";
        req.message = msg;
        if (scene == 0) {
            //分享好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            //分享朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        InitUtils.api.sendReq(req);
        return true;
    }

    /**
     * 压缩图片以适应微信分享限制
     *
     * @param bmp 原始图片
     * @return 压缩后的字节数组，失败返回null
     */
    private static byte[] compressImageForShare(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }

        int originalWidth = bmp.getWidth();
        int originalHeight = bmp.getHeight();

        // 第一步：如果图片尺寸过大，先缩放
        Bitmap scaledBitmap = bmp;
        final int MAX_DIMENSION = 1920; // 最大边长

        // The image is scaled only when a side exceeds 1920, keeping the aspect ratio. For
        // example, 4000x3000 gives scale min(0.48, 0.64) = 0.48, which becomes 1920x1440.
        if (originalWidth > MAX_DIMENSION || originalHeight > MAX_DIMENSION) {
            float scale = Math.min((float) MAX_DIMENSION / originalWidth,
                    (float) MAX_DIMENSION / originalHeight);
            // The int cast truncates, so a side can come out one pixel under the exact product.
            int newWidth = (int) (originalWidth * scale);
            int newHeight = (int) (originalHeight * scale);

            scaledBitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
            Log.i("Share", "compressImageForShare: Scaled from " + originalWidth + "x" + originalHeight +
                    " to " + newWidth + "x" + newHeight);
        }

        // 第二步：压缩到目标大小（<500KB）
        final int MAX_SIZE = 500 * 1024; // 500KB
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // Quality steps 90, 80, …, 10, so there are at most eight re-encodes. If quality 10 still
        // exceeds 500 KB, that last output is returned as is.
        int quality = 90;
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);

        // 如果还是太大，继续降低质量
        while (output.toByteArray().length > MAX_SIZE && quality > 10) {
            // Without the reset, each new JPEG would be appended after the previous attempt and
            // the size test would never shrink.
            output.reset();
            quality -= 10;
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            Log.i("Share", "compressImageForShare: Trying quality " + quality +
                    ", size: " + output.toByteArray().length);
        }

        // 回收缩放后的bitmap
        if (scaledBitmap != bmp) {
            scaledBitmap.recycle();
        }

        byte[] result = output.toByteArray();
        Log.i("Share", "compressImageForShare: Final size: " + result.length +
                " bytes, quality: " + quality);

        try {
            // Closing a ByteArrayOutputStream has no effect, and the result was already copied out
            // above.
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 微信分享网页
     *
     * @param title       标题
     * @param description 描述
     * @param url         链接
     * @param thumb       缩略图路径
     * @param scene       分享场景
     */
    public static void ShareWeiXinWebPage(String title, String description, String url, String thumb, int scene) {

        // Stays null when the file is missing or does not decode, and then thumbData is simply not
        // set.
        byte[] imageData = null;

        // 检查文件是否存在
        File file = new File(thumb);
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(thumb);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value is ignored and the image is not downscaled. A
            // file that does not decode leaves the page without thumbData.
            if (bmp != null) {
                // The whole decoded bitmap is encoded with no size limit, so a large file yields a
                // large thumbData.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                imageData = stream.toByteArray();
            }
        } else {
            Log.e("Share", "ShareWeiXinWebPage: Image file does not exist at path: " + thumb);
            // 不设置缩略图
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        if (imageData != null) {
            msg.thumbData = imageData;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;

        // Uses the same mapping as the other shares: 0 means a chat session, any other value means
        // the timeline.
        if (scene == 0) {
            //分享好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            //分享朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        InitUtils.api.sendReq(req);
    }

    /**
     * 微信分享小程序
     *
     * @param webpageUrl        要分享的页面的网页创建时指定的 url
     * @param userName
     * @param path              要分享的页面的 path
     * @param isPreview         未使用
     * @param miniprogramType   类型 0：正式版 1：测试版 2：体验版
     * @param title
     * @param description
     * @param thumbImagePath    本地图片文件路径
     * @throws IOException
     */
    public static void ShareMiniProgram(String webpageUrl, String userName, String path, boolean isPreview, int miniprogramType, String title, String description, String thumbImagePath) throws IOException {

        // Reads the file bytes verbatim, with no decoding, resizing or re-encoding. IOException
        // from reading propagates to the caller.
        byte[] cover = getThumb(thumbImagePath);

        // A missing cover file means nothing is sent; the method only logs and returns normally.
        if (null != cover) {
            Log.i("Unity Wx Share", "ShareMiniProgram: thumb file size is" + cover.length);
            //小程序消息 WXMiniProgramObject
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            //兼容低版本的网页链接
            miniProgramObj.webpageUrl = webpageUrl;
            //正式版:0，测试版:1，体验版:2
            miniProgramObj.miniprogramType = miniprogramType;
            //小程序原始id
            miniProgramObj.userName = userName;
            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
            miniProgramObj.path = path;
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            //小程序消息title
            msg.title = title;
            //小程序消息desc
            msg.description = description;
            //小程序消息封面图片，小于128k
            msg.thumbData = cover;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Produces "miniProgram" followed by the current time in milliseconds, so repeated
            // shares get distinct transaction strings.
            req.transaction = buildTransaction("miniProgram");
            req.message = msg;
            //目前支持会话
            req.scene = SendMessageToWX.Req.WXSceneSession;

            // 调用api接口，发送数据到微信
            InitUtils.api.sendReq(req);
        } else {
            Log.e("Unity Wx Share", "ShareMiniProgram: Failed to load thumb file from path: " + thumbImagePath);
        }

    }

    /**
     * getThumb 从指定路径获取byte
     */
    private static byte[] getThumb(String thumbImagePath) throws IOException {

        File file = new File(thumbImagePath);
        // Null is returned only for a nonexistent path; open and read failures throw instead.
        if (file.exists()){
            int size= (int) file.length();
            // The buffer is sized to the file length, and the returned array always has that
            // length.
            byte[] data = new byte[size];
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            in.read(data, 0, size);
            in.close();
            return data;
        }
        return null;

    }

    /**
     * bmpToByteArray
     * Bitmap转换成byte[]
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Returns null for a null bitmap or when encoding throws; otherwise it returns the PNG
        // bytes.
        if(bmp==null){
            return null;
        }
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            // Recycling happens after encoding, so the bytes are already captured when the bitmap
            // is freed.
            if (needRecycle) {
                bmp.recycle();
            }

            return output.toByteArray();
        } catch (Exception e) {
            Log.e("Unity Wx Share", "bmpToByteArray Exception: "+e.getMessage());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * buildTransaction buiding a transaction
     */
    private static String buildTransaction(final String type){
        // A null type yields only the millisecond timestamp digits; otherwise the type is used as
        // a prefix.
        return (type ==null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
