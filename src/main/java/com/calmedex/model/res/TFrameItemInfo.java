/*
 * Holds one colour value, which ImageCollageView fills its background with while its background
 * option is on.
 */
package com.calmedex.model.res;

/**
 * A collage frame: the colour shown around and between the photos.
 */
public class TFrameItemInfo {
    public int backgroundColor;

    public TFrameItemInfo(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
