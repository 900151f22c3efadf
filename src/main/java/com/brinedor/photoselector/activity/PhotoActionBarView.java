/*
 * Inflates the title bar layout into this FrameLayout and forwards its three taps to a single
 * OnAcceptListener. Each click handler reads the listener field when the tap happens, so
 * setOnAcceptListener may be called before or after inflation, and taps made while no listener is
 * set are dropped. The host drives what is displayed: it sets the title text, shows or hides Next,
 * and rotates the arrow through transformTitleImage when the shown list changes.
 */
package com.brinedor.photoselector.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.snapfilters.R;

/**
 * Title bar of the photo selector: back, the album title with an arrow (tap it to open or close
 * the album list) and an optional Next button.
 */
public class PhotoActionBarView extends FrameLayout {

    public interface OnAcceptListener {
        /** Next was tapped. */
        void onAcceptClicked();

        /** Back was tapped. */
        void onBackClicked();

        /** The title was tapped: open or close the album list. */
        void toggleCollectionView();
    }

    private TextView titleView;
    private ImageView arrowView;
    private TextView nextButton;
    private OnAcceptListener acceptListener;

    /**
     * Only the XML-inflation constructor is defined. init runs here so the child views are found
     * before any setter can reach them.
     */
    public PhotoActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // attachToRoot true puts the inflated children directly under this FrameLayout, which is
        // why findViewById on this view finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_photo_action_bar, this, true);
        titleView = (TextView) findViewById(R.id.photo_actionbar_title);
        arrowView = (ImageView) findViewById(R.id.photo_actionbar_arrow);
        nextButton = (TextView) findViewById(R.id.photo_actionbar_next);
        LinearLayout titleContainer = (LinearLayout) findViewById(R.id.photo_actionbar_title_container);
        View backButton = findViewById(R.id.photo_actionbar_back);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptListener != null) {
                    acceptListener.onBackClicked();
                }
            }
        });
        titleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptListener != null) {
                    acceptListener.toggleCollectionView();
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptListener != null) {
                    acceptListener.onAcceptClicked();
                }
            }
        });
    }

    public void setActionBarTitle(String title) {
        titleView.setText(title);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden Next button takes no space in the bar.
     */
    public void setIsNextButtonShow(boolean show) {
        nextButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnAcceptListener(OnAcceptListener listener) {
        acceptListener = listener;
    }

    /**
     * Points the arrow down while the photo grid shows (tap to choose an album) and up while the
     * album list shows.
     */
    public void transformTitleImage(boolean gridShown) {
        // Rotation is absolute, not added to the current angle, so repeating a call with the same
        // flag leaves the arrow as it is.
        arrowView.setRotation(gridShown ? 0 : 180);
    }

    public void transformTitleImage(boolean gridShown, String title) {
        transformTitleImage(gridShown);
        setActionBarTitle(title);
    }
}
