/*
 * Holds four ints fixed in the constructor and only read afterwards. Nothing here keeps width and
 * height positive, though boxes made by FaceModel.getBounds always have both at least 1.
 */
package unnamed;

/**
 * Bounding box of one face, in pixels of the bitmap it was found in.
 */
public class FaceBounds {
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public FaceBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
