// Stand-in for the ad library's full-screen alert ad. It shows the ad item it was given (extra
// alertItemJson) as plain text and finishes on back.
package com.brinedor.alertAdMain;

import unnamed.StandInScreen;

public class TAlertAdActivity extends StandInScreen {

    public TAlertAdActivity() {
        super("alertItemJson", null);
    }
}
