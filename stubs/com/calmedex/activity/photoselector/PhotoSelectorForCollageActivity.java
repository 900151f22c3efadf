// Stand-in for another product's collage maker (photo picker and collage editor) that the home
// screen only starts. It gets no extras, shows a plain label and finishes on back.
package com.calmedex.activity.photoselector;

import unnamed.StandInScreen;

public class PhotoSelectorForCollageActivity extends StandInScreen {

    public PhotoSelectorForCollageActivity() {
        super(null, "Collage");
    }
}
