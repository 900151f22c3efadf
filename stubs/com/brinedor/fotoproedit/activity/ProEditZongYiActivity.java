// Stand-in for another product's photo editor (captions on a photo) that the home screen only starts. It shows the
// photo it was given (extra KIMAGEURI) and finishes on back.
package com.brinedor.fotoproedit.activity;

import unnamed.StandInScreen;

public class ProEditZongYiActivity extends StandInScreen {

    public static String directSaveExtra = "directSaveExtra";

    public ProEditZongYiActivity() {
        super("KIMAGEURI");
    }
}
