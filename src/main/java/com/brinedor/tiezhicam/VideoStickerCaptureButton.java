/*
 * Draws a round capture button: a progress arc starting at the top, a yellow filled circle and a
 * centre bitmap. It turns touches into record, photo and sticker-tap callbacks. Touches go to a
 * GestureDetector first, and a long press there starts hold-to-record. The ACTION_UP that follows
 * stops the recording or takes a photo; in click mode it instead toggles recording or takes a
 * photo. While isCapturingvideo is true, each onDraw advances the arc and schedules the next
 * redraw, so the arc also times the recording and calls onRecordStop at a full turn.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;
import com.calmedex.model.res.TResInfo;

import unnamed.DensityUtils;
import unnamed.FilterOnlineHelper;
import unnamed.PurchaseState;

public class VideoStickerCaptureButton extends View{
    private static final String TAG = "VideoStickerCaptureButton";

    public interface VideoStickerCaptureButtonListener{
        void onRecordStart();
        void onRecordStop();
        void onPhotoCapture();
        void onStickerTap();
    }

    /**
     * Shared by the touch listener, the long-press handler and onDraw; while it is true, onDraw
     * keeps animating and rescheduling itself.
     */
    private boolean isCapturingvideo;
    public void setListener(VideoStickerCaptureButtonListener listener) {
        mlistener = listener;
    }

    private VideoStickerCaptureButtonListener mlistener;

    private boolean islongPress = false;
    private int viewH;
    private int viewW;
    private TResInfo mCurStickerInfo;
    public void setmCurStickerInfo(TResInfo mCurStickerInfo) {
        this.mCurStickerInfo = mCurStickerInfo;
    }

    public void setClickCap(boolean isClickCap) {
        this.isClickCap = isClickCap;
    }

    private boolean isClickCap = false;

    public void setIsVideoCap(boolean isVideoCap) {
        this.isVideoCap = isVideoCap;
        // A new bitmap is decoded on every call, and invalidate makes it show.
        if(this.isVideoCap){
            centerBmp = BitmapFactory.decodeResource(getResources(),R.drawable.btn_capturecam_video);
        }else{
            centerBmp = BitmapFactory.decodeResource(getResources(),R.drawable.btn_capturecam_photo);
        }
        invalidate();
    }

    private boolean isVideoCap = true;

    //current arc degree
    private float curDegree;
    // current circle Radius
    private float curInterRadius;
    /**
     * Set in onMeasure; while recording, the filled circle grows up to this radius.
     */
    private float maxInterRadius;
    private Bitmap centerBmp = null;

    private OnTouchListener touchtakeListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector sees every event, including the down, so it can time the long press;
            // returning true below keeps the event stream coming so that ACTION_UP arrives.
            mGesture.onTouchEvent(event);

            if(event.getAction() == MotionEvent.ACTION_UP){
                // A locked sticker turns the tap into onStickerTap, and nothing is captured.
                if(isStickerLocked() && mlistener != null){
                    mlistener.onStickerTap();
                    return true;
                }
                // Hold mode: if the press became a long press, the release ends that recording;
                // otherwise it counts as a photo tap.
                if(!isClickCap){
                    if (mlistener != null){
                        if(islongPress){
                            isCapturingvideo = false;
                            mlistener.onRecordStop();
                        }else{
                            mlistener.onPhotoCapture();
                        }
                        islongPress = false;
                    }
                }else {
                    // Click mode with video: each tap flips between start and stop, and curDegree
                    // 0 restarts the arc empty.
                    if(isVideoCap){
                        if(!isCapturingvideo){
                            if (mlistener != null){
                                mlistener.onRecordStart();
                                isCapturingvideo = true;
                                Log.e(TAG, "onDraw START CURRENTIME");
                                curDegree =  0;
                                VideoStickerCaptureButton.this.invalidate();
                            }

                        }else{
                            isCapturingvideo = false;
                            mlistener.onRecordStop();
                        }
                    }else{
                        if (mlistener != null){
                            mlistener.onPhotoCapture();
                        }
                    }
                }
            }
            return true;
        }
    };

    /** The sticker worn is locked, not bought and not from the gallery. */
    private boolean isStickerLocked() {
        return !PurchaseState.isVideoStickerBought() && mCurStickerInfo instanceof VideoStickerInfo
                && FilterOnlineHelper.getRefreshLockList().contains("" + mCurStickerInfo.resId)
                && !((VideoStickerInfo) mCurStickerInfo).isFromGallery;
    }

    private GestureDetector mGesture;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // A locked sticker records nothing; the release then does what a tap does.
            if(!isClickCap && !isStickerLocked()){
                if(mlistener != null) {
                    islongPress = true;
                    isCapturingvideo = true;
                    curInterRadius = 2;
                    curDegree =  0;
                    VideoStickerCaptureButton.this.invalidate();
                    mlistener.onRecordStart();
                }
            }
        }
    };

    public VideoStickerCaptureButton(Context context) {
        super(context);
        init();
    }


    public VideoStickerCaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        curDegree = 180;
        curInterRadius = 0f;
        isCapturingvideo = false;
        mGesture = new GestureDetector(VideoStickerCamApplication.appContext, gestureListener);
        setOnTouchListener(touchtakeListener);
        // maxInterRadius is still 0 before measuring, so this leaves curInterRadius at 0, and
        // onMeasure then replaces it with the real maximum.
        resetButton();
        centerBmp = BitmapFactory.decodeResource(getResources(),R.drawable.btn_capturecam_video);
    }

    public void resetButton(){
        curInterRadius = maxInterRadius;
        // A sweep of 361 is past 360, so drawArc draws the full ring, which is the idle look.
        curDegree = 361;
        isCapturingvideo = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewH = MeasureSpec.getSize(heightMeasureSpec);
        viewW = MeasureSpec.getSize(widthMeasureSpec);

        // The radius is half the height in integer pixels, less DensityUtils.dip2px(7); for
        // example, a height of 200 and a 21-pixel margin give 100 - 21 = 79.
        maxInterRadius = viewH/2 - DensityUtils.dip2px(getContext(),7);
        // Only the unset radius of 0 is replaced, so a new measure during the growing animation
        // doesn't jump the circle to full size.
        if(curInterRadius == 0){
            curInterRadius = maxInterRadius;
        }
    }

    public void setTotaltime(int milliseconds) {
        curTotalTime = milliseconds;
        // Degrees per redraw step, so that one full turn spans the total time: 18000 ms over 10 ms
        // steps is 1800, plus 1 gives 1801 steps of about 0.1999 degrees each.
        curPerDegree = 360.0f /  ((int)(curTotalTime / curPerMiniTime) + 1);
    }

    /**
     * The defaults match an 18000 ms limit: 360 / 0.2 is 1800 steps of 10 ms each, provided
     * redraws come on time.
     */
    private float curPerDegree = 0.2f;
    private long curPerMiniTime = 10;
    private float curTotalTime = 18000;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Point pointCenter = new Point(viewW/2,viewH/2);

        // w is clamped to at least one pixel so that neither the stroke width nor the radius step
        // is ever zero.
        float w = DensityUtils.dip2px(getContext(),1);
        if(w<1){
            w = 1;
        }

        Paint acPaint  = new Paint();
        acPaint.setStyle(Paint.Style.STROKE);
        acPaint.setStrokeWidth(2 * w);
        acPaint.setAntiAlias(true);
        acPaint.setColor(Color.rgb(150, 150, 150));
        // Insetting by 2w keeps the 2w-wide stroke, which is centred on the oval's edge, inside
        // the view bounds.
        RectF rect = new RectF(2 * w,2 * w,viewW - 2 * w,viewH - 2 * w);

        canvas.drawArc(rect, -90, curDegree, false, acPaint);

        Paint acPaint1  = new Paint();
        acPaint1.setStyle(Paint.Style.STROKE);
        acPaint1.setStrokeWidth(2 * w);
        acPaint1.setColor(Color.WHITE);
        acPaint1.setAntiAlias(true);
        RectF rect1 = new RectF(2 * w,2 * w,viewW - 2 * w,viewH - 2 * w);

        canvas.drawArc(rect1, -90, curDegree, false, acPaint1);

        Paint citclePaint  = new Paint();
        citclePaint.setStyle(Paint.Style.FILL);
        citclePaint.setStrokeWidth(4);
        citclePaint.setColor(getResources().getColor(R.color.color_special_yellow));
        citclePaint.setAntiAlias(true);

        canvas.drawCircle(pointCenter.x,pointCenter.y,curInterRadius,citclePaint);

        if(isCapturingvideo){
            // Each draw is one animation step, and postInvalidateDelayed schedules the next one;
            // the sweep therefore stops by itself at 360 and reports onRecordStop, which ends
            // recording at the time limit.
            curDegree += curPerDegree;
            if(curInterRadius < maxInterRadius){
                curInterRadius += 0.5f * w;
            }else {
                curInterRadius = maxInterRadius;
            }

            if(curDegree < 360){
                postInvalidateDelayed(curPerMiniTime);
            }else{
                if(mlistener != null){
                    isCapturingvideo = false;
                    mlistener.onRecordStop();
                }
            }
        }
        // Drawn last, the bitmap is stretched over the whole view, on top of the circle.
        canvas.drawBitmap(centerBmp,new Rect(0,0,centerBmp.getWidth(),centerBmp.getHeight()),new Rect(0,0,viewW,viewH),citclePaint);
    }
}
