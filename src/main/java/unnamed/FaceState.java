/*
 * Pairs one FaceBounds with a usability flag, both fixed at construction and only read afterwards.
 */
package unnamed;

/**
 * One detected face: its box and whether it is usable for a swap.
 */
public class FaceState {
    private final FaceBounds bounds;
    private final boolean valid;

    public FaceState(FaceBounds bounds, boolean valid) {
        this.bounds = bounds;
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public FaceBounds getBounds() {
        return bounds;
    }
}
