// Stand-in for another product's photo editor (body stretch) that the home screen only starts. It shows the
// photo it was given (extra KIMAGEURI) and finishes on back.
package com.brinedor.fotoproedit.activity;

import unnamed.StandInScreen;

public class ProEditNewStretchActivity extends StandInScreen {

    public ProEditNewStretchActivity() {
        super("KIMAGEURI");
    }
}
