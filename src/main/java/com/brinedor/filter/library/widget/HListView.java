/*
 * Lays out a ListAdapter's views side by side in one horizontal LinearLayout inside the scroll
 * view. Setting an adapter registers an observer, and every data change runs fillItems, which asks
 * the adapter for each position with the current child there as the view to reuse, swaps in any
 * new view, rewires its click and trims extra children. Clicks optionally mark the tapped child as
 * selected and then go to AdapterView.performItemClick with the position and the adapter's id.
 */
package com.brinedor.filter.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A horizontally scrolling list of the views of a ListAdapter. The item views are rebuilt when
 * the adapter's data changes, reusing the view that stood at the same position; a tap on an item
 * is reported with its position.
 */
public class HListView extends AdapterView<ListAdapter> {

    /**
     * The scroll view's single child, since HorizontalScrollView accepts only one.
     */
    private final LinearLayout itemContainer;
    private ListAdapter adapter;
    /**
     * 0 equals ListView.CHOICE_MODE_NONE, so by default taps change no selection state.
     */
    private int choiceMode = 0;

    /**
     * Both a change and an invalidation rebuild the row from the adapter's current data.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistered first so a previous adapter's changes no longer rebuild this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // Clearing here keeps the views of the old adapter from being offered to the new one for
        // reuse.
        itemContainer.removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillItems();
    }

    /**
     * One of the ListView.CHOICE_MODE_* values. With CHOICE_MODE_SINGLE a tapped item view is
     * marked selected and the others unselected; otherwise the views keep their own state.
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    private void fillItems() {
        if (adapter == null) {
            itemContainer.removeAllViews();
            return;
        }
        int count = adapter.getCount();
        for (int position = 0; position < count; position++) {
            // The child at the same position is offered for reuse; positions beyond the current
            // children get null.
            View old = position < itemContainer.getChildCount() ? itemContainer.getChildAt(position) : null;
            View view = adapter.getView(position, old, itemContainer);
            // Children are replaced only when the adapter returns a different view, so reused
            // views keep their place and state.
            if (view != old) {
                if (old != null) {
                    itemContainer.removeViewAt(position);
                }
                itemContainer.addView(view, position);
            }
            final int itemPosition = position;
            // Set on every fill so the captured position matches the view's current place in the
            // row.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
                        for (int i = 0; i < itemContainer.getChildCount(); i++) {
                            itemContainer.getChildAt(i).setSelected(itemContainer.getChildAt(i) == v);
                        }
                    }
                    // The id is read at click time, so it reflects the adapter's data when the tap
                    // happens.
                    performItemClick(v, itemPosition, adapter.getItemId(itemPosition));
                }
            });
        }
        // Drops children left over when the adapter now has fewer items than before.
        while (itemContainer.getChildCount() > count) {
            itemContainer.removeViewAt(itemContainer.getChildCount() - 1);
        }
    }
}
