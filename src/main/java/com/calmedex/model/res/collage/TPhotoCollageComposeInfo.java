/*
 * Describes one collage layout as a name, a height-over-width ratio and an ordered list of cell
 * rectangles. The first cell is meant for the first photo.
 */
package com.calmedex.model.res.collage;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage layout: its height/width ratio and one cell per photo, each cell a rectangle in
 * fractions (0..1) of the collage's width and height.
 */
public class TPhotoCollageComposeInfo {
    public String name;
    public float aspectRatio;
    /**
     * A mutable list that starts empty. Callers such as FixComposeResourceManager add cells after
     * construction, and the order of cells is the order of photos.
     */
    public List<RectF> cells = new ArrayList<RectF>();

    public TPhotoCollageComposeInfo(String name, float aspectRatio) {
        this.name = name;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Height divided by width.
     */
    public float getAspectRatio() {
        return aspectRatio;
    }
}
