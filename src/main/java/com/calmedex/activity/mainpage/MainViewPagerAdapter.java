/*
 * Builds the single page of the home screen's function grid in code each time the pager asks for
 * it. Three parallel arrays give each item its name, title string and icon, so they must keep the
 * same length and order: index i in each belongs to the same item. Item and icon sizes come from
 * the page size given through setSize before the page is instantiated. Without a size, row weights
 * spread the items and the layout's own icon size is kept. The listener is read at tap time, so it
 * may be set after the page exists.
 */
package com.calmedex.activity.mainpage;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.snapfilters.R;

import unnamed.MainPageListener;

/**
 * The home screen's main page: one page with the six function items in two rows of three. A tap
 * on an item tells the listener the item's name ("paintlab", "livesticker", "instamag", "sticker",
 * "dualface", "cosplay").
 */
public class MainViewPagerAdapter extends PagerAdapter {

    private static final int COLUMNS = 3;

    /**
     * Order here decides grid position: indices 0 to 2 fill the first row and 3 to 5 the second.
     */
    private static final String[] ITEM_NAMES = {
            "paintlab", "livesticker", "instamag", "sticker", "dualface", "cosplay"
    };
    private static final int[] ITEM_TITLES = {
            R.string.main_item_paintlab, R.string.main_item_livesticker, R.string.main_item_instamag,
            R.string.main_item_sticker, R.string.main_item_dualface, R.string.main_item_cosplay
    };
    private static final int[] ITEM_ICONS = {
            R.drawable.main_item_paintlab, R.drawable.main_item_livesticker, R.drawable.main_item_instamag,
            R.drawable.main_item_sticker, R.drawable.main_item_dualface, R.drawable.main_item_cosplay
    };

    private Context mContext;
    private Activity mActivity;
    private MainPageListener mListener;
    private int pageWidth = 0;
    private int pageHeight = 0;

    public MainViewPagerAdapter(Context context) {
        mContext = context;
    }

    /** The page size in px; it sets the item width and icon size. */
    public void setSize(int width, int height) {
        pageWidth = width;
        pageHeight = height;
    }

    public void setListener(MainPageListener listener) {
        mListener = listener;
    }

    /** The activity whose theme the items are inflated with. */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When an activity is set, inflating with it gives the items that activity's theme;
        // otherwise the constructor's context is used.
        LayoutInflater inflater = LayoutInflater.from(mActivity != null ? mActivity : mContext);
        // Ceiling division: 6 items over 3 columns give 2 rows, and 7 would give 3.
        int rows = (ITEM_NAMES.length + COLUMNS - 1) / COLUMNS;
        int itemWidth = pageWidth > 0 ? pageWidth / COLUMNS : 0;
        int iconSize = 0;
        if (pageWidth > 0 && pageHeight > 0) {
            // The icon is half the smaller of cell width and cell height. For example, a 1080 by
            // 800 page gives min(360, 400) / 2 = 180 px.
            iconSize = Math.min(pageWidth / COLUMNS, pageHeight / rows) / 2;
        }

        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < ITEM_NAMES.length; i++) {
            // A new row starts at every multiple of COLUMNS, including i = 0, so row is never null
            // when addView below runs.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(container.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Height 0 with weight 1 gives each row an equal share of the page height.
                page.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            View item = inflater.inflate(R.layout.main_page_item, row, false);
            ((TextView) item.findViewById(R.id.main_item_title)).setText(ITEM_TITLES[i]);
            ImageView icon = (ImageView) item.findViewById(R.id.main_item_icon);
            icon.setImageResource(ITEM_ICONS[i]);
            if (iconSize > 0) {
                // Changes the params the icon was inflated with, so the new size applies when the
                // item is laid out.
                icon.getLayoutParams().width = iconSize;
                icon.getLayoutParams().height = iconSize;
            }
            // Copied into a final local so each click listener keeps its own item's name.
            final String itemName = ITEM_NAMES[i];
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onMainPageItemClicked(v, itemName);
                    }
                }
            });
            // A known page width fixes each item at a third of it. Otherwise weight 1 over width 0
            // splits the row evenly.
            LinearLayout.LayoutParams itemParams = itemWidth > 0
                    ? new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            row.addView(item, itemParams);
        }
        // The page itself is the returned key, which isViewFromObject compares by identity and
        // destroyItem removes.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
