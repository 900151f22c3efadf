/*
 * Non-cancelable dialog fragment that explains a permission request and starts that request the
 * first time it starts. Callers must use the four-argument show, which stores the request code and
 * permissions before adding the fragment. onStart then asks the system once, through
 * PermissionUtils, and the requested flag guards later starts. The dialog has a title and message
 * but no buttons, so only the host can close it.
 */
package com.calmedex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.brinedor.snapfilters.R;

import unnamed.PermissionUtils;

/**
 * Tells the user why permissions are asked for while the system asks for them: once shown, it
 * requests the permissions with the given request code. The activity gets the answer in
 * onRequestPermissionsResult and dismisses the dialog there.
 */
public class PermissionAlertDialog extends DialogFragment {

    private static final String TAG = "PermissionAlertDialog";

    /**
     * Set only by show and kept in plain fields, not in the fragment's arguments, so a recreated
     * instance holds 0 and null here.
     */
    private int requestCode;
    private String[] permissions;
    /**
     * Set before the request, so a later onStart, such as when the activity comes back into view,
     * does not ask again.
     */
    private boolean requested = false;

    /**
     * Callback of the dialog's host; the dialog has nothing to report beyond the permission result
     * the activity receives.
     */
    public interface Listener {
    }

    public PermissionAlertDialog() {
    }

    /**
     * The listener argument is not stored anywhere.
     */
    public void show(FragmentManager manager, Listener listener, int requestCode, String[] permissions) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        // Set before showing, so the back key and outside taps cannot close the dialog.
        setCancelable(false);
        show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.CustomDialog)
                .setTitle(R.string.permission_alert_dialog_title)
                .setMessage(R.string.permission_alert_dialog_content)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // a dialog restored after the activity was recreated has no permissions to ask for
        if (!requested && permissions != null) {
            requested = true;
            PermissionUtils.requestPermissions(getActivity(), requestCode, permissions);
        }
    }
}
