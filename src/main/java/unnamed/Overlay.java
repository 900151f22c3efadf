/*
 * Holds a bitmap shown between start and end times, with position, scale and rotation.
 */
package unnamed;

import android.graphics.Bitmap;

public class Overlay {
    // time
    public long startTime = 0, endTime = 0;
    // bitmap
    public Bitmap bitmap = null;
    // transform
    public float posX = 0, posY = 0, scale = 1, rotation = 0;

    public Overlay() {
        startTime = 0;
        endTime = 0;
    }
}
