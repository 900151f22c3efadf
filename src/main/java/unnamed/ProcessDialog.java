/*
 * A full-window waiting dialog built through its Builder. The Builder copies the background color,
 * the tip text resource and the ad flag into the dialog, and sets the owner Activity when the
 * context is one. onCreate, run when the dialog is first shown, builds the view from those values,
 * so they must all be set before show.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.ad.FotoAdFactory;
import com.brinedor.snapfilters.R;

/**
 * A waiting dialog: a spinner with a tip text, and optionally a banner ad slot below it.
 */
public class ProcessDialog extends Dialog {

    /**
     * These are set only by Builder.create and are read once, in onCreate.
     */
    private int bgColor = Color.WHITE;
    private boolean showAd = false;
    private int tipTextRes = 0;

    private ProcessDialog(Context context) {
        super(context, R.style.PrismaDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_prisma_process);
        LinearLayout root = (LinearLayout) findViewById(R.id.prisma_process_root);
        root.setBackgroundColor(bgColor);
        TextView tipView = (TextView) findViewById(R.id.prisma_process_tip);
        // 0 means no tip, and the text view is hidden rather than left empty.
        if (tipTextRes != 0) {
            tipView.setText(tipTextRes);
        } else {
            tipView.setVisibility(View.GONE);
        }
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.prisma_process_ad);
        // The banner needs the owner Activity, which is set only when the Builder's context was an
        // Activity. Otherwise the slot stays hidden even when showAd is set.
        if (showAd && getOwnerActivity() != null) {
            adContainer.setVisibility(View.VISIBLE);
            FotoAdFactory.createAdBanner(getOwnerActivity(), adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    public static class Builder {
        private final Context context;
        private int bgColor = Color.WHITE;
        private boolean showAd = false;
        private int tipTextRes = 0;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        /** Shows a banner ad slot under the tip. */
        public Builder setShowAd(boolean showAd) {
            this.showAd = showAd;
            return this;
        }

        public Builder setTipTextRes(int textRes) {
            tipTextRes = textRes;
            return this;
        }

        public ProcessDialog create() {
            ProcessDialog dialog = new ProcessDialog(context);
            dialog.bgColor = bgColor;
            dialog.showAd = showAd;
            dialog.tipTextRes = tipTextRes;
            // When the context is not an Activity, no owner is set and no ad can be shown.
            if (context instanceof Activity) {
                dialog.setOwnerActivity((Activity) context);
            }
            return dialog;
        }
    }
}
