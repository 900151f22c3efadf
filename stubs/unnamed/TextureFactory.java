// Stand-in for the GL helper of the GPU image library that creates the external (OES) texture a
// decoder renders into and rates the device's GPU. The texture is made with plain GLES20 calls (on
// a GL thread; Robolectric's GLES20 shadow hands out ids); the GPU is rated as not high-end.
package unnamed;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class TextureFactory {

    /**
     * Creates an external texture on the current GL context and returns its id.
     */
    public static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * The GPU rating is not known without the library: every device counts as not high-end.
     */
    public static boolean isHighEndDevice() {
        return false;
    }
}
