/*
 * Keeps a row of TextView tabs in step with a ViewPager and its adapter: setViewPager hooks a data
 * observer and a page listener, buildTabs makes one tab per page, and showCurrent recolours the
 * tabs and scrolls the chosen one toward the middle. Colours and text size may be set before or
 * after the pager; they apply to existing tabs at once and to tabs built later.
 */
package viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs for a ViewPager, one per page, titled with the adapter's page titles.
 * Tapping a tab shows its page; the current page's tab is drawn in the selected colour. The tabs
 * are rebuilt when the adapter's data changes.
 */
public class TabPageIndicator extends HorizontalScrollView {

    /**
     * Holds only TextViews made by buildTabs, which the casts below rely on.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private float textSizeSp = 14f;
    private int selectedColor = 0xffffffff;
    private int unSelectedColor = 0xffaaaaaa;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any change, even one that keeps the page count, throws away every tab and builds
            // them again.
            buildTabs();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            showCurrent();
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Text size of the tab titles, in sp. */
    public void setDefaultTextSize(float sizeSp) {
        textSizeSp = sizeSp;
        // Existing tabs change now; textSizeSp is read again whenever the tabs are rebuilt.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        // Before setViewPager this only stores the colour, since showCurrent returns early without
        // a pager.
        showCurrent();
    }

    public void setUnSelectedColor(int color) {
        unSelectedColor = color;
        showCurrent();
    }

    public void setViewPager(ViewPager pager) {
        // Listeners are taken off the old pager and adapter first, so a reused indicator stops
        // reacting to them.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        viewPager = pager;
        adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("the ViewPager has no adapter");
        }
        adapter.registerDataSetObserver(dataObserver);
        pager.addOnPageChangeListener(pageListener);
        buildTabs();
    }

    private void buildTabs() {
        tabLayout.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied for each tab so every click listener keeps its own page index.
            final int page = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            // A null title shows as an empty tab.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        showCurrent();
    }

    private void showCurrent() {
        if (viewPager == null) {
            return;
        }
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == current ? selectedColor : unSelectedColor);
        }
        // Guards an adapter with no pages, where current item 0 has no tab.
        if (current < tabLayout.getChildCount()) {
            final View tab = tabLayout.getChildAt(current);
            // Posted so the scroll runs after layout; before that, getLeft and getWidth are still
            // 0.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: in a 400 px strip, a 100 px tab at left 500 scrolls to 500
                    // - 150 = 350; max keeps tabs near the start from asking for a negative
                    // scroll.
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            });
        }
    }
}
