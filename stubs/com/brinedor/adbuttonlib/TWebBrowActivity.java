// Stand-in for the ad library's in-app web browser. It loads nothing: it shows the address it was
// given (extra webUriString) and finishes on back.
package com.brinedor.adbuttonlib;

import unnamed.StandInScreen;

public class TWebBrowActivity extends StandInScreen {

    public TWebBrowActivity() {
        super("webUriString", null);
    }
}
