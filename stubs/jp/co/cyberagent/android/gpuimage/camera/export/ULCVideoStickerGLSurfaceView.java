// Stand-in for the GPUImage live sticker camera view (face stickers, face swap, GIF capture and
// video recording drawn with OpenGL). The preview is the plain view of CameraGLSurfaceView; the
// sticker, face, filter and watermark settings are ignored (a sticker is reported ready). A photo
// capture hands the render callback a frame bitmap of the preview size; a GIF capture writes a
// small valid one-colour GIF to the given path and calls the GIF callback.
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import unnamed.FaceSwapInfo;
import unnamed.GifPreviewCallbacks;
import unnamed.PlaybackCallbacks;
import unnamed.StickerAudioSet;

public class ULCVideoStickerGLSurfaceView extends CameraGLSurfaceView {

    private static final String TAG = "ULCVideoStickerGLSurfaceView";
    private static final int GIF_WIDTH = 48;
    private static final int GIF_HEIGHT = 64;

    /**
     * Told when a GIF capture has been written.
     */
    public interface GifCaptureCallback {
        void onGifCaptured();
    }

    /** Size of the recorded video frames, landscape like the preview. */
    public int mVideoWidth;
    public int mVideoHeight;

    private int containerWidth;
    private int containerHeight;
    private String gifPath;
    private GifCaptureCallback gifCaptureCallback;
    private PlaybackCallbacks.PlaybackListener stickerCallBack;
    private GifPreviewCallbacks.PreviewListener renderCallBack;

    public ULCVideoStickerGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableGifMode(boolean enable) {
    }

    public void setStickerCallBack(PlaybackCallbacks.PlaybackListener callback) {
        stickerCallBack = callback;
    }

    public void setRenderCallBack(GifPreviewCallbacks.PreviewListener callback) {
        renderCallBack = callback;
    }

    public void setWaterMarkPath(String assetPath) {
    }

    public void setEnableWaterMark(boolean enable) {
    }

    public void setUseVideoSticker(boolean use) {
    }

    public void setNeedChangePreviewSize(boolean need) {
    }

    public void setSurfaceContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }

    @Override
    public void initCameraPreviewSize(int screenWidth, int screenHeight) {
        super.initCameraPreviewSize(screenWidth, screenHeight);
        mVideoWidth = previewWidth;
        mVideoHeight = previewHeight;
    }

    @Override
    public void startPreview() {
        super.startPreview();
        if (stickerCallBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stickerCallBack != null) {
                        stickerCallBack.onRenderEvent();
                    }
                }
            });
        }
    }

    /**
     * Reports the sticker (null clears it) as ready.
     */
    public void setCurVideoStickerInfo(StickerAudioSet info, HashMap<String, MediaPlayer> players) {
        notifyStickerReady();
    }

    public void setCurFaceSwapInfo(FaceSwapInfo info, Bitmap face) {
    }

    public void setCurGifSource(String path) {
        notifyStickerReady();
    }

    /**
     * With true, hands the render callback a frame of the preview: as wide as the view, and as high
     * as the chosen frame (square for 1:1, 4:3 upright, the whole view otherwise).
     */
    public void setCapturePhoto(boolean capture) {
        if (!capture) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : containerWidth;
        int height = getHeight() > 0 ? getHeight() : containerHeight;
        if (width <= 0 || height <= 0) {
            width = previewHeight;
            height = previewWidth;
        }
        if (previewRatio == EnumPreviewRatio.Ratio_one2one) {
            height = width;
        } else if (previewRatio == EnumPreviewRatio.Ratio_four2three) {
            height = width * 4 / 3;
        }
        final Bitmap frame = frameBitmap(width, height);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (renderCallBack != null) {
                    renderCallBack.onPhotoCaptured(frame);
                }
            }
        });
    }

    public void setGifCaptureCallback(GifCaptureCallback callback) {
        gifCaptureCallback = callback;
    }

    /**
     * Starts a GIF capture into path; the file is written when the capture is finished.
     */
    public void notifyStartCaptureGif(String path, float seconds) {
        gifPath = path;
    }

    /**
     * Ends a started GIF capture: writes the GIF and tells the GIF callback. Without a started
     * capture nothing happens.
     */
    public void notifyFinishCaptureGif() {
        if (gifPath == null) {
            return;
        }
        String path = gifPath;
        gifPath = null;
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(solidGif(GIF_WIDTH, GIF_HEIGHT, PREVIEW_COLOR));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "gif not written: " + path, e);
            return;
        }
        if (gifCaptureCallback != null) {
            gifCaptureCallback.onGifCaptured();
        }
    }

    private void notifyStickerReady() {
        if (stickerCallBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stickerCallBack != null) {
                    stickerCallBack.onStickerReady();
                }
            }
        });
    }

    /**
     * A GIF89a of one frame in one colour. The pixels are LZW coded with 3-bit codes and a clear
     * code after every two pixels, so the code table never grows.
     */
    private static byte[] solidGif(int width, int height, int color) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "GIF89a");
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x80);            // global colour table of 2 entries, 1 bit
        out.write(0);               // background colour index
        out.write(0);               // no aspect ratio
        out.write((color >> 16) & 0xff);
        out.write((color >> 8) & 0xff);
        out.write(color & 0xff);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0x2c);            // image descriptor
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);               // no local colour table, not interlaced
        out.write(2);               // LZW minimum code size

        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        int bitBuffer = 0;
        int bitCount = 0;
        int pixels = width * height;
        int[] sequence = new int[pixels + (pixels + 1) / 2 + 1];
        int n = 0;
        for (int i = 0; i < pixels; i++) {
            if (i % 2 == 0) {
                sequence[n++] = 4;  // clear code
            }
            sequence[n++] = 0;      // colour index 0
        }
        sequence[n++] = 5;          // end of information
        for (int i = 0; i < n; i++) {
            bitBuffer |= sequence[i] << bitCount;
            bitCount += 3;
            while (bitCount >= 8) {
                codes.write(bitBuffer & 0xff);
                bitBuffer >>= 8;
                bitCount -= 8;
            }
        }
        if (bitCount > 0) {
            codes.write(bitBuffer & 0xff);
        }
        byte[] data = codes.toByteArray();
        for (int offset = 0; offset < data.length; offset += 255) {
            int length = Math.min(255, data.length - offset);
            out.write(length);
            out.write(data, offset, length);
        }
        out.write(0);               // block terminator
        out.write(0x3b);            // trailer
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        for (int i = 0; i < text.length(); i++) {
            out.write(text.charAt(i));
        }
    }
}
