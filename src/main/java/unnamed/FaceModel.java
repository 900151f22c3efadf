/*
 * Derives a point count, a presence handle and a bounding box from the configPoints of one
 * FaceSwapInfo. It reads the array afresh on every call and caches nothing, so no result goes
 * stale when configPoints is replaced.
 */
package unnamed;

/**
 * The preset face of a face-swap picture: the landmark points of its FaceSwapInfo
 * (configPoints, x/y pairs in picture pixels). It reads the points when asked, so it follows
 * later changes of configPoints.
 */
public class FaceModel {
    private final FaceSwapInfo info;

    public FaceModel(FaceSwapInfo info) {
        this.info = info;
    }

    /**
     * Positive while the info holds at least one point, 0 otherwise.
     */
    public long getHandle() {
        return getSize() > 0 ? 1 : 0;
    }

    /**
     * Number of points (pairs of floats).
     */
    public int getSize() {
        float[] points = getPoints();
        // An odd-length array counts only whole pairs: 7 floats give 3 points.
        return points == null ? 0 : points.length / 2;
    }

    public float[] getPoints() {
        return info == null ? null : info.configPoints;
    }

    /**
     * The box around all points, or null without points.
     */
    public FaceBounds getBounds() {
        float[] points = getPoints();
        if (points == null || points.length < 2) {
            return null;
        }
        float minX = points[0], maxX = points[0];
        float minY = points[1], maxY = points[1];
        // Starts at the second pair because the first seeds the minima and maxima; the i + 1 bound
        // skips a trailing unpaired value. Example: {10.4, 20, 30.6, 5} gives minX 10.4, maxX
        // 30.6, minY 5, maxY 20.
        for (int i = 2; i + 1 < points.length; i += 2) {
            minX = Math.min(minX, points[i]);
            maxX = Math.max(maxX, points[i]);
            minY = Math.min(minY, points[i + 1]);
            maxY = Math.max(maxY, points[i + 1]);
        }
        int left = Math.round(minX);
        int top = Math.round(minY);
        // Each edge is rounded before subtracting, so the example gives left 10, top 5, width 31 -
        // 10 = 21 and height 20 - 5 = 15. The max(1, …) turns a single point, or points on one
        // line, into a 1-pixel box instead of 0.
        return new FaceBounds(left, top, Math.max(1, Math.round(maxX) - left),
                Math.max(1, Math.round(maxY) - top));
    }
}
