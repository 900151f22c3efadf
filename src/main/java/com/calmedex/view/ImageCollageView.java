/*
 * Displays photos in a collage layout as a ViewGroup of CellView children. cellRect turns each
 * layout fraction, the edge and the view size into a pixel rectangle, and measuring, layout,
 * shades and export all use it. setCollageStyle sets the layout and setCollageImages builds one
 * cell per bitmap; the other setters change the look and ask for a redraw or relayout. This view's
 * own onDraw paints only the frame colour and the shades, and each CellView draws its bitmap on
 * top. getOutputImage repeats the same drawing into a new bitmap. Touch handling only reports
 * drags, so the listener has to exchange the photos itself.
 */
package com.calmedex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.calmedex.model.res.TFrameItemInfo;
import com.calmedex.model.res.collage.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows photos side by side in a collage layout: one cell per photo, spaced by an edge, with
 * rounded corners, an optional frame colour behind and an optional shade under each cell.
 * Dragging one cell onto another reports the pair to the listener. Each cell view is tagged with
 * its index (Integer).
 */
public class ImageCollageView extends ViewGroup {

    public interface OnItemSwapListener {
        /**
         * A cell was dragged onto another one.
         */
        void onItemSwap(View fromView, View toView);

        /**
         * The drag state changed: whether a cell is being dragged, and whether it is over
         * another cell.
         */
        void onStateChanged(boolean dragging, boolean overOtherItem);
    }

    /**
     * Translucent black with alpha 0x40, drawn under each cell.
     */
    private static final int SHADE_COLOR = 0x40000000;
    /**
     * The shade is shifted this far right and down, so it shows past the cell's lower right edges.
     */
    private static final float SHADE_OFFSET_DP = 2f;

    /**
     * Same order as the bitmaps and the child views; cell i uses composeInfo.cells entry i.
     */
    private final List<CellView> cells = new ArrayList<CellView>();
    /**
     * Shared by every cell draw; drawCell sets a shader for a single draw and clears it
     * afterwards.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private OnItemSwapListener listener;
    private TPhotoCollageComposeInfo composeInfo;
    private TFrameItemInfo frameInfo;
    private boolean useShade = false;
    private boolean useBackground = false;
    /**
     * Both are in dp and are converted to pixels through dp() each time they are used.
     */
    private int cornerRadiusDp = 0;
    private int edgeDp = 0;
    /**
     * Used only by getOutputImage, while the view has not been laid out yet.
     */
    private int styleWidth = 0;
    private int styleHeight = 0;

    /**
     * Non-null only from a down press on a cell until the up or cancel that ends the drag.
     */
    private CellView dragCell;
    private boolean dragOverOther = false;

    public ImageCollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, and without this the frame and shades would never
        // be painted.
        setWillNotDraw(false);
    }

    /**
     * Takes the drag and swap listener; null stops all reporting.
     */
    public void setItemOnClickListener(OnItemSwapListener listener) {
        this.listener = listener;
    }

    /**
     * One cell per bitmap, in order. With animated the cells fade in.
     */
    public void setCollageImages(List<Bitmap> images, boolean animated) {
        // Old cells are dropped without recycling their bitmaps; clearResource is the method that
        // recycles.
        removeAllViews();
        cells.clear();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                CellView cell = new CellView(getContext());
                // The index tag lets the swap listener tell which photos the two views hold.
                cell.setTag(Integer.valueOf(i));
                // A bitmap whose index has no layout cell gets no rectangle and is laid out at
                // zero size.
                cell.bitmap = images.get(i);
                cells.add(cell);
                addView(cell);
                if (animated) {
                    AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                    fadeIn.setDuration(300);
                    cell.startAnimation(fadeIn);
                }
            }
        }
        // New children must be measured and laid out before they can show.
        requestLayout();
        invalidate();
    }

    /**
     * Puts new bitmaps into the existing cells, in order, keeping the layout.
     */
    public void setCollageWithRepleacedImages(List<Bitmap> images) {
        if (images == null) {
            return;
        }
        // Extra bitmaps are ignored, and cells past the list's end keep their old bitmaps. Only
        // the cells redraw, because sizes do not change.
        for (int i = 0; i < cells.size() && i < images.size(); i++) {
            cells.get(i).bitmap = images.get(i);
            cells.get(i).invalidate();
        }
    }

    /**
     * The context argument is unused. The colour only shows while the background option is on.
     */
    public void setCollageBackGroup(TFrameItemInfo frameInfo, Context context) {
        this.frameInfo = frameInfo;
        invalidate();
    }

    /**
     * Corner radius of the cells, in dp.
     */
    public void changeCornerRadius(int radiusDp) {
        // Only the cells are redrawn; the new radius applies on their next draw.
        cornerRadiusDp = radiusDp;
        for (CellView cell : cells) {
            cell.invalidate();
        }
    }

    /**
     * Space around and between the cells, in dp.
     */
    public void changeEdge(int edgeDp) {
        // The edge changes every cell's size, so a relayout is needed as well as a redraw.
        this.edgeDp = edgeDp;
        requestLayout();
        invalidate();
    }

    public void setIsUseShade(boolean useShade) {
        this.useShade = useShade;
        invalidate();
    }

    /**
     * With the background on, the frame colour fills the space around the cells; otherwise it
     * stays transparent.
     */
    public void setIsUseBK(boolean useBackground) {
        this.useBackground = useBackground;
        invalidate();
    }

    /**
     * The layout of the cells, and the collage size (used for the output image while the view
     * has no size yet).
     */
    public void setCollageStyle(TPhotoCollageComposeInfo composeInfo, int height, int width) {
        this.composeInfo = composeInfo;
        this.styleHeight = height;
        this.styleWidth = width;
        requestLayout();
        invalidate();
    }

    /**
     * Drops the photos; with recycle they are recycled too.
     */
    public void clearResource(boolean recycle) {
        for (CellView cell : cells) {
            if (recycle && cell.bitmap != null && !cell.bitmap.isRecycled()) {
                cell.bitmap.recycle();
            }
            cell.bitmap = null;
        }
        removeAllViews();
        cells.clear();
    }

    /**
     * The collage as one bitmap, at the view's size (or the style size before layout). The space
     * around the cells is white when the frame colour is off.
     */
    public Bitmap getOutputImage() {
        // Falls back to the style size before layout. If both sizes are 0, Math.max below still
        // gives a 1x1 bitmap.
        int width = getWidth() > 0 ? getWidth() : styleWidth;
        int height = getHeight() > 0 ? getHeight() : styleHeight;
        Bitmap output = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // White first, so areas the frame leaves transparent come out white in the export.
        canvas.drawColor(Color.WHITE);
        drawFrame(canvas, output.getWidth(), output.getHeight());
        for (int i = 0; i < cells.size(); i++) {
            // Cells are placed by the same rules at the output size. A cell that cellRect skips is
            // left out.
            RectF rect = cellRect(i, output.getWidth(), output.getHeight());
            if (rect != null) {
                drawCell(canvas, cells.get(i).bitmap, rect);
            }
        }
        return output;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this view's own size. Each child is then measured exactly to its rectangle,
        // so a CellView's width and height equal its cell.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < cells.size(); i++) {
            RectF rect = cellRect(i, width, height);
            // Sizes are rounded to whole pixels, and a cell with no rectangle is measured at 0 by
            // 0.
            int w = rect == null ? 0 : Math.round(rect.width());
            int h = rect == null ? 0 : Math.round(rect.height());
            cells.get(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < cells.size(); i++) {
            // The size is r - l by b - t, because child coordinates are relative to this view.
            RectF rect = cellRect(i, r - l, b - t);
            if (rect == null) {
                // A zero-size cell is not drawn, and cellAt cannot hit it, since its area is
                // empty.
                cells.get(i).layout(0, 0, 0, 0);
            } else {
                cells.get(i).layout(Math.round(rect.left), Math.round(rect.top),
                        Math.round(rect.right), Math.round(rect.bottom));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the frame and shades are painted here; the ViewGroup draws the children after
        // onDraw, so the photos cover the shades.
        drawFrame(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragCell = cellAt(x, y);
                if (dragCell == null) {
                    // Returning false outside every cell means the rest of this gesture is not
                    // delivered here.
                    return false;
                }
                // Dims the dragged cell until endDrag restores it.
                dragCell.setAlpha(0.6f);
                dragOverOther = false;
                notifyState(true, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragCell != null) {
                    CellView over = cellAt(x, y);
                    boolean overOther = over != null && over != dragCell;
                    // State is reported only when the over-other flag changes, not on every move.
                    if (overOther != dragOverOther) {
                        dragOverOther = overOther;
                        notifyState(true, overOther);
                    }
                }
                return dragCell != null;
            case MotionEvent.ACTION_UP: {
                // The dragged cell is saved before endDrag clears it.
                CellView from = dragCell;
                CellView to = cellAt(x, y);
                // The drag is ended before the swap is reported, so the listener already sees the
                // idle state, not dragging.
                endDrag();
                if (from != null && to != null && to != from && listener != null) {
                    listener.onItemSwap(from, to);
                }
                return from != null;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancel always ends the drag without reporting a swap.
                endDrag();
                return true;
            default:
                return dragCell != null;
        }
    }

    /**
     * Safe to call twice: the second call finds dragCell null and reports nothing.
     */
    private void endDrag() {
        if (dragCell != null) {
            dragCell.setAlpha(1f);
            dragCell = null;
            dragOverOther = false;
            notifyState(false, false);
        }
    }

    private void notifyState(boolean dragging, boolean overOther) {
        if (listener != null) {
            listener.onStateChanged(dragging, overOther);
        }
    }

    private CellView cellAt(float x, float y) {
        // The last cell is drawn on top, so it wins where cells overlap.
        for (int i = cells.size() - 1; i >= 0; i--) {
            CellView cell = cells.get(i);
            // Bounds are in this view's coordinates. The right and bottom edges are exclusive, so
            // a pixel on a shared border belongs to only one cell.
            if (x >= cell.getLeft() && x < cell.getRight() && y >= cell.getTop() && y < cell.getBottom()) {
                return cell;
            }
        }
        return null;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * The pixel rectangle of cell index in a collage of width x height: the layout's fraction of
     * the area, shrunk so that edge dp separate the cells from each other and from the border.
     */
    private RectF cellRect(int index, int width, int height) {
        // Returns null with no layout, for an index past the layout's cells, or when there is no
        // area.
        if (composeInfo == null || index >= composeInfo.cells.size() || width <= 0 || height <= 0) {
            return null;
        }
        // Example: width 1000 px, edge 20 px, cells 0 to 0.5 and 0.5 to 1. innerW is 980 and half
        // is 10, giving 20 to 490 and 510 to 980. That leaves 20 px at the border and 20 px
        // between the cells.
        float edge = dp(edgeDp);
        float half = edge / 2f;
        RectF cell = composeInfo.cells.get(index);
        float innerW = width - edge;
        float innerH = height - edge;
        RectF rect = new RectF(half + cell.left * innerW + half, half + cell.top * innerH + half,
                half + cell.right * innerW - half, half + cell.bottom * innerH - half);
        // Clamps so a large edge gives an empty rectangle instead of an inverted one.
        if (rect.right < rect.left) {
            rect.right = rect.left;
        }
        if (rect.bottom < rect.top) {
            rect.bottom = rect.top;
        }
        return rect;
    }

    /**
     * Shared by onDraw and getOutputImage, so screen and export draw the frame and shades the same
     * way.
     */
    private void drawFrame(Canvas canvas, int width, int height) {
        if (useBackground && frameInfo != null) {
            canvas.drawColor(frameInfo.backgroundColor);
        }
        if (useShade) {
            // A new paint per call, with the shade colour and no shader.
            Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
            shade.setColor(SHADE_COLOR);
            float offset = dp(SHADE_OFFSET_DP);
            float radius = dp(cornerRadiusDp);
            for (int i = 0; i < cells.size(); i++) {
                RectF rect = cellRect(i, width, height);
                if (rect != null) {
                    // cellRect returns a new RectF, so the offset moves only this shade and not
                    // the cell.
                    rect.offset(offset, offset);
                    canvas.drawRoundRect(rect, radius, radius, shade);
                }
            }
        }
    }

    /**
     * Draws bitmap centre-cropped into rect with the cell corner radius.
     */
    private void drawCell(Canvas canvas, Bitmap bitmap, RectF rect) {
        // Draws nothing for a missing or recycled bitmap or an empty rectangle.
        if (bitmap == null || bitmap.isRecycled() || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // Centre crop: the larger ratio makes the bitmap cover the rectangle. For a 400x200
        // rectangle and an 800x800 bitmap, scale is max(0.5, 0.25) = 0.5, giving 400x400. The top
        // then moves by (200 - 400) / 2 = -100, so the middle 200 rows show.
        float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(rect.left + (rect.width() - bitmap.getWidth() * scale) / 2f,
                rect.top + (rect.height() - bitmap.getHeight() * scale) / 2f);
        // The shader paints the bitmap, and the round rectangle below clips it to the cell with
        // rounded corners.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float radius = dp(cornerRadiusDp);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Clears the shader so the shared paint does not keep a reference to this bitmap.
        paint.setShader(null);
    }

    /**
     * One photo of the collage.
     */
    private class CellView extends View {
        /**
         * Set directly by the collage view; when it is null the cell draws nothing.
         */
        Bitmap bitmap;

        CellView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses the cell's local coordinates, so its own size is the drawing rectangle.
            drawCell(canvas, bitmap, new RectF(0, 0, getWidth(), getHeight()));
        }
    }
}
