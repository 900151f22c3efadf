/*
 * Builds a scrolling strip of collage layout thumbnails for a given photo count, covering every
 * shape from FixComposeResourceManager. setPhotosCount rebuilds the strip and decides the
 * selection, keeping it by layout name so it can survive a rebuild. A tap goes through select,
 * which moves the highlight and always reports the chosen shape and layout. Each ModuleView draws
 * its layout scaled into a square tile.
 */
package com.calmedex.view.compose2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calmedex.model.res.collage.TPhotoCollageComposeInfo;
import com.calmedex.service.collage.FixComposeResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal strip of the collage layouts for a number of photos, of every collage shape. Each
 * entry draws its cells; a tap selects it and reports it to the listener.
 */
public class Compose2ModuleFramesView extends HorizontalScrollView {

    public interface OnModuleClickListener {
        void onModuleClick(FixComposeResourceManager.FixComposeType composeType, TPhotoCollageComposeInfo composeInfo);
    }

    /**
     * Tile side and the margin on each side of a tile, in dp, converted with the screen density in
     * setPhotosCount.
     */
    private static final int ITEM_SIZE_DP = 56;
    private static final int ITEM_MARGIN_DP = 6;

    /**
     * The scroll view's single child, holding the tiles in a row.
     */
    private final LinearLayout container;
    private final List<ModuleView> modules = new ArrayList<ModuleView>();
    private OnModuleClickListener listener;
    /**
     * Name of the selected layout, or null before anything is chosen. Names include the shape
     * prefix, so one name matches at most one tile.
     */
    private String selectedName;

    public Compose2ModuleFramesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // Wrap-content width lets the row grow wider than the view, so it can scroll.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnModuleClickListener(OnModuleClickListener listener) {
        this.listener = listener;
    }

    /**
     * Lists the layouts for photoCount photos. The selection is kept while its layout is listed;
     * otherwise the first layout of composeType is selected. With notifySelection the selected
     * layout is reported to the listener at once.
     */
    public void setPhotosCount(int photoCount, FixComposeResourceManager.FixComposeType composeType, boolean notifySelection) {
        // Every call rebuilds all tiles, dropping the old ones.
        container.removeAllViews();
        modules.clear();
        float density = getResources().getDisplayMetrics().density;
        // With density 2 a tile is 112 px square, with 12 px of margin on each side.
        int size = Math.round(ITEM_SIZE_DP * density);
        int margin = Math.round(ITEM_MARGIN_DP * density);

        ModuleView selected = null;
        ModuleView firstOfType = null;
        // Shapes are walked in enum order, so the square layouts come before the 4:3 ones.
        for (FixComposeResourceManager.FixComposeType type : FixComposeResourceManager.FixComposeType.values()) {
            for (TPhotoCollageComposeInfo info : FixComposeResourceManager.getComposeInfos(type, photoCount)) {
                ModuleView module = new ModuleView(getContext(), type, info);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = margin;
                params.rightMargin = margin;
                container.addView(module, params);
                modules.add(module);
                // A null selectedName never matches, so the first call always falls back to
                // firstOfType.
                if (info.name.equals(selectedName)) {
                    selected = module;
                }
                if (firstOfType == null && type == composeType) {
                    firstOfType = module;
                }
            }
        }
        // Example: with "11_inset" selected, switching to 3 photos lists no such name, so the
        // first layout of composeType is selected instead.
        if (selected == null) {
            selected = firstOfType;
        }
        // Stays null only when no name matched and composeType is null.
        selectedName = selected == null ? null : selected.info.name;
        for (ModuleView module : modules) {
            module.setSelected(module == selected);
        }
        if (notifySelection && selected != null && listener != null) {
            listener.onModuleClick(selected.type, selected.info);
        }
    }

    /**
     * The listener is told even when the tapped tile was already selected.
     */
    private void select(ModuleView module) {
        selectedName = module.info.name;
        for (ModuleView m : modules) {
            m.setSelected(m == module);
        }
        if (listener != null) {
            listener.onModuleClick(module.type, module.info);
        }
    }

    /**
     * One layout of the strip: its cells drawn as grey blocks in its shape, outlined in yellow
     * when selected.
     */
    private class ModuleView extends View {
        final FixComposeResourceManager.FixComposeType type;
        final TPhotoCollageComposeInfo info;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ModuleView(Context context, FixComposeResourceManager.FixComposeType type, TPhotoCollageComposeInfo info) {
            super(context);
            this.type = type;
            this.info = info;
            setClickable(true);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(ModuleView.this);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Leaves 8% of the tile width as padding on each side; the same amount is used
            // vertically.
            float pad = getWidth() * 0.08f;
            float boxW = getWidth() - 2 * pad;
            float boxH = getHeight() - 2 * pad;
            float ratio = info.getAspectRatio();
            float w = boxW;
            // Fits the shape in the box. Example: a 112 px tile has a 94.08 px box; square gives
            // 94.08 by 94.08. For 4:3, h would be 125.44, so h becomes 94.08 and w becomes 70.56.
            float h = boxW * ratio;
            if (h > boxH) {
                h = boxH;
                w = boxH / ratio;
            }
            // Centres the shape inside the tile.
            float left = (getWidth() - w) / 2f;
            float top = (getHeight() - h) / 2f;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(left, top, left + w, top + h, paint);
            // The gap is 4% of the shape's width, at least 1 px. Each cell is shrunk by half the
            // gap on every side, so neighbouring cells show a full gap between them.
            float gap = Math.max(1f, w * 0.04f);
            paint.setColor(Color.GRAY);
            // Cells are drawn in order, so the inset cell's block is painted over the first cell's
            // block.
            for (RectF cell : info.cells) {
                canvas.drawRect(left + cell.left * w + gap / 2f, top + cell.top * h + gap / 2f,
                        left + cell.right * w - gap / 2f, top + cell.bottom * h - gap / 2f, paint);
            }
            // The selection outline traces the shape's border, with a stroke width of 1.5 times
            // the gap.
            if (isSelected()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(gap * 1.5f);
                paint.setColor(Color.rgb(0xFF, 0xC8, 0x00));
                canvas.drawRect(left, top, left + w, top + h, paint);
            }
        }
    }
}
