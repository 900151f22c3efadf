/*
 * Builds a horizontal row of tappable filter names from FilterConfigRepository and keeps one
 * selected index that drives the highlight colour, the seek bar position and its visibility. Every
 * way of choosing, whether a tap, setFilterSelected or nextOneSelected, goes through select, which
 * stores the index, loads that filter's level into the seek bar, recolours the row, scrolls the
 * chosen name toward the centre and tells the listener. Seek bar moves made by the user are
 * reported as a level from 0 to 1. The seek bar shows only when setFilterSeekbarIsFromCam(true)
 * was called and the chosen filter has a type.
 */
package com.brinedor.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinedor.snapfilters.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import unnamed.FilterConfig;
import unnamed.FilterConfigRepository;

/**
 * Filter strip of the cameras: a row of filter names and, above it, a seek bar for the strength
 * of the chosen filter. Choosing a filter (by tap, by name or by swiping to the next one) tells
 * the listener.
 */
public class SelfieFilterContainer extends FrameLayout {

    public interface FilterListener {
        /** A filter was chosen; type is null for no filter. */
        void onFilterSelected(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type, String filterName);

        /** The strength seek bar moved; level from 0 to 1. */
        void onFilterLevelChanged(float level);
    }

    /**
     * Filled once in init from the repository; later repository changes are not seen here.
     */
    private final List<FilterConfig> filters = new ArrayList<>();
    /**
     * Parallel to filters: items.get(i) is the label of filters.get(i), which select and
     * showSelection rely on.
     */
    private final List<TextView> items = new ArrayList<>();
    private SeekBar levelSeekBar;
    private HorizontalScrollView scrollView;
    private FilterListener listener;
    /**
     * Kept apart from the selection so that showSelection can recompute visibility whenever either
     * of them changes.
     */
    private boolean seekbarFromCam = false;
    /**
     * Starts at 0 so the first filter is highlighted at start-up, although no listener is told
     * until something is chosen.
     */
    private int selectedIndex = 0;

    public SelfieFilterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.selfie_view_filter_container, this, true);
        levelSeekBar = (SeekBar) findViewById(R.id.filter_level_seekbar);
        scrollView = (HorizontalScrollView) findViewById(R.id.filter_scroll);
        LinearLayout list = (LinearLayout) findViewById(R.id.filter_list);

        // The loop below builds one label per filter, in repository order.
        filters.addAll(FilterConfigRepository.getInstance().getFilters());
        int padding = getResources().getDimensionPixelSize(R.dimen.filter_item_padding);
        for (int i = 0; i < filters.size(); i++) {
            // Copied into a final local so each click listener keeps its own position.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(filters.get(i).name);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            items.add(item);
        }

        // With a maximum of 100, a filter level of 0.35 maps to progress 35, and progress 35
        // reports 0.35.
        levelSeekBar.setMax(100);
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in select also fires this callback with fromUser false, so choosing
                // a filter never reports a level change by itself.
                if (fromUser && listener != null) {
                    listener.onFilterLevelChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Colours the labels at start-up and hides the seek bar, since seekbarFromCam is still
        // false.
        showSelection();
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * With true the strength seek bar is offered (for a chosen filter other than "no filter").
     */
    public void setFilterSeekbarIsFromCam(boolean fromCam) {
        seekbarFromCam = fromCam;
        showSelection();
    }

    /**
     * Chooses the filter of that name ("no filter" for an unknown name) and tells the listener.
     */
    public void setFilterSelected(String filterName) {
        // Stays 0 when no name matches, so an unknown or null name chooses the first filter; the
        // first match wins if names repeat.
        int index = 0;
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).name.equals(filterName)) {
                index = i;
                break;
            }
        }
        select(index);
    }

    /**
     * Chooses the next filter (or the previous one), going round at the ends, and tells the
     * listener.
     */
    public void nextOneSelected(boolean next) {
        if (filters.isEmpty()) {
            return;
        }
        int count = filters.size();
        // Adding count keeps the sum non-negative before %, because Java's % keeps the sign. With
        // 5 filters, previous from 0 gives (0-1+5)%5 = 4, and next from 4 gives (4+1+5)%5 = 0.
        select((selectedIndex + (next ? 1 : -1) + count) % count);
    }

    private void select(int index) {
        // Guards direct index callers; with no filters, every index is rejected.
        if (index < 0 || index >= filters.size()) {
            return;
        }
        selectedIndex = index;
        FilterConfig config = filters.get(index);
        // Math.round turns a level of 0.355 into progress 36.
        levelSeekBar.setProgress(Math.round(config.level * 100));
        showSelection();
        final TextView item = items.get(index);
        // Posted so the label's position and the scroll view's width are read after any pending
        // layout pass.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Centres the label: with left 400, label width 100 and view width 300 the target
                // is 400-(300-100)/2 = 300; labels near the start clamp to 0.
                scrollView.smoothScrollTo(Math.max(0, item.getLeft() - (scrollView.getWidth() - item.getWidth()) / 2), 0);
            }
        });
        // Fires even when the same filter is chosen again.
        if (listener != null) {
            listener.onFilterSelected(config.type, config.name);
        }
    }

    private void showSelection() {
        int selectedColor = getResources().getColor(R.color.snap_select_color);
        int normalColor = getResources().getColor(R.color.white);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setTextColor(i == selectedIndex ? selectedColor : normalColor);
        }
        // A null type is the "no filter" entry; checking isEmpty first keeps get(selectedIndex)
        // off an empty list.
        boolean hasLevel = seekbarFromCam && !filters.isEmpty() && filters.get(selectedIndex).type != null;
        levelSeekBar.setVisibility(hasLevel ? VISIBLE : INVISIBLE);
    }
}
