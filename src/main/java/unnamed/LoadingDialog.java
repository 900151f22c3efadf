/*
 * The constructor is private, so show is the only way to get a dialog: it builds one from the
 * dlg_loading layout, fills in the spinner and the text, sets the cancel rules, displays it and
 * returns it so the caller can dismiss it later.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.snapfilters.R;

/**
 * A small progress dialog: a spinner and a message.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
        // The title feature must be removed before setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_loading);
    }

    /**
     * Shows a progress dialog with the message. With cancelable, back cancels it (the listener is
     * told); with cancelOnTouchOutside, a touch outside it cancels it too.
     */
    public static LoadingDialog show(Context context, CharSequence message, boolean indeterminate,
                                     boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                                     boolean cancelOnTouchOutside) {
        LoadingDialog dialog = new LoadingDialog(context);
        ((ProgressBar) dialog.findViewById(R.id.loading_progress)).setIndeterminate(indeterminate);
        ((TextView) dialog.findViewById(R.id.loading_message)).setText(message);
        dialog.setCancelable(cancelable);
        // Cancelling by a touch outside is only possible when the dialog is cancelable at all.
        dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
        // With a null listener, cancelling just closes the dialog.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
