/*
 * Keeps one process-wide list of picked photo uris behind a lazily created instance. clear empties
 * it so that a new selection starts from nothing.
 */
package unnamed;

import android.net.Uri;

import java.util.ArrayList;

/**
 * The photos picked so far in a photo selection. The home screen clears it before it opens the
 * picker for a new selection.
 */
public class PhotoSelectionState {

    private static PhotoSelectionState instance;

    /**
     * The list itself is final: clear empties it in place and never replaces it.
     */
    private final ArrayList<Uri> selectedPhotos = new ArrayList<>();

    public static synchronized PhotoSelectionState getInstance() {
        if (instance == null) {
            instance = new PhotoSelectionState();
        }
        return instance;
    }

    public void clear() {
        selectedPhotos.clear();
    }
}
