/*
 * Supplies the shared click path for horizontal adapter lists: subclasses take an adapter through
 * setAdapter and call performItemClick when an item view is tapped, and that call forwards to the
 * one listener held here.
 */
package com.brinedor.filter.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Base of the horizontal adapter lists: item click reporting.
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * One listener at a time; setting another replaces it, and null turns reporting off.
     */
    private OnItemClickListener onItemClickListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Reports a click on the item view at position. False when no listener is set.
     */
    protected boolean performItemClick(View view, int position, long id) {
        // The false result lets a caller tell whether anyone received the click.
        if (onItemClickListener == null) {
            return false;
        }
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
