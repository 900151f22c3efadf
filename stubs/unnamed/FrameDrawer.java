// Stand-in for the GL program that draws a video frame texture (turned by its rotation) and a
// caption bitmap above it into the current EGL surface (the encoder's input). Without the GPU
// image library's shaders it draws nothing.
package unnamed;

import android.graphics.Bitmap;

public class FrameDrawer {

    public FrameDrawer(int width, int height) {
    }

    public void draw(int textureId, int rotation, Bitmap overlay) {
    }

    public void release() {
    }
}
