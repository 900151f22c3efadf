/*
 * Immutable pixel size; the constructor accepts any values, zero and negative included, without
 * checks.
 */
package unnamed;

/**
 * A width and a height in whole pixels.
 */
public class IntSize {

    private final int width;
    private final int height;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
