/*
 * Wraps an ArrayList of FaceBounds; get throws for an index outside 0 to getCount()-1, and clear
 * lets the same list be filled again for another image.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The face boxes of one image, in the order the engine reports them. Callers create it empty and
 * the engine fills it.
 */
public class FaceBoundsList {
    private final ArrayList<FaceBounds> faces = new ArrayList<FaceBounds>();

    public int getCount() {
        return faces.size();
    }

    public FaceBounds get(int index) {
        return faces.get(index);
    }

    public void add(FaceBounds bounds) {
        faces.add(bounds);
    }

    public void clear() {
        faces.clear();
    }
}
