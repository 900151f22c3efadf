/*
 * Base class that keeps the registered playback receivers for subclasses to use.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class ListenerSupport {
    protected List<PlaybackReceiver> listeners = new ArrayList<>();

    public ListenerSupport() {
    }

    public void addListener(PlaybackReceiver listener) {
        // Uses equals, so a listener equal to one already registered is skipped, not duplicated.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }
}
