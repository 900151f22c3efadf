/*
 * The Builder inflates dlg_edit_back and wires both answer texts to one caller listener. If
 * FotoAdFactory holds an ad view, the Builder moves that shared view into the dialog's ad
 * container. Results pass through static fields: adShown tells whether this dialog took the ad
 * view, and discard is left for the caller to set.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.ad.FotoAdFactory;
import com.brinedor.snapfilters.R;

/**
 * "Discard this edit?" asked when leaving an editing screen: the texts editback_discard_txt and
 * editback_keep_txt go to the caller's click listener. The ad wall made for it
 * (FotoAdFactory.editBackDlgAdView), when there is one, is shown under the question.
 */
public class EditBackDialog extends Dialog {

    /** Set by the caller when the user chose to discard. */
    public static boolean discard = false;
    /** True while the last dialog created holds the ad wall; its owner destroys the wall. */
    public static boolean adShown = false;

    /**
     * Private, so dialogs are made only through Builder, which supplies the content.
     */
    private EditBackDialog(Context context) {
        super(context, R.style.PrismaDialog);
    }

    public static class Builder {
        private final Context context;
        private View.OnClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        public EditBackDialog create() {
            EditBackDialog dialog = new EditBackDialog(context);
            View content = LayoutInflater.from(context).inflate(R.layout.dlg_edit_back, null);
            TextView discardView = (TextView) content.findViewById(R.id.editback_discard_txt);
            TextView keepView = (TextView) content.findViewById(R.id.editback_keep_txt);
            // Both answers share one listener, so the caller tells them apart by the clicked
            // view's id.
            discardView.setOnClickListener(clickListener);
            keepView.setOnClickListener(clickListener);

            FrameLayout adContainer = (FrameLayout) content.findViewById(R.id.editback_ad_container);
            // Reset on every create, so it reflects only the newest dialog.
            adShown = false;
            if (FotoAdFactory.editBackDlgAdView != null) {
                View adView = FotoAdFactory.editBackDlgAdView;
                // A view can have only one parent, so addView would throw if the ad view were
                // still attached to an earlier dialog's container.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
                adShown = true;
            } else {
                adContainer.setVisibility(View.GONE);
            }
            dialog.setContentView(content);
            // A touch outside the dialog does not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
