/*
 * Keeps face indices in the order added, duplicates allowed. size() is a long like
 * FaceStateList's, while get takes an int position.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Indices, into the engine's detected faces, of the faces a swap may use. The n-th entry belongs
 * to the n-th usable face.
 */
public class FaceSelection {
    private final ArrayList<Integer> indices = new ArrayList<Integer>();

    public void add(int index) {
        indices.add(index);
    }

    public long size() {
        return indices.size();
    }

    public int get(int position) {
        return indices.get(position);
    }
}
