/*
 * Only a namespace for PermissionCallback; it holds no state and no methods.
 */
package unnamed;

/**
 * Holder of the callback of the permission dialogs (see PermissionUtils.showPermissionDialog).
 */
public final class PermissionDialogs {

    public interface PermissionCallback {
        /** The dialog was closed, by either button or by back. */
        void onDismissed();
    }
}
