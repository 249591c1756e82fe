/*
 * Uploads decoded images into three OpenGL textures that share objects with the GL context current
 * on the thread calling setupOpenGL. setupOpenGL captures that context, its display and the first
 * config the display lists. It then queues work on a single worker thread to create a shared
 * context with a pbuffer surface and to generate three texture names. setRawRgbaRawData decodes
 * image bytes into one of three bitmap slots, and updateTexture later copies that slot into the
 * matching texture. Slots and textures are picked by resolution modulo 3.
 */
package com.ss.bytertc.demo.gltexture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLTexture {

    /**
     * Three slots, indexed by resolution % 3, shared by setRawRgbaRawData, updateTexture and
     * GetTextureID; for example, resolution 4 maps to slot 1.
     */
    private int[] _TextureID = {0, 0, 0};
    private int _TextureWidth = 0;
    private int _TextureHeight = 0;
    Bitmap[] _Bitmap = {null, null, null};

    /**
     * Returns 0 until the glGenTextures task on mRenderThread has run, because the array starts as
     * zeros; a negative resolution gives a negative remainder and throws
     * ArrayIndexOutOfBoundsException.
     */
    public int GetTextureID(int resolution) {
        return _TextureID[resolution % 3];
    }

    private volatile EGLContext _SharedEglContext;
    private EGLDisplay _EGLDisplay;
    private volatile EGLConfig _SharedEglConfig;
    private EGLContext _EglContext;
    private EGLSurface _EglSurface;
    /**
     * Null when the thread that called setupOpenGL has no looper; post then runs uploads inline.
     */
    private Handler mUnityRenderHandler;

    /**
     * A single thread runs tasks in submission order, so the texture-creation task from
     * setupOpenGL finishes before any later updateTexture task starts.
     */
    private final ExecutorService mRenderThread = Executors.newSingleThreadExecutor();

    private static final String TAG = "Unity";

    private void glLogE(String logInfo){
        // glGetError returns the pending error and resets it, so even the success messages log and
        // consume whatever error the calling thread had pending.
        int err = GLES20.glGetError();
        Log.e(TAG, logInfo + ", err=" + err);
    }

    public void setupOpenGL(final int width, final int height) {
        Log.d(TAG, "setupOpenGL called by Unity ");
        _TextureWidth = width;
        _TextureHeight = height;

        //此处应在renderThread中调用，因为Handler与当前Thread绑定，使用单例线程实现消息队列
        // The handler is bound to the calling thread, and updateTexture posts uploads back to it,
        // so call this on the thread whose GL context should receive them. A thread with no looper
        // would never run them: they then run on mRenderThread, whose context shares its textures.
        mUnityRenderHandler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());

        _SharedEglContext = EGL14.eglGetCurrentContext();
        // Each early return here skips queuing the worker task, so no shared context is made and
        // the texture IDs stay 0.
        if (_SharedEglContext == EGL14.EGL_NO_CONTEXT) {
            glLogE("eglGetCurrentContext failed");
            return;
        } else {
            glLogE("eglGetCurrentContext success");
        }

        EGLDisplay sharedEglDisplay = EGL14.eglGetCurrentDisplay();
        if (sharedEglDisplay == EGL14.EGL_NO_DISPLAY) {
            glLogE("sharedEglDisplay failed");
            return;
        } else {
            glLogE("sharedEglDisplay success");
        }

        int[] numConfigs = new int[1];
        EGLConfig[] eglConfigs = new EGLConfig[1];
        // Asks for at most one config, so _SharedEglConfig is whichever config the display lists
        // first.
        if (!EGL14.eglGetConfigs(sharedEglDisplay, eglConfigs, 0, eglConfigs.length, numConfigs, 0)) {
            glLogE("eglGetConfigs failed");
            return;
        }
        _SharedEglConfig = eglConfigs[0];

        mRenderThread.execute(new Runnable() {
            @Override
            public void run() {
                initOpenGL();

                GLES20.glGenTextures(3, _TextureID, 0);
                if (_TextureID[0] == 0) {
                    glLogE("glGenTextures failed");
                    return;
                } else {
                    glLogE("glGenTextures success");
                }
            }
        });
    }

    private void initOpenGL() {
        _EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (_EGLDisplay == EGL14.EGL_NO_DISPLAY) {
            glLogE("eglGetDisplay failed");
            return;
        } else {
            glLogE("eglGetDisplay success");
        }

        int[] ver =new int[2];
        // The major version is written to ver[0] and the minor to ver[1].
        if (!EGL14.eglInitialize(_EGLDisplay, ver, 0, ver, 1)) {
            _EGLDisplay = null;
            glLogE("eglInitialize failed");
            return;
        } else {
            glLogE("eglInitialize success");
        }

        // Passing _SharedEglContext as the share context makes texture names created on this
        // thread valid in the captured context too.
        final int[] contextAttributes =
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                        EGL14.EGL_NONE};
        _EglContext = EGL14.eglCreateContext(_EGLDisplay, _SharedEglConfig, _SharedEglContext,
                contextAttributes, 0);
        if (_EglContext == EGL14.EGL_NO_CONTEXT) {
            glLogE("eglCreateContext failed");
            return;
        } else {
            glLogE("eglCreateContext success");
        }

        // The pbuffer gives eglMakeCurrent a surface to bind; it is sized to the setupOpenGL width
        // and height.
        int[] surfaceAttr = new int[]{
                EGL14.EGL_WIDTH, _TextureWidth,
                EGL14.EGL_HEIGHT, _TextureHeight,
                EGL14.EGL_NONE
        };
        _EglSurface = EGL14.eglCreatePbufferSurface(_EGLDisplay, _SharedEglConfig, surfaceAttr, 0);
        if (_EglSurface == EGL14.EGL_NO_SURFACE) {
            glLogE("eglCreatePbufferSurface failed");
            return;
        } else {
            glLogE("eglCreatePbufferSurface success");
        }

        if (!EGL14.eglMakeCurrent(_EGLDisplay, _EglSurface, _EglSurface, _EglContext)) {
            glLogE("eglMakeCurrent failed");
            return;
        } else {
            glLogE("eglMakeCurrent success");
        }
        GLES20.glFlush();
    }

    public void setRawRgbaRawData(final int resolution, final ByteBuffer buffer){
        final int size = buffer.remaining();
        // Only the first remaining() bytes of the backing array, counted from index 0, are
        // decoded. array() throws if the buffer has no accessible backing array, and BitmapFactory
        // returns null for data it cannot decode.
        _Bitmap[resolution % 3] = BitmapFactory.decodeByteArray(buffer.array(), 0, size);
        if(_Bitmap[resolution % 3] == null){
            Log.d(TAG, "bitmap decode faild pic_size "+ size);
        }
        else {
            Log.d(TAG, "bitmap decode success pic_size" + size);
        }
    }

    public void updateTexture(final int resolution) {
        // The upload reads the bitmap slot when it runs, not when it is queued, so a newer
        // setRawRgbaRawData call made before then is the one uploaded.
        mRenderThread.execute(new Runnable() {
            @Override
            public void run() {
                //使用handler发送消息，将glTex渲染指令抛给unity的渲染线程
                post(new Runnable() {
                    @Override
                    public void run() {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _TextureID[resolution % 3]);
                        // These NEAREST filters are replaced by the LINEAR settings below, so
                        // sampling ends up linear; only the clamp-to-edge wrap modes survive from
                        // this block.
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

                        //通过GL_LINEAR 渲染而不是GL_NEAREST
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

                        // The texture takes the bitmap's own size, not _TextureWidth or
                        // _TextureHeight; a slot with no decoded bitmap is left as it is.
                        if (_Bitmap[resolution % 3] != null) {
                            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, _Bitmap[resolution % 3], 0);
                        }
                        //必须将纹理绑定清空，在unity3D中进行操作
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                    }
                });
            }
        });
    }

    /**
     * Called only from tasks on mRenderThread, so without a handler the upload runs there under
     * the worker's shared context.
     */
    private void post(Runnable upload) {
        if (mUnityRenderHandler != null) {
            mUnityRenderHandler.post(upload);
        } else {
            upload.run();
        }
    }

    public void destroy(){
        // Queued tasks that have not started are dropped, and any later updateTexture call is
        // rejected with RejectedExecutionException.
        mRenderThread.shutdownNow();
    }
}
