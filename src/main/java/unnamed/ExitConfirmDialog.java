/*
 * Builds a two-button exit question and reports only the confirm choice. The constructor is
 * private, so the Builder collects the activity, the ad switch and the callback. Each build() call
 * makes a new dialog without showing it, so the caller still has to call show().
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.brinedor.snapfilters.R;

/**
 * Asks whether to leave the program when back is pressed on the home screen. With showAd it keeps
 * a place for an ad under the question (the ad itself comes from the ad library).
 */
public class ExitConfirmDialog extends Dialog {

    public interface Callback {
        void onExitConfirmed();
    }

    private ExitConfirmDialog(Activity activity, boolean showAd, final Callback callback) {
        super(activity, R.style.CustomDialog);
        setContentView(R.layout.dlg_exit_confirm);
        // GONE rather than INVISIBLE, so without an ad the container takes no room and the dialog
        // shrinks around the question.
        findViewById(R.id.exit_ad_container).setVisibility(showAd ? View.VISIBLE : View.GONE);
        findViewById(R.id.exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the dialog before the callback runs, so a callback that
                // finishes the activity does not leave the dialog on screen; with no callback,
                // confirm only closes it.
                dismiss();
                if (callback != null) {
                    callback.onExitConfirmed();
                }
            }
        });
    }

    public static class Builder {

        private final Activity activity;
        /**
         * Defaults are no ad space and no callback, which makes confirm behave like cancel.
         */
        private boolean showAd = false;
        private Callback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setShowAd(boolean showAd) {
            this.showAd = showAd;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ExitConfirmDialog build() {
            return new ExitConfirmDialog(activity, showAd, callback);
        }
    }
}
