// Stand-in for the GL renderer of the export view (VideoProcessSurfaceView). The export view's GL
// thread is not started (see VideoProcessSurfaceView), so this renderer draws nothing.
package unnamed;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ExportRenderer implements GLSurfaceView.Renderer {

    public ExportRenderer(Context context) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
