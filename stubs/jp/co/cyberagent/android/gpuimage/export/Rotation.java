// Stand-in for GPUImage's Rotation enum (the quarter turns the renderer applies to camera frames).
package jp.co.cyberagent.android.gpuimage.export;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
