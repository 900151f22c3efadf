/*
 * A modal saving dialog that shows a simulated percentage counter, then a saved or failed result,
 * and can host a preloaded native ad wall. Builder.build() inflates the layout and creates the
 * dialog. It stores the dialog and its text and icon views in static fields, then moves the shared
 * ad view from FotoAdFactory into the ad container. show() starts a timer whose ticks post random
 * increments through the handler until the counter hits 100; updateState then applies the stored
 * save result. The caller must call setHandler, with a handler on the UI thread, before show,
 * because the timer posts view updates through it.
 */
package com.brinedor.addlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.fotovariant.abstractor.IVariantFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import com.brinedor.snapfilters.R;

public class SavingAdDialog extends Dialog {

    public enum STATE{
        UNKNOWN,
        SUCCESS,
        FAILED
    }
    /**
     * Static, so it outlives any single dialog. It holds the latest reported save result, which
     * the progress task applies at 100 and the close button checks.
     */
    private static STATE currentState = STATE.UNKNOWN;

    private Context context;
    /**
     * These are static and are overwritten by each Builder.build(), so every instance method acts
     * on the most recently built dialog's views.
     */
    private static SavingAdDialog instance;
    private static boolean adShown;
    private static TextView progressText;
    private static TextView stateText;
    private static ImageView okIcon;
    /**
     * Runs from 0 to 100. The result branch in updateState runs only when it equals exactly 100.
     */
    private int progress = 0;
    /**
     * A TimerTask can be scheduled only once. dismiss cancels both the task and the timer and
     * nulls them, so startProgress on a dismissed dialog does nothing.
     */
    private Timer timer = new Timer();
    private ProgressTask progressTask = new ProgressTask();

    private Handler handler;

    protected SavingAdDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Records the result even while the dialog is hidden or still counting. The visible result
     * appears only once progress is 100, when the progress task calls this again with the stored
     * state. Any call while the dialog is showing makes it cancelable.
     */
    public void updateState(STATE newState) {
        currentState = newState;

        if (instance != null && instance.isShowing()) {
            if (progress == 100 && stateText != null) {
                switch (newState) {
                    case SUCCESS:
                        okIcon.setVisibility(View.VISIBLE);
                        stateText.setText("Saved");

                        // without an ad there is nothing to look at, so close shortly after saving
                        if (!adShown) {
                            // Needs the handler from setHandler. The half-second delay leaves
                            // "Saved" visible, and the context check skips dismissing when the
                            // activity is finishing or destroyed.
                            handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (instance.isContextAlive(context)) {
                                                            instance.dismiss();
                                                        }
                                                    }
                                                }, 500);
                        }

                        break;

                    case FAILED:
                        stateText.setText("Failed");
                        break;

                    default:
                        break;
                }

                // Hidden at 100 for every state, leaving only the state text and icon.
                progressText.setVisibility(View.GONE);
            }

            instance.setCancelable(true);
        }
    }


    /**
     * First tick after 500 ms, then one every 50 ms. Nothing happens unless the built dialog is
     * already showing, which is why show() calls this after super.show().
     */
    public void startProgress() {
        if (instance != null && instance.isShowing() && progressText != null) {
            if (timer != null && progressTask != null) {
                timer.schedule(progressTask, 500, 50);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        startProgress();
    }

    @Override
    public void dismiss() {
        // The shared ad view is detached so the next dialog can add it, because an Android view
        // can have only one parent.
        super.dismiss();

        if (adShown) {
            if (FotoAdFactory.savingDlgAdView != null && FotoAdFactory.savingDlgAdView.getParent() != null) {
                ((ViewGroup)FotoAdFactory.savingDlgAdView.getParent()).removeView(FotoAdFactory.savingDlgAdView);
            }
        }

        // Stopping the timer here keeps pending ticks from updating views after dismissal.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * run() executes on the Timer thread, so it only reads progress there and hands the view work
     * to the handler. Each step adds 1 to 9, with a roll of 0 turned into 2. The counter therefore
     * needs between 12 and 100 ticks, and, for example, 95 plus 7 is clamped to 100.
     */
    class ProgressTask extends TimerTask {

        @Override
        public void run() {
            if (progress < 100) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressText != null) {
                            int increase = new Random().nextInt(10);
                            if (increase < 1) {
                                increase = 2;
                            }

                            progress += increase;
                            if (progress >= 100) {
                                progress = 100;
                                // A save that has not reported FAILED by this point is shown as
                                // saved, including one still UNKNOWN.
                                updateState(currentState == STATE.FAILED ? STATE.FAILED : STATE.SUCCESS);

                                if (timer != null) {
                                    timer.cancel();
                                }

                                if (progressTask != null) {
                                    progressTask.cancel();
                                }
                            }

                            progressText.setText(progress + "%");
                        }
                    }
                });
            }
        }
    }

    /**
     * True only for an Activity that is not finishing and, from API 17 on, not destroyed. A null
     * or non-Activity context counts as not alive.
     */
    public boolean isContextAlive(Context ctx) {
        if (ctx == null) {
            return false;
        }

        if (ctx instanceof Activity) {
            Activity act = (Activity) ctx;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!(act.isDestroyed() || act.isFinishing()))
                    return true;
            } else {
                if (!act.isFinishing())
                    return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Each build() replaces the static instance and views, so only one dialog is tracked at a
     * time.
     */
    public static class Builder{
        protected Context context;

        private final String dialogTag = "saving_dialog";
        private FrameLayout adContainer;
        private View adContainerAlt;

        public Builder(Context context){
            this.context = context;
        }



        public SavingAdDialog build(){

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Replaces the static dialog first, so the isShowing checks in instance methods refer
            // to this new dialog.
            instance = new SavingAdDialog(context, R.style.UploadAppDialog);

            View layout = inflater.inflate(R.layout.dlg_saving, null);
            instance.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Reset on every build so a new dialog starts with no ad and no result. attachWall
            // sets adShown only when an ad is actually placed.
            adShown = false;
            currentState = STATE.UNKNOWN;

            // the close button only works once saving has finished
            layout.findViewById(R.id.dlg_close_img).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentState == STATE.SUCCESS || currentState == STATE.FAILED) {
                                instance.dismiss();
                            }
                        }
                    });

            progressText = (TextView)layout.findViewById(R.id.saving_progress);
            stateText = (TextView)layout.findViewById(R.id.saving_state);
            okIcon = (ImageView)layout.findViewById(R.id.saving_ok_img);

            adContainer = (FrameLayout)layout.findViewById(R.id.adcontainer);
            adContainerAlt = layout.findViewById(R.id.adcontainer1);

            attachAdView(adContainer);

            instance.setContentView(layout);

            return instance;
        }


        /**
         * Moves the wall out of any current parent into the given container, records an
         * impression, shows both ad containers and marks the ad as shown. It relies on build()
         * having looked up adContainer and adContainerAlt. When the shared saving ad view reports
         * one particular top native type, it also stores the display time and increments a display
         * counter in the FotoAdStrategy preferences. Any throwable is caught and logged, so the
         * dialog still works without an ad.
         */
        public void attachWall(FotoNativeBaseWall tempWall, FrameLayout adcontainerForWall) {

            if (adcontainerForWall == null || tempWall == null) {
                return;
            }

            try {
                ViewGroup viewParent  =(ViewGroup) tempWall.getParent();
                if(viewParent != null){
                    viewParent.removeView(tempWall);
                }

                adcontainerForWall.addView(tempWall);
                tempWall.registerImpression(null,null);

                adContainer.setVisibility(View.VISIBLE);
                adContainerAlt.setVisibility(View.VISIBLE);

                adShown = true;

                if(FotoAdFactory.savingDlgAdView.getmTopNativeType()== IVariantFactory.NativeAdType.FACEBOOK) {
                    SharedPreferences nativeADHelper = ApplicationState.getmContext().getSharedPreferences("FotoAdStrategy", Activity.MODE_PRIVATE);
                    nativeADHelper.edit().putLong("SavingDlgAdDisTime", System.currentTimeMillis()).apply();
                    int fbSavingDlgAdDisNum = nativeADHelper.getInt("FBSavingDlgAdDisTimes", 0);
                    nativeADHelper.edit().putInt("FBSavingDlgAdDisTimes", fbSavingDlgAdDisNum + 1).apply();
                }

            } catch (Throwable e){
                e.printStackTrace();
                StaticFlurryEvent.logThrowable(e);
            }

        }


        /**
         * Does nothing when no saving ad view is preloaded. Otherwise the view is set to wrap its
         * content before it is moved into the dialog.
         */
        public void attachAdView(FrameLayout adcontainer){
            try {
                if(FotoAdFactory.savingDlgAdView != null) {
                    FrameLayout.LayoutParams lp =(FrameLayout.LayoutParams) FotoAdFactory.savingDlgAdView.getLayoutParams();
                    if(lp != null){
                        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        FotoAdFactory.savingDlgAdView.setLayoutParams(lp);
                    }


                    attachWall(FotoAdFactory.savingDlgAdView,adcontainer);

                }

            } catch (Throwable e){
                e.printStackTrace();
                StaticFlurryEvent.logThrowable(e);
            }
        }

    }
}
