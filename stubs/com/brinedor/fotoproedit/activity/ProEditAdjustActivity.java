// Stand-in for another product's photo editor (colour adjustment) that the home screen only starts. It shows the
// photo it was given (extra KIMAGEURI) and finishes on back.
package com.brinedor.fotoproedit.activity;

import unnamed.StandInScreen;

public class ProEditAdjustActivity extends StandInScreen {

    public ProEditAdjustActivity() {
        super("KIMAGEURI");
    }
}
