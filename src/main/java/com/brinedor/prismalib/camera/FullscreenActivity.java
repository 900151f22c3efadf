/*
 * Base activity that drops the title bar and goes fullscreen when created, and ties analytics and
 * app-state checks to the start and stop of the activity. On start it opens a Flurry session,
 * hands needInterstitialAd to ApplicationState and then runs the start check; on stop it ends the
 * session and runs the stop check.
 */
package com.brinedor.prismalib.camera;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdMediationDB;

public class FullscreenActivity extends FragmentActivity {

    public boolean isPaused        = false;
    /**
     * Read in every onStart, so a subclass must set it before then to change what ApplicationState
     * is told.
     */
    protected boolean needInterstitialAd = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        ApplicationState.checkAppStateAfterOnStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, FotoAdMediationDB.getFlurryID(FullscreenActivity.this));

        //设置是否需要全屏广告
        ApplicationState.setIsNeedInterstitialAd(needInterstitialAd);
        // App 状态的变化的检测处理
        ApplicationState.checkAppStateAfterOnStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        FlurryAgent.onPageView();
    }
}
