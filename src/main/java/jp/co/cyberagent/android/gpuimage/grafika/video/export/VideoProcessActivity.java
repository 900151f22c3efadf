/*
 * Runs a video export through an offscreen GL surface. setupViews wraps a 1-by-1
 * VideoProcessSurfaceView in a FrameLayout and gives it an ExportRenderer and an EGL config
 * chooser built from minEglAttribs. startExport picks an output file, sizes an EncoderWrapper to
 * videoWidth by videoHeight and the source clip's duration, then queues work on the GL thread.
 * That work installs the overlay, opens a MoviePlayer on the clip, links the player to the encoder
 * and starts encoding. The recording flag, shared by the UI-thread and GL-thread parts, keeps
 * exports from overlapping.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.export;

import android.app.Activity;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import jp.co.cyberagent.android.gpuimage.camera.export.VideoProcessSurfaceView;

import unnamed.EncoderWrapper;
import unnamed.ExportRenderer;
import unnamed.MediaRecorderWrapper;
import unnamed.MoviePlayer;
import unnamed.Overlay;
import unnamed.OverlayManager;
import unnamed.TextureFactory;
import unnamed.VideoUtils;

public class VideoProcessActivity extends Activity {
    private static final String TAG = "VideoProcessActivity";
    protected FrameLayout container;
    protected int videoWidth;
    protected int videoHeight;
    protected int orientation;
    private VideoProcessSurfaceView surfaceView;
    /**
     * Minimum EGL sizes in the order red, green, blue, alpha, depth, stencil, which is also the
     * index order ConfigChooser reads.
     */
    private int[] minEglAttribs = null;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyyMMdd-HHmmss", Locale.US);
    protected EncoderWrapper movieWriter = null;
    protected MoviePlayer player = null;
    protected boolean recording = false;
    protected String outputPath;
    protected int startOffset = 0;

    /**
     * Runs the task on the GL thread; if there is no surface view yet, the task is dropped without
     * notice.
     */
    protected void queueGlEvent(Runnable runnable) {
        if (surfaceView != null) {
            surfaceView.queueEvent(runnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R,G,B,A,D,S
        minEglAttribs = new int[]{5, 6, 5, 0, 16, 0};
        // Must come after minEglAttribs is set, because createSurfaceView hands that array to the
        // config chooser; in the other order the chooser would hold null.
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GLSurfaceView needs the activity's resume and pause forwarded so its render thread can
        // start and stop with the activity.
        surfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceView.onPause();
    }


    private void setupViews() {
        // The container and the surface are only 1 pixel square, so the export size comes from
        // videoWidth and videoHeight, not from the view.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(1, 1);
        container = new FrameLayout(this);
        container.setLayoutParams(lp);
        container.setVisibility(View.VISIBLE);

        surfaceView = createSurfaceView();
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        surfaceView.setVisibility(View.VISIBLE);
        container.addView(surfaceView);

        // Defaults of a 480-by-640 portrait frame and no rotation; orientation later becomes the
        // player's base offset.
        videoWidth = 480;
        videoHeight = 640;
        orientation = 0;
    }

    public VideoProcessSurfaceView createSurfaceView() {
        VideoProcessSurfaceView v = new VideoProcessSurfaceView(this);
        class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
            protected int[] attribs;

            public ConfigChooser(int[] attribs) {
                this.attribs = attribs;
            }

            /*
             * Returns the first config that meets the given minimum sizes.
             */
            public EGLConfig chooseMatchingConfig(EGL10 egl,
                    EGLDisplay display, EGLConfig[] configs,
                    int[] preferAttribs) {
                // Scans in array order, so the first config that passes wins. With minimums
                // {5,6,5,0,16,0}, a config of 8/8/8/8 with depth 24 passes, but a 5/6/5 config
                // with depth 0 fails the depth test.
                for (EGLConfig config : configs) {
                    int d = getConfigAttrib(egl, display, config,
                            EGL10.EGL_DEPTH_SIZE, 0);
                    int s = getConfigAttrib(egl, display, config,
                            EGL10.EGL_STENCIL_SIZE, 0);

                    if ((d >= preferAttribs[4]) && (s >= preferAttribs[5])) {
                        int r = getConfigAttrib(egl, display, config,
                                EGL10.EGL_RED_SIZE, 0);
                        int g = getConfigAttrib(egl, display, config,
                                EGL10.EGL_GREEN_SIZE, 0);
                        int b = getConfigAttrib(egl, display, config,
                                EGL10.EGL_BLUE_SIZE, 0);
                        int a = getConfigAttrib(egl, display, config,
                                EGL10.EGL_ALPHA_SIZE, 0);
                        if ((r >= preferAttribs[0]) && (g >= preferAttribs[1])
                                && (b >= preferAttribs[2])
                                && (a >= preferAttribs[3])) {
                            return config;
                        }
                    }
                }
                return null;
            }

            private int getConfigAttrib(EGL10 egl, EGLDisplay display,
                    EGLConfig config, int attribute, int defaultValue) {

                int[] value = new int[1];
                // An attribute that cannot be read counts as its default (0 in every call here),
                // so it fails any nonzero minimum.
                if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
                    return value[0];
                }
                return defaultValue;
            }

            @Override
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                // Get the number of available EGL configurations
                int[] numConfig = new int[1];

                // Passing a null array only counts the configs, which sizes the array below.
                if (!egl.eglGetConfigs(display, null, 0, numConfig)) {
                    Log.e("device_policy", "Can not select an EGLConfig for rendering.");
                    return null;
                }

                EGLConfig[] configs = new EGLConfig[numConfig[0]];
                // R,G,B,A,D,S
                int[] preferdEGL16Config = {
                        EGL10.EGL_RED_SIZE, attribs[0],
                        EGL10.EGL_GREEN_SIZE, attribs[1],
                        EGL10.EGL_BLUE_SIZE, attribs[2],
                        EGL10.EGL_ALPHA_SIZE, attribs[3],
                        EGL10.EGL_DEPTH_SIZE, attribs[4],
                        EGL10.EGL_STENCIL_SIZE, attribs[5],
                        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };

                int[] result = new int[1];
                // Asks EGL for configs that meet the minimums and can render OpenGL ES 2;
                // result[0] receives how many matched.
                egl.eglChooseConfig(display, preferdEGL16Config, configs,
                        numConfig[0], result);
                if (result[0] > 0) {
                    return chooseMatchingConfig(egl, display, configs, attribs);
                } else {
                    // When nothing meets the minimums, depth and stencil drop to 0. The fallback
                    // is RGB565 if no alpha was asked for, otherwise RGBA4444; the default
                    // {5,6,5,0,16,0} takes the RGB565 branch.
                    int[] RGB565Attribs = {
                            EGL10.EGL_RED_SIZE, 5,
                            EGL10.EGL_GREEN_SIZE, 6,
                            EGL10.EGL_BLUE_SIZE, 5,
                            EGL10.EGL_ALPHA_SIZE, 0,
                            EGL10.EGL_DEPTH_SIZE, 0,
                            EGL10.EGL_STENCIL_SIZE, 0,
                            EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                            EGL10.EGL_NONE
                    };

                    int[] RGBA4444Attribs = {
                            EGL10.EGL_RED_SIZE, 4,
                            EGL10.EGL_GREEN_SIZE, 4,
                            EGL10.EGL_BLUE_SIZE, 4,
                            EGL10.EGL_ALPHA_SIZE, 4,
                            EGL10.EGL_DEPTH_SIZE, 0,
                            EGL10.EGL_STENCIL_SIZE, 0,
                            EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                            EGL10.EGL_NONE
                    };
                    int[] alternateConfig;

                    if (attribs[3] == 0) {
                        egl.eglChooseConfig(display, RGB565Attribs, configs,
                                numConfig[0], result);
                        alternateConfig = new int[]{5, 6, 5, 0, 0, 0};
                    } else {
                        egl.eglChooseConfig(display, RGBA4444Attribs, configs,
                                numConfig[0], result);
                        alternateConfig = new int[]{4, 4, 4, 4, 0, 0};
                    }
                    if (result[0] > 0) {
                        // Rechecks against the fallback sizes, not the original minimums, so a
                        // config without depth can pass.
                        return chooseMatchingConfig(egl, display, configs, alternateConfig);
                    } else {
                        Log.e("device_policy", "Can not select an EGLConfig for rendering.");
                        return null;
                    }
                }
            }
        }

        // The chooser is set before the renderer because GLSurfaceView rejects a config chooser
        // once a renderer is set.
        ConfigChooser configChooser = new ConfigChooser(minEglAttribs);
        v.setEGLConfigChooser(configChooser);
        ExportRenderer renderer = new ExportRenderer(this);
        v.setRenderer(renderer);
        return v;
    }

    /**
     * Only one export runs at a time; a call made while recording is ignored. The flag is cleared
     * here only if setup throws before the GL task is queued, if the player cannot open the
     * clip, which the callback hears through onError, or if the encoder does not start.
     */
    protected void startExport(Context context, final String path, final Overlay overlay, final MediaRecorderWrapper.MuxerCallback callback) {
        if (recording) {
            return;
        }
        recording = true;
        try {
            // Create a file object for the output file.
            File outFile = new File(VideoProcessActivity.getOutputDir(getApplicationContext())
                    .toString(), VideoProcessActivity.createOutputFileName());
            // Names have one-second resolution, so a second export within the same second replaces
            // the earlier file.
            if (outFile.exists()) {
                outFile.delete();
            }
            outputPath = outFile.toString();

            movieWriter = new EncoderWrapper(surfaceView, callback);
            movieWriter.setSize(videoWidth, videoHeight);
            // The encoder learns the source clip's duration up front.
            movieWriter.setDuration(VideoUtils.getDuration(context, path));

            queueGlEvent(new Runnable() {
                @Override
                public void run() {
                    // The overlay is installed on the GL thread before the player exists, so the
                    // first decoded frame already uses it.
                    OverlayManager.getInstance().setOverlay(overlay);
                    player = new MoviePlayer();
                    // The orientation is passed to the player as its base offset.
                    player.setBaseOffset(orientation);
                    try {
                        player.open(getApplicationContext(), path, null);
                        float speed = VideoProcessActivity.getScaleFactor();
                        player.setSpeed(speed);
                        // The encoder is attached both as the player's observer and as a listener.
                        player.setObserver(movieWriter);
                        player.addListener(movieWriter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        recording = false;
                        callback.onError(e.toString());
                        return;
                    }
                    // Reached only when the player opened, since the catch ends the export
                    // and reports it through the callback. An encoder that fails to start
                    // ends the export too.
                    if (!movieWriter.start(outputPath)) {
                        recording = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
        }

    }

    /**
     * Sets the playback speed used for export: 1.2 on devices that are not high end; on high-end
     * devices 3.0 from Lollipop (API 21) up and 2.0 below it.
     */
    public static float getScaleFactor() {
        int sdkInt = Build.VERSION.SDK_INT;
        float speed;
        if (!TextureFactory.isHighEndDevice()) {
            speed = 1.2f;
        } else {
            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                speed = 3.0f;
            } else {
                speed = 2.0f;
            }
        }
        return speed;
    }

    /**
     * Uses DCIM/Camera on external storage when it is mounted, creating the folder if it is
     * missing. Otherwise it uses the app-private "FOTORUS" directory, which Context.getDir creates
     * on demand.
     */
    public static File getOutputDir(Context context) {
        File dir;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String str = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
            dir = new File(str);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            String str = context.getDir("FOTORUS", Context.MODE_PRIVATE).getAbsolutePath();
            dir = new File(str);
        }
        return dir;
    }

    /**
     * Formats the current time with the shared static pattern; the US locale keeps the digits
     * ASCII whatever the device language.
     */
    protected static final String getTimestamp() {
        final GregorianCalendar now = new GregorianCalendar();
        return dateFormat.format(now.getTime());
    }

    protected static final String createOutputFileName() {
        // Gives names shaped like FOTORUS-yyyyMMdd-HHmmss.mp4.
        return "FOTORUS-" + getTimestamp() + ".mp4";
    }
}
