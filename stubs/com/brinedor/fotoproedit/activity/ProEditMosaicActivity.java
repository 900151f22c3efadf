// Stand-in for another product's photo editor (mosaic) that the home screen only starts. It shows the
// photo it was given (extra KIMAGEURI) and finishes on back.
package com.brinedor.fotoproedit.activity;

import unnamed.StandInScreen;

public class ProEditMosaicActivity extends StandInScreen {

    public static String directSaveExtra = "directSaveExtra";

    public ProEditMosaicActivity() {
        super("KIMAGEURI");
    }
}
