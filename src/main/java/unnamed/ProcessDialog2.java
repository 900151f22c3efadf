/*
 * A progress dialog built through its Builder. onCreate builds the view from the Builder's colors,
 * tip and ad flag, tints the filled part of the bar, and shows the current progress. setProgress
 * clamps the value to 0..100 and can be called before or after show: before onCreate it is only
 * stored, and onCreate then displays it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.ad.FotoAdFactory;
import com.brinedor.snapfilters.R;

/**
 * A progress dialog: a bar with the percent done, a tip text, and optionally a banner ad slot.
 */
public class ProcessDialog2 extends Dialog {

    private int backgroundColor = Color.WHITE;
    private boolean showAd = false;
    private int progressTextColor = Color.BLACK;
    private int reachedBarColor = Color.BLUE;
    private int tipTextRes = 0;

    /**
     * Always kept in 0..100 by setProgress.
     */
    private int progress = 0;
    /**
     * Null until onCreate runs. showProgress uses this to tell whether there are views to update
     * yet.
     */
    private ProgressBar progressBar;
    private TextView percentView;

    private ProcessDialog2(Context context) {
        super(context, R.style.PrismaDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_prisma_process2);
        LinearLayout root = (LinearLayout) findViewById(R.id.prisma_process2_root);
        root.setBackgroundColor(backgroundColor);
        progressBar = (ProgressBar) findViewById(R.id.prisma_process2_bar);
        // With a max of 100, progress is read directly as a percent.
        progressBar.setMax(100);
        Drawable drawable = progressBar.getProgressDrawable();
        if (drawable instanceof LayerDrawable) {
            // mutate gives this bar its own copy of the drawable state, so tinting does not change
            // other bars that share the same drawable.
            Drawable reached = ((LayerDrawable) drawable.mutate()).findDrawableByLayerId(android.R.id.progress);
            if (reached != null) {
                // SRC_IN keeps the layer's shape and replaces its color with the reached-bar
                // color.
                reached.setColorFilter(reachedBarColor, PorterDuff.Mode.SRC_IN);
            }
        }
        // Assigned after progressBar, and showProgress only checks progressBar. It relies on both
        // views being set by the time showProgress runs, which holds once onCreate has finished.
        percentView = (TextView) findViewById(R.id.prisma_process2_percent);
        percentView.setTextColor(progressTextColor);
        TextView tipView = (TextView) findViewById(R.id.prisma_process2_tip);
        if (tipTextRes != 0) {
            tipView.setText(tipTextRes);
        } else {
            tipView.setVisibility(View.GONE);
        }
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.prisma_process2_ad);
        // The banner needs the owner Activity, which is set only when the Builder's context was an
        // Activity.
        if (showAd && getOwnerActivity() != null) {
            adContainer.setVisibility(View.VISIBLE);
            FotoAdFactory.createAdBanner(getOwnerActivity(), adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        // Displays any value set through setProgress before the dialog was shown.
        showProgress();
    }

    /** Sets the percent done, 0..100. */
    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        showProgress();
    }

    public int getProgress() {
        return progress;
    }

    private void showProgress() {
        // Before onCreate there are no views, so the value is only stored.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // For a progress of 42 this shows "42%".
            percentView.setText(progress + "%");
        }
    }

    public static class Builder {
        private final Context context;
        private int backgroundColor = Color.WHITE;
        private boolean showAd = false;
        private int progressTextColor = Color.BLACK;
        private int reachedBarColor = Color.BLUE;
        private int tipTextRes = 0;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /** Shows a banner ad slot under the tip. */
        public Builder setShowAdEnabled(boolean showAd) {
            this.showAd = showAd;
            return this;
        }

        public Builder setProgressTextColor(int color) {
            progressTextColor = color;
            return this;
        }

        public Builder setReachedBarColor(int color) {
            reachedBarColor = color;
            return this;
        }

        public Builder setTipTextRes(int textRes) {
            tipTextRes = textRes;
            return this;
        }

        /**
         * create copies every value into the dialog; later Builder calls do not change a dialog
         * already made.
         */
        public ProcessDialog2 create() {
            ProcessDialog2 dialog = new ProcessDialog2(context);
            dialog.backgroundColor = backgroundColor;
            dialog.showAd = showAd;
            dialog.progressTextColor = progressTextColor;
            dialog.reachedBarColor = reachedBarColor;
            dialog.tipTextRes = tipTextRes;
            if (context instanceof Activity) {
                dialog.setOwnerActivity((Activity) context);
            }
            return dialog;
        }
    }
}
