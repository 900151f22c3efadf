/*
 * Places a point relative to a segment, by a fraction along it and a sideways offset scaled to its
 * length.
 */
package unnamed;

import android.graphics.PointF;

/**
 * Points relative to a segment of face landmarks.
 */
public class PointInterpolator {

    /**
     * The point at fraction t along a->b, pushed sideways by offset times the length of a->b,
     * perpendicular to it. A positive offset goes to the left of a->b as seen on screen (up for a
     * segment that runs to the right), a negative one to the right.
     */
    public static PointF interpolate(PointF a, PointF b, float t, float offset) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        // (dy, -dx) is the direction turned a quarter turn. Example: a=(0,0), b=(10,0), t=0.5 and
        // offset=0.1 give (5, -1), which is one pixel above the middle in screen coordinates.
        return new PointF(a.x + t * dx + offset * dy, a.y + t * dy - offset * dx);
    }
}
