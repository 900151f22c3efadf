package unnamed;

/**
 * Stands in for the loader of the native face engine libraries. The engine stand-ins are plain
 * Java, so there is nothing to load.
 */
public class NativeLibLoader {
    public NativeLibLoader() {
    }
}
