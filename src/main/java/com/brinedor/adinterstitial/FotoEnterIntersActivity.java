/*
 * A full-screen activity that shows the preloaded enter interstitial ad view from FotoAdFactory,
 * with a close button. It finishes when the user comes back to it after leaving. Back closes it
 * only when a random roll falls within a configured rate. On destroy it tears down and clears the
 * shared ad view.
 */
package com.brinedor.adinterstitial;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brinedor.ad.FotoAdFactory;
import com.brinedor.ad.FotoAdMediationDB;

import java.util.Random;

import unnamed.DensityUtils;
import com.brinedor.snapfilters.R;

public class FotoEnterIntersActivity extends Activity {

    private boolean firstStart = true;

    /**
     * The roll is 0 to 99 and fixed for the life of the activity. With a rate of 30, back closes
     * the activity only for rolls 0 to 30.
     */
    int enterBackRate = FotoAdMediationDB.getEnterBackRate(this);
    int randomRoll = new Random().nextInt(100);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_enter_inters);

        FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_container);

        if (FotoAdFactory.enterIntersAdView != null) {
            FotoAdFactory.enterIntersAdView.registerImpression(null, null);

            // The ad view may still be attached to an earlier container, and it must be detached
            // before it can be added here.
            ViewGroup parent = (ViewGroup) FotoAdFactory.enterIntersAdView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            adContainer.removeAllViews();
            adContainer.addView(FotoAdFactory.enterIntersAdView);
            // keep a 580:610 aspect ratio for the ad area
            adContainer.getLayoutParams().height = (getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(this, 40.0F)) * 610 / 580;
        }

        findViewById(R.id.dlg_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FotoEnterIntersActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs at creation and again each time the activity returns to the foreground, so
        // any start after the first closes it.
        if (!firstStart) {
            this.finish();
        }
        firstStart = false;
    }

    @Override
    public void onBackPressed() {
        if (randomRoll <= enterBackRate) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the shared reference keeps the destroyed wall from being shown again.
        if (FotoAdFactory.enterIntersAdView != null) {
            FotoAdFactory.enterIntersAdView.destroyAdWall();
            FotoAdFactory.enterIntersAdView = null;
        }
    }
}
