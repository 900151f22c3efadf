/*
 * Keeps FaceState entries in insertion order with no removal. Because size() is a long and get
 * takes an int, loops over it must cast the bound or the index.
 */
package unnamed;

import java.util.ArrayList;

/**
 * List of detected faces. size() is a long, as the engine's vectors report it.
 */
public class FaceStateList {
    private final ArrayList<FaceState> states = new ArrayList<FaceState>();

    public long size() {
        return states.size();
    }

    public FaceState get(int index) {
        return states.get(index);
    }

    public void add(FaceState state) {
        states.add(state);
    }

}
