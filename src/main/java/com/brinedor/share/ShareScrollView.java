/*
 * Builds a vertical, scrollable strip of share targets. On construction it adds one row of eight
 * labelled icon buttons, and the set and order of those buttons depend on whether the default
 * locale language is Chinese. Each button carries a string key as its tag; a click marks that
 * button selected, clears the previous selection and passes the key plus this view to the
 * ShareCallback set through setCallback. addItem also captures a touch-blocking mask view and,
 * when one of its keys is sync_instagram, a badge view; hideMaskView and
 * setInstagramNewViewVisibility later toggle these. Every addItem call inflates a fresh row and
 * overwrites both of those fields.
 */
package com.brinedor.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.snapfilters.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.BitmapUtils;
import unnamed.ShareCallback;

/**
 * ScrollView accepts a single direct child, so every row goes into the inner mLayout rather than
 * directly into this view.
 */
public class ShareScrollView extends ScrollView
{
    private static final String TAG = "TFilterListScrollView";

    /**
     * The sole child of the scroll view; addItem appends each inflated row to it.
     */
    private LinearLayout mLayout;    
	/**
	 * The button last marked selected, across every row. All click listeners share it, so only one
	 * button stays selected at a time.
	 */
	private View mCurSelectedItem;
	/**
	 * May be null; clicks still update the selection but report nothing.
	 */
	private ShareCallback mCallback;
	/**
	 * Mask from the most recently added row; null until addItem has run past its lookup.
	 */
	private FrameLayout maskView;
	
	private List<Bitmap> bmList = new ArrayList<Bitmap>();

	public ShareScrollView(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    init();
	}

	public ShareScrollView(Context context)
	{
	    super(context);
	    init();
	}

	public void setCallback(ShareCallback callback)
	{
		mCallback = callback;
	}

	private final void init()
	{
	    // Full width with wrap-content height lets the column grow to the combined height of its
	    // rows, which is the content the scroll view scrolls.
	    mLayout = new LinearLayout(getContext());
	    mLayout.setLayoutParams(new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT));
	    mLayout.setOrientation(LinearLayout.VERTICAL);

	    addView(mLayout);

		Locale locale = Locale.getDefault();
		
		// getLanguage gives the ISO language code, so any Chinese locale, such as zh_CN or zh_TW,
		// takes this branch. The two branches list different targets in different orders, and both
		// end with sync_more.
		if (locale.getLanguage().compareTo("zh") == 0)
		{
			addItem(R.drawable.sync_moments, "sync_moment", "朋友圈",
					R.drawable.sync_wechat, "sync_wechat", "微信好友",
					R.drawable.sync_qzone, "sync_qqzone", "QQ空间",
					R.drawable.sync_qq, "sync_qq", "QQ", 
					R.drawable.sync_sina, "sync_sina", "新浪微博", 
					R.drawable.sync_fb, "sync_facebook", "Facebook",
					R.drawable.sync_instagram, "sync_instagram", "Instagram",
					R.drawable.sync_more, "sync_more", "更多");
		}
		else
		{
			addItem(R.drawable.sync_fb, "sync_facebook", "Facebook", 
					R.drawable.sync_instagram, "sync_instagram", "Instagram", 
					R.drawable.sync_twitter, "sync_twitter", "Twitter", 
					R.drawable.sync_line, "sync_line", "Line",
					R.drawable.sync_moments, "sync_moment", "Moments",
					R.drawable.sync_wechat, "sync_wechat", "WeChat", 
					R.drawable.sync_sina, "sync_sina", "Weibo", 
					R.drawable.sync_more, "sync_more", "More");
		}
		
	}
	
	/**
	 * Badge of the button whose key is sync_instagram. It stays null if no key matched, and then
	 * setInstagramNewViewVisibility does nothing.
	 */
	private View instragramNewView;
	public void setInstagramNewViewVisibility(boolean visibility)
	{
		if (instragramNewView != null)
		{
			// The badge background is set again on every call, whether the badge is being shown or
			// hidden.
			instragramNewView.setBackgroundResource(R.drawable.gr_newupdate);
			// INVISIBLE keeps the badge's layout space, so the button row does not shift when it
			// toggles.
			instragramNewView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public void hideMaskView(boolean isShow, Animation anim)
	{
		if (maskView != null) {
			
			// A true argument hides the mask and a false one shows it. When hiding, the animation
			// is started on the mask just before it is made invisible.
			if (isShow) {

				if (anim != null) {
					maskView.startAnimation(anim);
				}
				maskView.setVisibility(View.INVISIBLE);
			}else {
				maskView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Takes exactly eight targets as triples of icon resource, tag key and label, matching the
	 * eight slots of new_share_scrollview. Keys must be non-null: each one is compared with
	 * equalsIgnoreCase, and a null key throws NullPointerException, which the NotFoundException
	 * handler below does not catch.
	 */
	public void addItem(final int iiconRes, final String iKey,
						final String iNameIn,
						final int icon2Res, final String i2Key,
						final String iName2,
						final int icon3Res, final String i3Key,
						final String iName3,

						final int icon4Res, final String i4Key,
						final String iName4,

						final int icon5Res, final String i5Key,
						final String iName5,
						final int icon6Res, final String i6Key,
						final String iName6,

						final int icon7Res, final String i7Key,
						final String iName7,
						final int icon8Res, final String i8Key,
						final String iName8 )
	{
		try
		{
            LayoutInflater inflater = LayoutInflater.from(getContext());
            FrameLayout.LayoutParams layoutlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Inflated without a parent, so the row's root layout parameters are not applied until
            // mLayout.addView gives it parameters of its own.
            View mview = inflater.inflate(R.layout.new_share_scrollview, null);

            maskView = (FrameLayout) mview.findViewById(R.id.mask);// 透明View
            maskView.setVisibility(View.INVISIBLE);// 开始设置为不可见

            // Returning true consumes every touch that reaches the mask, so while it is visible
            // the buttons beneath it get no clicks.
            maskView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
            });

    		FrameLayout iMenuBtn = (FrameLayout) mview.findViewById(R.id.shareImage1);
    		TextView mMenuText = (TextView) mview.findViewById(R.id.shareText1);
    		// The check ignores case, and if several keys matched, the badge of the last matching
    		// slot would win.
    		if (iKey.equalsIgnoreCase("sync_instagram")) {
    			instragramNewView = mview.findViewById(R.id.flag_new1);
    		}

            View v1 = mview.findViewById(R.id.lineHorizLayout1);
            mMenuText.setText(iNameIn);
            iMenuBtn.setTag(iKey);
            iMenuBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping the button that is already selected skips the deselect step but
                    // still calls setSelected(true) and notifies the callback again, so each
                    // repeated tap reports the key.
                    if (mCurSelectedItem != view) {
                        if (mCurSelectedItem != null) {
                            mCurSelectedItem.setSelected(false);
                        }
                        mCurSelectedItem = view;
                    }
                    view.setSelected(true);
                    if (mCallback != null) {
                        // The key is read back from the tag set above, so the callback receives
                        // exactly the string passed to addItem for this slot.
                        mCallback.onShareSelected(((String) view.getTag()), ShareScrollView.this);
                    }
                }
            });

    		// If the drawable cannot be loaded, the button keeps the background and layout
    		// parameters from the inflated layout.
    		Drawable iconBtmDa = BitmapUtils.loadDrawable(this.getContext(), iiconRes);
    		if(iconBtmDa != null)
			{
    			iMenuBtn.setBackgroundDrawable(iconBtmDa);
    			// A single MATCH_PARENT params object is shared by every button in this row.
    			iMenuBtn.setLayoutParams(layoutlayoutParams);
			}


    		// Slots two to eight repeat slot one: optional badge capture, then label, tag, click
    		// handling with the shared selection, and finally the icon.
    		if (i2Key.equalsIgnoreCase("sync_instagram")) {
				instragramNewView = mview.findViewById(R.id.flag_new2);
			}

    		FrameLayout iMenuBtn2 = (FrameLayout) mview.findViewById(R.id.shareImage2);
    		TextView mMenuText2 = (TextView) mview.findViewById(R.id.shareText2);
    		View v2 = mview.findViewById(R.id.lineHorizLayout2);
    		mMenuText2.setText(iName2);
    		iMenuBtn2.setTag(i2Key);
    		iMenuBtn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mCurSelectedItem != view) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = view;
					}
					view.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(((String) view.getTag()), ShareScrollView.this);
					}
				}
            });

    		Drawable iconBtmDa2 = BitmapUtils.loadDrawable(this.getContext(), icon2Res);
    		if(iconBtmDa2 != null)
    		{
    			iMenuBtn2.setBackgroundDrawable(iconBtmDa2);
    			iMenuBtn2.setLayoutParams(layoutlayoutParams);
    		}

    		

			if (i3Key.equalsIgnoreCase("sync_instagram")) {
				instragramNewView = mview.findViewById(R.id.flag_new3);
			}

    		FrameLayout iMenuBtn3 = (FrameLayout) mview.findViewById(R.id.shareImage3);
    		TextView mMenuText3 = (TextView) mview.findViewById(R.id.shareText3);
    		View v3 = mview
    				.findViewById(R.id.lineHorizLayout3);
    		mMenuText3.setText(iName3);
    		iMenuBtn3.setTag(i3Key);
    		iMenuBtn3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mCurSelectedItem != view) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = view;
					}
					view.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(((String) view.getTag()), ShareScrollView.this);
					}
				}
            });

    		Drawable iconBtmDa3 = BitmapUtils.loadDrawable(this.getContext(), icon3Res);
    		if(iconBtmDa3 != null)
    		{
    			iMenuBtn3.setBackgroundDrawable(iconBtmDa3);
    			iMenuBtn3.setLayoutParams(layoutlayoutParams);
    		}

    		
			if (i4Key.equalsIgnoreCase("sync_instagram")) {
				instragramNewView = mview.findViewById(R.id.flag_new4);
			}

			FrameLayout iMenuBtn4 = (FrameLayout) mview.findViewById(R.id.shareImage4);
			TextView mMenuText4 = (TextView) mview.findViewById(R.id.shareText4);
			View v4 = mview.findViewById(R.id.lineHorizLayout4);
			mMenuText4.setText(iName4);
			iMenuBtn4.setTag(i4Key);
			iMenuBtn4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mCurSelectedItem != view) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = view;
					}
					view.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(((String) view.getTag()), ShareScrollView.this);
					}
				}
            });

			Drawable iconBtmDa4 = BitmapUtils.loadDrawable(this.getContext(), icon4Res);
			if(iconBtmDa4 != null)
			{
				iMenuBtn4.setBackgroundDrawable(iconBtmDa4);
				iMenuBtn4.setLayoutParams(layoutlayoutParams);
			}
			
			
			if (i5Key.equalsIgnoreCase("sync_instagram")) {
				instragramNewView = mview.findViewById(R.id.flag_new5);
			}

			FrameLayout iMenuBtn5 = (FrameLayout) mview.findViewById(R.id.shareImage5);
			TextView mMenuText5 = (TextView) mview.findViewById(R.id.shareText5);
			View v5 = mview.findViewById(R.id.lineHorizLayout5);
			mMenuText5.setText(iName5);
			iMenuBtn5.setTag(i5Key);
			iMenuBtn5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mCurSelectedItem != view) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = view;
					}
					view.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(((String) view.getTag()), ShareScrollView.this);
					}
				}
            });

			Drawable iconBtmDa5 = BitmapUtils.loadDrawable(this.getContext(), icon5Res);
			if(iconBtmDa5 != null)
			{
				iMenuBtn5.setBackgroundDrawable(iconBtmDa5);
				iMenuBtn5.setLayoutParams(layoutlayoutParams);
			}
			

			if (i6Key.equalsIgnoreCase("sync_instagram")) {
				instragramNewView = mview.findViewById(R.id.flag_new6);
			}

			FrameLayout iMenuBtn6 = (FrameLayout) mview.findViewById(R.id.shareImage6);
			TextView mMenuText6 = (TextView) mview.findViewById(R.id.shareText6);
			View v6 = mview.findViewById(R.id.lineHorizLayout6);
			mMenuText6.setText(iName6);
			iMenuBtn6.setTag(i6Key);
			iMenuBtn6.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mCurSelectedItem != view) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = view;
					}
					view.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(((String) view.getTag()), ShareScrollView.this);
					}
				}
            });

			Drawable iconBtmDa6 = BitmapUtils.loadDrawable(this.getContext(), icon6Res);
			if(iconBtmDa6 != null)
			{
				iMenuBtn6.setBackgroundDrawable(iconBtmDa6);
				iMenuBtn6.setLayoutParams(layoutlayoutParams);
			}
			

			if (i7Key.equalsIgnoreCase("sync_instagram")) {
				instragramNewView = mview.findViewById(R.id.flag_new7);
			}

			FrameLayout iMenuBtn7 = (FrameLayout) mview.findViewById(R.id.shareImage7);
			TextView mMenuText7 = (TextView) mview.findViewById(R.id.shareText7);
			View v7 = mview.findViewById(R.id.lineHorizLayout7);
			mMenuText7.setText(iName7);
			iMenuBtn7.setTag(i7Key);
			iMenuBtn7.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mCurSelectedItem != view) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = view;
					}
					view.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(((String) view.getTag()), ShareScrollView.this);
					}
				}
            });

			Drawable iconBtmDa7 = BitmapUtils.loadDrawable(this.getContext(), icon7Res);
			if(iconBtmDa7 != null)
			{
				iMenuBtn7.setBackgroundDrawable(iconBtmDa7);
				iMenuBtn7.setLayoutParams(layoutlayoutParams);
			}
			

			// Both locale lists put sync_more in the eighth slot, so this check matches only for
			// other callers of addItem.
			if (i8Key.equalsIgnoreCase("sync_instagram")) {
				instragramNewView = mview.findViewById(R.id.flag_new8);
			}

			FrameLayout iMenuBtn8 = (FrameLayout) mview.findViewById(R.id.shareImage8);
			TextView mMenuText8 = (TextView) mview.findViewById(R.id.shareText8);
			View v8 = mview.findViewById(R.id.lineHorizLayout8);
			mMenuText8.setText(iName8);
			iMenuBtn8.setTag(i8Key);
			iMenuBtn8.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mCurSelectedItem != view) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = view;
					}
					view.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(((String) view.getTag()), ShareScrollView.this);
					}
				}
            });

			Drawable iconBtmDa8 = BitmapUtils.loadDrawable(this.getContext(), icon8Res);
			if(iconBtmDa8 != null)
			{
				iMenuBtn8.setBackgroundDrawable(iconBtmDa8);
				iMenuBtn8.setLayoutParams(layoutlayoutParams);
			}
			
			
            // The row is added only after all eight slots are wired, so a NotFoundException
            // partway through leaves no row in the list. However, maskView and the badge field may
            // already point into the discarded row.
            mLayout.addView(mview);
        }
		catch (Resources.NotFoundException e)
		{
            // Only resource lookup failures are caught here; the failure is logged and reported,
            // and the row is dropped.
            Log.e(TAG, e.getMessage());
			StaticFlurryEvent.logException(e);
        }
		
	}
}
