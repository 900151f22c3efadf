// Stand-in for the ad library's floating ad buttons on the home screen. It requests nothing and
// never shows a button.
package com.brinedor.adbuttonlib;

import android.app.Activity;
import android.app.Application;

public class TAdButtonGroup {

    private static TAdButtonGroup instance;

    public interface OnAdButtonClickedLisener {
        void onAdButtonClicked(String link);
    }

    public static TAdButtonGroup instance(Application application) {
        if (instance == null) {
            instance = new TAdButtonGroup();
        }
        return instance;
    }

    public void setAcitivity(Activity activity) {
    }

    public void setOnAdButtonClcikedLisener(OnAdButtonClickedLisener listener) {
    }

    public void request() {
    }

    public void resumeAllButtonShow() {
    }

    public void stopAllButtonShow() {
    }

    public void removeAllAdButton() {
    }
}
