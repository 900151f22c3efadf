// Stand-in for another product's photo editor (body slimming) that the home screen only starts. It shows the
// photo it was given (extra KIMAGEURI) and finishes on back.
package com.brinedor.fotoproedit.activity;

import unnamed.StandInScreen;

public class ProEditSlimBodyActivity extends StandInScreen {

    public ProEditSlimBodyActivity() {
        super("KIMAGEURI");
    }
}
