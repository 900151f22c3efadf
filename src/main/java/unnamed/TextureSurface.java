/*
 * Holds a GL texture, from TextureFactory, together with a SurfaceTexture and Surface built on it;
 * a producer draws into the texture through getSurface. onFrameAvailable counts arriving frames,
 * and updateFrame calls updateTexImage once for each frame not yet consumed. release tears down
 * any EGL objects and the surface pair but keeps the texture id, so a later initialize builds a
 * new pair on the same texture.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@SuppressLint("NewApi")
public class TextureSurface implements SurfaceTexture.OnFrameAvailableListener {
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private EGL10 egl;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Stays -1 until initialize. initialize creates a texture only while the id is 0 or below.
     */
    private int textureId = -1;

    // Guards the frame counters.
    private Object frameLock = new Object();

    /**
     * Frames announced by onFrameAvailable. The gap between this and framesConsumed is the number
     * of frames not yet latched.
     */
    private int framesReceived = 0;
    private int framesConsumed = 0;

    public TextureSurface() {

        initialize();
    }

    public void initialize() {

        if (textureId <= 0) {
            textureId = TextureFactory.createTexture();
        }

        // A second call adds nothing while the pair exists. After release it builds a new pair,
        // which getSurface then returns.
        if (null == surfaceTexture) {
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);

            surface = new Surface(surfaceTexture);
        }
    }

    public void release() {

        if (egl != null) {
            // The context is unbound first if it is current, so it is not destroyed while still
            // bound.
            if (egl.eglGetCurrentContext().equals(this.eglContext))
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

            egl.eglDestroySurface(eglDisplay, eglSurface);
            egl.eglDestroyContext(eglDisplay, eglContext);
        }

        surface.release();
        surfaceTexture.release();

        eglDisplay = null;
        eglContext = null;
        eglSurface = null;
        egl = null;
        surface = null;
        surfaceTexture = null;
    }

    public Surface getSurface() {

        return surface;
    }

    public void updateFrame() {

        synchronized (frameLock) {
            if (null != surfaceTexture && framesConsumed != framesReceived) {

                // updateTexImage needs the SurfaceTexture's GL context to be current on the
                // calling thread. For example, three pending frames lead to three calls, after
                // which the two counters are equal.
                while (framesConsumed != framesReceived) {

                    surfaceTexture.updateTexImage();
                    framesConsumed++;
                }
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        synchronized (frameLock) {
            framesReceived++;
            frameLock.notifyAll();
        }
    }

    public int getTextureId() {

        return textureId;
    }
}
