/*
 * A single process-wide instance, and every access goes through the same lock, so a setter on one
 * thread and a reader on the export thread see the same overlay.
 */
package unnamed;

/**
 * Holds the overlay (the caption bitmap) that the running export draws over every frame.
 */
public class OverlayManager {
    private static OverlayManager instance;
    private Overlay overlay;

    public static synchronized OverlayManager getInstance() {
        if (instance == null) {
            instance = new OverlayManager();
        }
        return instance;
    }

    /**
     * Passing null removes the overlay.
     */
    public synchronized void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public synchronized Overlay getOverlay() {
        return overlay;
    }
}
