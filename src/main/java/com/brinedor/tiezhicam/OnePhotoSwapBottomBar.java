/*
 * A bottom bar view that inflates its own layout and forwards clicks on its back, share, switch
 * and copy areas to a single listener. Copy mode shows the copy area and hides the switch area,
 * and it starts in switch mode.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brinedor.snapfilters.R;
import com.calmedex.view.SAutoBgFrameLayout;

public class OnePhotoSwapBottomBar extends FrameLayout {
    private OnSwapBarListener listener;
    private SAutoBgFrameLayout layout_back;
    private SAutoBgFrameLayout layout_switch;
    private SAutoBgFrameLayout layout_copy;
    public SAutoBgFrameLayout layout_share;
    private boolean copyMode = false;

    /**
     * Shows exactly one of the copy and switch areas: copy when the flag is true, switch when it
     * is false.
     */
    public void setCopyMode(boolean copyMode) {
        if (copyMode) {
            this.copyMode = copyMode;
            layout_copy.setVisibility(VISIBLE);
            layout_switch.setVisibility(GONE);
        } else {
            this.copyMode = copyMode;
            layout_switch.setVisibility(VISIBLE);
            layout_copy.setVisibility(GONE);
        }
    }

    /**
     * Replaces any earlier listener; while it is null, clicks on the four areas do nothing.
     */
    public void setListener(OnSwapBarListener listener) {
        this.listener = listener;
    }

    public interface OnSwapBarListener {
        void onShare();
        void onSwitch();
        void onCopy();
        void onBack();
    }

    public OnePhotoSwapBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_swap_bottom_bar, this, true);

        layout_back = (SAutoBgFrameLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });

        layout_share = (SAutoBgFrameLayout) findViewById(R.id.layout_share);
        layout_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare();
                }
            }
        });
        layout_switch = (SAutoBgFrameLayout) findViewById(R.id.layout_switch);
        layout_switch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSwitch();
                }
            }
        });
        layout_copy = (SAutoBgFrameLayout) findViewById(R.id.layout_copy);
        layout_copy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCopy();
                }
            }
        });

        // mutate gives the switch background its own drawable state, so the unselected tint does
        // not reach other views sharing that drawable.
        layout_switch.getBackground().mutate().setColorFilter(getResources().getColor(R.color.unselected_bg), PorterDuff.Mode.SRC_IN );

        // Called after all four areas are found, since setCopyMode changes their visibility.
        setCopyMode(false);
    }

}
