/*
 * Builds the fixed collage layouts on demand. Every call creates a new list with new layout
 * objects and new rectangles, so callers may keep or change what they get without affecting other
 * calls.
 */
package com.calmedex.service.collage;

import android.graphics.RectF;

import com.calmedex.model.res.collage.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in collage layouts, by collage shape and photo count.
 */
public class FixComposeResourceManager {

    /**
     * Collage shapes: COMPOSE_11 is square, COMPOSE_43 is 4 high by 3 wide.
     */
    public enum FixComposeType {
        /**
         * COMPOSE_43 gets the ratio 4/3 below, because aspectRatio is height divided by width.
         */
        COMPOSE_11, COMPOSE_43
    }

    /**
     * The layouts of a shape for a number of photos, never empty for a count of at least 1. Two
     * photos have several layouts; other counts have equal columns.
     */
    public static List<TPhotoCollageComposeInfo> getComposeInfos(FixComposeType type, int photoCount) {
        List<TPhotoCollageComposeInfo> infos = new ArrayList<TPhotoCollageComposeInfo>();
        // 1 for the square shape and 4/3, about 1.333, for the tall one.
        float ratio = type == FixComposeType.COMPOSE_11 ? 1f : 4f / 3f;
        // The prefix makes names unique across shapes, such as "11_left_right" and
        // "43_left_right". Compose2ModuleFramesView relies on this, because it matches the
        // selected layout by name.
        String prefix = type == FixComposeType.COMPOSE_11 ? "11" : "43";
        if (photoCount == 2) {
            if (type == FixComposeType.COMPOSE_11) {
                // Square layouts: side-by-side halves, stacked halves, a 62/38 split, and an inset
                // where the first photo fills the collage and the second overlaps its lower right,
                // from 55% to 95% of each side.
                infos.add(layout(prefix + "_left_right", ratio, new RectF(0, 0, 0.5f, 1), new RectF(0.5f, 0, 1, 1)));
                infos.add(layout(prefix + "_top_bottom", ratio, new RectF(0, 0, 1, 0.5f), new RectF(0, 0.5f, 1, 1)));
                infos.add(layout(prefix + "_wide_left", ratio, new RectF(0, 0, 0.62f, 1), new RectF(0.62f, 0, 1, 1)));
                infos.add(layout(prefix + "_inset", ratio, new RectF(0, 0, 1, 1), new RectF(0.55f, 0.55f, 0.95f, 0.95f)));
            } else {
                // The 4:3 shape lists stacked halves first and has no inset layout.
                infos.add(layout(prefix + "_top_bottom", ratio, new RectF(0, 0, 1, 0.5f), new RectF(0, 0.5f, 1, 1)));
                infos.add(layout(prefix + "_left_right", ratio, new RectF(0, 0, 0.5f, 1), new RectF(0.5f, 0, 1, 1)));
                infos.add(layout(prefix + "_tall_top", ratio, new RectF(0, 0, 1, 0.62f), new RectF(0, 0.62f, 1, 1)));
            }
        } else {
            // A count of zero or less becomes a single column, so the list is never empty.
            int count = Math.max(1, photoCount);
            TPhotoCollageComposeInfo info = new TPhotoCollageComposeInfo(prefix + "_columns_" + count, ratio);
            for (int i = 0; i < count; i++) {
                // Equal vertical strips: with 3 photos the cells span 0 to 1/3, 1/3 to 2/3 and 2/3
                // to 1 of the width, each at full height.
                info.cells.add(new RectF(i / (float) count, 0, (i + 1) / (float) count, 1));
            }
            infos.add(info);
        }
        return infos;
    }

    /**
     * Builds a two-cell layout; first is the cell for photo 0.
     */
    private static TPhotoCollageComposeInfo layout(String name, float ratio, RectF first, RectF second) {
        TPhotoCollageComposeInfo info = new TPhotoCollageComposeInfo(name, ratio);
        info.cells.add(first);
        info.cells.add(second);
        return info;
    }
}
