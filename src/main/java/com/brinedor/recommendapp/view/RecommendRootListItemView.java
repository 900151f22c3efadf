/*
 * Builds a recommend-list row in code, without a layout file: a 48 dp square icon and a title that
 * takes the remaining width. Binding sets the title and only records the icon path. The picture is
 * fetched later by startImageLoaders through one ImageLoader shared by all rows. The stored path
 * and a started flag on each icon make repeated binds and load requests cheap, and the load
 * callback compares URLs so a recycled row does not show another item's picture.
 */
package com.brinedor.recommendapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.recommendapp.RecommendFuncInfo;

import unnamed.DensityUtils;
import unnamed.ImageLoader;

/**
 * A row of the home screen's recommend list: the function's icon and title. The icon is loaded
 * only when the list asks for it (getRecyleView().startImageLoaders()), i.e. once scrolling stops.
 */
public class RecommendRootListItemView extends LinearLayout {

    private final IconView iconView;
    private final TextView titleView;

    public RecommendRootListItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dip2px(context, 10);
        setPadding(padding, padding, padding, padding);

        int iconSize = DensityUtils.dip2px(context, 48);
        iconView = new IconView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xff333333);
        // Width 0 with weight 1 lets the title fill whatever the icon and padding leave.
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        titleParams.leftMargin = padding;
        addView(titleView, titleParams);
    }

    public void setFuncInfo(RecommendFuncInfo funcInfo) {
        titleView.setText(funcInfo.title);
        iconView.setImagePath(funcInfo.iconPath);
    }

    public IconView getRecyleView() {
        return iconView;
    }

    /**
     * The row's icon; it keeps its path and loads the picture on startImageLoaders().
     */
    public static class IconView extends ImageView {

        /**
         * One loader is shared by every IconView. It is created on first use from the application
         * context rather than from a row's context.
         */
        private static ImageLoader imageLoader;

        private String imagePath;
        private boolean loadStarted = false;

        public IconView(Context context) {
            super(context);
        }

        private static synchronized ImageLoader getImageLoader(Context context) {
            if (imageLoader == null) {
                imageLoader = new ImageLoader(context.getApplicationContext());
            }
            return imageLoader;
        }

        public void setImagePath(String path) {
            // Binding the same path again keeps the current picture and load state, so a row
            // rebound to the same function does not blank or reload.
            if (path == null ? imagePath == null : path.equals(imagePath)) {
                return;
            }
            imagePath = path;
            // A new path needs a new load, so the flag is reset and the old picture is removed.
            loadStarted = false;
            setImageDrawable(null);
        }

        public void startImageLoaders() {
            // Each path is requested at most once until the path changes, and a null path never
            // loads.
            if (loadStarted || imagePath == null) {
                return;
            }
            loadStarted = true;
            getImageLoader(getContext()).loadImage(imagePath, new ImageLoader.LoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap, String url) {
                    // the row may have been bound to another function meanwhile
                    if (url.equals(imagePath)) {
                        setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
