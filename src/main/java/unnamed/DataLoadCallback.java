/*
 * A single callback reporting whether a style-list load replaced ContextManager's groups.
 */
package unnamed;

/**
 * Told on the main thread when ContextManager has loaded the style list.
 */
public interface DataLoadCallback {
    void onLoaded(boolean success);
}
