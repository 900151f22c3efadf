/*
 * Builds a home-screen header view that inflates its own layout, sizes a top banner from the
 * screen width, collapses that banner once with or without animation, and opens a purchase dialog
 * from an ad-buy button. Each constructor calls init, which caches the child views, wires the
 * button and calls setTopUI to compute topCH. hideDefaultViewAnimation later reuses topCH. The
 * view must be created with an Activity context, and setmAppPayHelpr must be called before the
 * button reacts. The dialog is built lazily on the first click and dropped on every dismissal, so
 * each opening rebuilds it with current prices.
 */
package com.brinedor.fotobeauty;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinedor.ad.RecommendFrameLayout;
import com.brinedor.paycommon.AppPayFurtherHelpr;
import com.brinedor.paymodel.AppPayGroup;
import com.brinedor.paymodel.AppPayType;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;

import java.util.ArrayList;

import unnamed.PurchaseDialog;
import unnamed.PurchaseState;
import unnamed.DensityUtils;
import unnamed.PayGroupLoader;
import unnamed.SkuProvider;
import unnamed.DebugLog;
import unnamed.HomeButtonTracker;

public class RecommendHeadView extends RecommendFrameLayout {
    public Activity mActivity;
    public ImageView logoview;
    public FrameLayout mLogoContainer;
    public View layout_function;
    public FrameLayout container;
    /**
     * Holds the open purchase dialog, or null when none is showing; showInstamagDialog fills it
     * and hiddenInstamagDialog dismisses and clears it.
     */
    PurchaseDialog instamagDialog;
    private AppPayFurtherHelpr mAppPayHelpr;
    public ViewPager pager;
    public View layout_bottom;
    public FrameLayout adContainerLayout;
    public ImageView mUserSetting;
    private FrameLayout topContainer;
    private FrameLayout topContent;
    private ImageView topBg;
    private ImageView topTip;
    private ImageView topTitle;
    private ImageView topDesc;
    /**
     * Full header height in pixels, including the 44dp bar; set by setTopUI during init and zero
     * before that.
     */
    private int topCH = 0;

    /**
     * Optional listener; the details button checks it for null before calling it.
     */
    private PayDetailCallback payDetailCallback;

    /**
     * Set by the first call to hideDefaultViewAnimation so the collapse happens at most once per
     * view.
     */
    boolean isAnimated = false;

    private View bottom_shadow;

    /**
     * Event labels passed to HomeButtonTracker.logEvent under the "APPPAYITEM_CLICK" key, one per
     * dialog action plus one for opening.
     */
    public static final String AppPay_Home_AD = "AppPay_Home_AD";
    public static final String AppPay_Home_AllBuy = "AppPay_Home_AllBuy";
    public static final String AppPay_Home_Details = "AppPay_Home_Details";
    public static final String AppPay_Home_Enter = "AppPay_Home_AD_Enter";

    public void setPayDetailCallback(PayDetailCallback payDetailCallback) {
        this.payDetailCallback = payDetailCallback;
    }

    @Override
    public void setMainWallVisible(boolean visibility) {
        super.setMainWallVisible(visibility);
        try {
            if (visibility) {
                // Only the container is toggled. INVISIBLE keeps its layout space, so hiding the
                // wall does not shift neighbouring views. Errors here are printed and swallowed.
                container.setVisibility(VISIBLE);
            } else {
                container.setVisibility(INVISIBLE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public RecommendHeadView(Context context) {
        super(context);
        init();
    }

    public RecommendHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: the layout must be inflated before any findViewById, and setTopUI runs last
     * because it needs topContainer and topContent.
     */
    private void init() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the layout's children are added directly under this view.
        inflater.inflate(R.layout.view_root_recommend_head, this, true);
        pager = (ViewPager) findViewById(R.id.pager);
        layout_bottom = findViewById(R.id.layout_bottom);
        layout_function = findViewById(R.id.layout_function);
        adContainerLayout = (FrameLayout) findViewById(R.id.adViewContainer);

        mUserSetting = (ImageView) findViewById(R.id.img_setting);

        container = (FrameLayout) findViewById(R.id.container);
        mLogoContainer = (FrameLayout) findViewById(R.id.layout_top);

        topContainer = (FrameLayout) findViewById(R.id.top_container);
        topContent = (FrameLayout) findViewById(R.id.top_content);
        topBg = (ImageView) findViewById(R.id.top_bg);
        topTip = (ImageView) findViewById(R.id.top_tip);
        topTitle = (ImageView) findViewById(R.id.top_title);
        topDesc = (ImageView) findViewById(R.id.top_desc);

        bottom_shadow = findViewById(R.id.bottom_shadow);

        initGestureDetector();

        // Throws ClassCastException if the view is created with a context that is not an Activity.
        mActivity = (Activity) getContext();
        final View adBuyButton = findViewById(R.id.img_ad_buy);
        // Checked only at construction, so a purchase made later leaves the button visible until
        // the view is recreated.
        boolean adHasBuy = PurchaseState.hasAdRemoved();
        Log.d("apppaystate", "adHasBuy:" + adHasBuy);
        if (!adHasBuy) {
            adBuyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Clicks do nothing until setmAppPayHelpr has supplied a helper.
                        if (mAppPayHelpr != null && mActivity !=null) {
                        showInstamagDialog();
                        HomeButtonTracker.logEvent(getContext(), "APPPAYITEM_CLICK", AppPay_Home_Enter);

                    }

                }
            });
        } else {
            adBuyButton.setVisibility(View.GONE);
        }

        // Initial banner state: the tip is hidden but keeps its space, and the title and
        // description get their drawables.
        topTip.setVisibility(View.INVISIBLE);
        topTitle.setBackgroundResource(R.drawable.main_top_snap);
        topDesc.setBackgroundResource(R.drawable.main_top_snap_desc);

        setTopUI(getContext());
    }

    private void setTopUI(Context context) {
        DebugLog.log("test", "setTopUI");
        // header keeps a 262:359 ratio to the screen width, plus a 44dp bar
        topCH = (int) (DensityUtils.getScreenWidth(context) * 262f / 359f + DensityUtils.dip2px(context, 44));
        // The cast requires top_container's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams topContainerLP = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
        topContainerLP.height = topCH;

        ViewGroup.LayoutParams topContentLP = topContent.getLayoutParams();
        // The params are edited in place with no requestLayout call. Because this runs during
        // construction, the first layout pass picks them up. In the example, content height is 920
        // - 132 = 788.
        topContentLP.height = topCH - DensityUtils.dip2px(context, 44);
    }

    public void hideDefaultViewAnimation(boolean hasAni) {
        DebugLog.log("test", "hideDefaultViewAnimation");
        if (isAnimated) {
            return;
        }
        isAnimated = true;
        // The collapse distance equals topContent's height, 788 px in the setTopUI example.
        int targetCH = topCH - DensityUtils.dip2px(getContext(), 44);
        // Without animation, the final state is applied directly. The shadow is shown, the content
        // hidden, the background offset by targetCH, and the title shrunk to 74% and moved to a
        // 16dp top margin.
        if (!hasAni) {
            bottom_shadow.setVisibility(View.VISIBLE);
            topContent.setVisibility(View.INVISIBLE);
            topTitle.setBackgroundResource(R.drawable.main_top_snap);
            FrameLayout.LayoutParams topBgLP = (FrameLayout.LayoutParams) topBg.getLayoutParams();
            topBgLP.bottomMargin = targetCH;

            FrameLayout.LayoutParams topTitleLP = (FrameLayout.LayoutParams) topTitle.getLayoutParams();
            topTitleLP.topMargin = DensityUtils.dip2px(getContext(), 16);
            topTitleLP.width = (int) (topTitleLP.width * 0.74f);
            topTitleLP.height = (int) (topTitleLP.height * 0.74f);
            // Needed here because the layout params were changed in place after layout.
            requestLayout();
            return;
        }

        // The container slides up from targetCH below into its real position over 800 ms. No
        // fillAfter is needed because it ends at its layout position.
        Animation titTransAni = new TranslateAnimation(
                0, 0,
                targetCH, 0);
        int speedDur = 800;
        titTransAni.setDuration(speedDur);
        container.startAnimation(titTransAni);

        // The background moves up by targetCH and stays drawn there through fillAfter. View
        // animations move only the drawing, not the view's layout bounds.
        Animation bgTransAni = new TranslateAnimation(
                0, 0,
                0, -targetCH);
        bgTransAni.setDuration(speedDur);
        bgTransAni.setFillAfter(true);
        topBg.startAnimation(bgTransAni);

        // Fades the banner content out while nudging it 10dp left. The set shares one
        // interpolator, and its duration is set to 800 ms below.
        AnimationSet topDescAni = new AnimationSet(true);
        topDescAni.addAnimation(new AlphaAnimation(1, 0));

        Animation transAni = new TranslateAnimation(
                0, -DensityUtils.dip2px(getContext(), 10),
                0, 0);
        transAni.setDuration(200);
        topDescAni.addAnimation(transAni);

        topDescAni.setDuration(speedDur);
        topContent.startAnimation(topDescAni);

        AnimationSet topTitleAni = new AnimationSet(true);
        // With no pivot given, the title scales toward its top-left corner.
        Animation scaleAni = new ScaleAnimation(1, 0.74f, 1, 0.74f);
        topTitleAni.addAnimation(scaleAni);

        // Lifts the title 104dp while it shrinks.
        Animation transAni2 = new TranslateAnimation(
                0, 0,
                0, -DensityUtils.dip2px(getContext(), 104));

        topTitleAni.addAnimation(transAni2);

        // All four animations start together with the same 800 ms duration, so the title's end
        // marks the end of the whole collapse.
        topTitleAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Matches the non-animated branch's visibility state, while fillAfter keeps the
                // shrunk, lifted title and offset background on screen.
                bottom_shadow.setVisibility(View.VISIBLE);
                topContent.setVisibility(View.INVISIBLE);
                topTitle.setBackgroundResource(R.drawable.main_top_snap);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topTitleAni.setDuration(speedDur);
        topTitleAni.setFillAfter(true);
        topTitle.startAnimation(topTitleAni);
    }

    /**
     * Makes the three banner views visible again. It does not reset isAnimated, clear animations
     * or restore layout params.
     */
    public void testRest() {
        topBg.setVisibility(View.VISIBLE);
        topContent.setVisibility(View.VISIBLE);
        topTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before the ad-buy button responds to clicks.
     */
    public void setmAppPayHelpr(AppPayFurtherHelpr appPayHelpr) {
        this.mAppPayHelpr = appPayHelpr;
    }


    private void showInstamagDialog() {
        if (instamagDialog == null) {
            ArrayList<AppPayGroup> groups = PayGroupLoader.getInstance(VideoStickerCamApplication.appContext).loadGroups();
            AppPayGroup group;
            for (int i = 0; i < groups.size(); i++) {
                group = groups.get(i);
                if (group.filterType == AppPayType.AD) {
                    String image = group.dialogimage;
                    break;
                }
            }
            // Prices are read only when the dialog is built. Since every dismissal nulls the
            // field, each opening reads them fresh.
            String adPrirce = PurchaseState.getAdSkuPrice();
            String instaMagPrice = SkuProvider.getAllBuyPrice(VideoStickerCamApplication.appContext);
            // The primary button buys the ad-removal SKU using the price read above, then closes
            // the dialog and logs the event.
            instamagDialog = new PurchaseDialog.Builder(getContext()).setPrimaryButton(adPrirce, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {

                    mAppPayHelpr.purchase(mActivity, PurchaseState.getAdSku());
                    hiddenInstamagDialog();
                    HomeButtonTracker.logEvent(getContext(), "APPPAYITEM_CLICK", AppPay_Home_AD);

                }
            }).setSecondaryButton(instaMagPrice + " " + getResources().getString(R.string.get_premium), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {

                    // The secondary button, labelled with the all-buy price and the get_premium
                    // text, buys the all-buy SKU.
                    mAppPayHelpr.purchase(mActivity, SkuProvider.getAllBuySku(VideoStickerCamApplication.appContext));
                    hiddenInstamagDialog();

                    HomeButtonTracker.logEvent(getContext(), "APPPAYITEM_CLICK", AppPay_Home_AllBuy);
                }
            }).setTertiaryButton(getResources().getString(R.string.paydetail), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    // The details button forwards to the callback when one is set, logs the event,
                    // then closes the dialog.
                    if (payDetailCallback != null) {
                        payDetailCallback.onPayDetailClicked();
                    }
                    HomeButtonTracker.logEvent(getContext(), "APPPAYITEM_CLICK", AppPay_Home_Details);
                    hiddenInstamagDialog();

                }
            }).setOnDismissListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissal from outside the buttons also clears the field, so the next click
                    // rebuilds the dialog.
                    hiddenInstamagDialog();
                }
            }).setBackgroundImage("apppay/bg_dialog_app_pay_new.png")
                    .setTitle("Premium: " + instaMagPrice)
                    .setMessage("Pay " + adPrirce + " to remove ADs")
                    .setTitleColor(getResources().getColor(R.color.apppay_dialog_price_text_color))
                    .setMessageColor(Color.BLACK)
                    .build();
        }

        instamagDialog.show();
    }

    /**
     * Repeated calls do nothing after the first, because the field is null until the dialog is
     * rebuilt.
     */
    private void hiddenInstamagDialog() {
        if (instamagDialog != null) {
            instamagDialog.dismiss();
            instamagDialog = null;
        }
    }

    /**
     * Implemented by the owner of this view to react when the dialog's details button is pressed.
     */
    interface PayDetailCallback {
        void onPayDetailClicked();
    }
}
