/*
 * Checks GLTexture's path from encoded bytes, through decoding, to texture upload and teardown.
 * Two shadows replace EGL and GLUtils: EGL answers as if called on a renderer's thread with a
 * current display and one config, and texImage2D only records the bitmap and the thread it ran on.
 * NATIVE graphics mode lets Bitmap.compress and decoding produce real PNG and JPEG data. The test
 * waits for the private render executor by submitting an empty task and blocking on it, so it
 * relies on that executor running tasks in submit order.
 */
package com.ss.bytertc.demo.gltexture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.GLUtils;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GLTextureTest.ShadowSharedEgl.class, GLTextureTest.ShadowUpload.class})
public class GLTextureTest {

    /** Stands in for the renderer: Unity's thread has a current display with one config. */
    @Implements(EGL14.class)
    public static class ShadowSharedEgl extends ShadowEGL14 {
        @Implementation
        protected static EGLDisplay eglGetCurrentDisplay() {
            // EGLDisplay has no public constructor, so reflection builds one for the caller to
            // receive.
            return ReflectionHelpers.callConstructor(EGLDisplay.class, ClassParameter.from(long.class, 1L));
        }

        @Implementation
        protected static boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configsOffset,
                                               int configSize, int[] numConfig, int numConfigOffset) {
            // Fills the single slot at configsOffset and reports a count of 1 whatever configSize
            // asks for, so the caller always sees exactly one config.
            configs[configsOffset] = ReflectionHelpers.callConstructor(EGLConfig.class, ClassParameter.from(long.class, 1L));
            numConfig[numConfigOffset] = 1;
            return true;
        }
    }

    /** Records each texture upload and the thread it ran on. */
    @Implements(GLUtils.class)
    public static class ShadowUpload {
        /**
         * Static and never cleared, so uploads from every GLTexture in the test pile up here; the
         * second texture's upload is therefore expected at index 1.
         */
        static final List<Bitmap> uploads = new ArrayList<>();
        static Thread thread;

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            uploads.add(bitmap);
            thread = Thread.currentThread();
        }
    }

    private static ByteBuffer encoded(Bitmap.CompressFormat format, int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Test
    public void texturesDecodeUploadAndDestroy() throws Exception {
        GLTexture texture = new GLTexture();
        texture.setupOpenGL(64, 32);
        ExecutorService renderThread = ReflectionHelpers.getField(texture, "mRenderThread");
        // Awaiting an empty task queued after setup means setup's earlier work on the executor has
        // finished before the IDs are read.
        renderThread.submit(() -> { }).get();
        assertEquals(1, texture.GetTextureID(0));
        assertEquals(3, texture.GetTextureID(2));
        // Slot 4 is expected to share slot 1's texture ID, while slots 0 and 2 get IDs 1 and 3.
        assertEquals(texture.GetTextureID(1), texture.GetTextureID(4));

        // The expectations below trace the index mapping: the 8x4 PNG given for index 4 lands in
        // _Bitmap[1], the JPEG for index 3 lands in _Bitmap[0], and three bytes that are not an
        // image leave _Bitmap[2] null instead of throwing.
        texture.setRawRgbaRawData(4, encoded(Bitmap.CompressFormat.PNG, 8, 4));
        texture.setRawRgbaRawData(3, encoded(Bitmap.CompressFormat.JPEG, 6, 6));
        texture.setRawRgbaRawData(2, ByteBuffer.wrap(new byte[]{1, 2, 3}));
        assertEquals(8, texture._Bitmap[1].getWidth());
        assertNotNull(texture._Bitmap[0]);
        assertNull(texture._Bitmap[2]);

        // Slot 2 holds no bitmap, so this update must upload nothing; only the update for slot 4
        // yields the one recorded upload.
        texture.updateTexture(2);
        texture.updateTexture(4);
        renderThread.submit(() -> { }).get();
        // The upload is expected on the thread that ran setup, which is the main thread here, so
        // its looper is drained after the executor.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowUpload.uploads.size());
        assertSame(texture._Bitmap[1], ShadowUpload.uploads.get(0));
        assertSame("on the thread that set it up", Looper.getMainLooper().getThread(), ShadowUpload.thread);

        texture.destroy();
        // destroy must shut the render executor down.
        assertTrue(renderThread.isShutdown());

        // Set up on a render thread with no looper: the upload still runs.
        GLTexture onRenderThread = new GLTexture();
        // A plain thread has no looper, yet the test waits only on the executor afterwards, so the
        // upload must complete without any looper being run.
        Thread unityRender = new Thread(() -> onRenderThread.setupOpenGL(64, 32));
        unityRender.start();
        unityRender.join();
        onRenderThread.setRawRgbaRawData(0, encoded(Bitmap.CompressFormat.PNG, 8, 4));
        onRenderThread.updateTexture(0);
        ((ExecutorService) ReflectionHelpers.getField(onRenderThread, "mRenderThread")).submit(() -> { }).get();
        assertSame(onRenderThread._Bitmap[0], ShadowUpload.uploads.get(1));
    }
}
