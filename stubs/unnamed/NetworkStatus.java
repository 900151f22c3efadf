package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Stands in for the native face-detection engine singleton (started by the home screen, used by
 * the live sticker camera). isOnline/isConnected tell whether the engine runs. detectFaces finds
 * faces with FaceEngineCore; getFacePoints gives the 66 landmark points of a face laid out in
 * its box.
 */
public class NetworkStatus {

    private static NetworkStatus instance = null;

    private boolean started = false;
    private ArrayList<FaceBounds> faces = new ArrayList<FaceBounds>();

    public static synchronized NetworkStatus getInstance() {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        return instance;
    }

    public synchronized void start(Context context) {
        started = true;
    }

    public synchronized void stop() {
        started = false;
        faces = new ArrayList<FaceBounds>();
    }

    public synchronized boolean isOnline() {
        return started;
    }

    public synchronized boolean isConnected() {
        return started;
    }

    /**
     * Finds the faces of bitmap and keeps them for getFacePoints. Returns their number.
     */
    public synchronized int detectFaces(Bitmap bitmap) {
        faces = FaceEngineCore.detect(bitmap);
        return faces.size();
    }

    /**
     * The landmark points (66 x/y pairs) of face index of the last detection, or null when there
     * is no such face.
     */
    public synchronized float[] getFacePoints(int index) {
        if (index < 0 || index >= faces.size()) {
            return null;
        }
        return FaceEngineCore.landmarks(faces.get(index));
    }
}
