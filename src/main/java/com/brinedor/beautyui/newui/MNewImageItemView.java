/*
 * An icon button that wraps one full-size ImageView and recolours it by state. setResourceID
 * supplies the drawable and two colours, and every later setSelected re-applies the matching
 * colour. setEnabled dims the whole view instead of recolouring it.
 */
package com.brinedor.beautyui.newui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Icon button whose image is tinted with one colour while selected and another otherwise, and
 * dimmed while disabled.
 */
public class MNewImageItemView extends FrameLayout {
    private static final float DISABLED_ALPHA = 0.4f;

    private ImageView imageView;
    private int selectedColor;
    private int normalColor;
    /**
     * Stays false until setResourceID runs, so selection changes before then leave the image
     * untinted.
     */
    private boolean hasColors = false;

    public MNewImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the drawable, tinted with selectedColor while selected and normalColor otherwise.
     */
    public void setResourceID(int drawableId, int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        hasColors = true;
        imageView.setImageResource(drawableId);
        // Tints at once for the current selection, so a view that is already selected shows
        // selectedColor right away.
        updateTint();
    }

    /**
     * Space in dp between this view's edge and its image.
     */
    public void setImageViewPadding(int paddingDp) {
        // For example, 4 dp at density 2.0 becomes 8 px on each side; the cast truncates.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp,
                getResources().getDisplayMetrics());
        imageView.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // super runs first, so isSelected already reports the new state when updateTint reads it.
        updateTint();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha applies to the whole view, image included, and is independent of the tint.
        setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
    }

    private void updateTint() {
        // Without an image or colours there is nothing to tint, so nothing happens.
        if (imageView == null || !hasColors) {
            return;
        }
        // MULTIPLY keeps the drawable's shape: white areas take the colour and black stays black.
        imageView.setColorFilter(isSelected() ? selectedColor : normalColor, PorterDuff.Mode.MULTIPLY);
    }
}
