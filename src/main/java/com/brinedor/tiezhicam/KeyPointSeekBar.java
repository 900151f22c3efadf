/*
 * Draws a horizontal seek bar with a configurable number of evenly spaced key points and a
 * draggable round thumb, labelled with the index of the nearest key point. Dragging moves the
 * thumb freely. Releasing it animates the thumb to the nearest key point and then reports that
 * index to an optional listener. The thumb position mCurValueX is shared by touch handling, the
 * snap animation, selectKeyPoint and drawing. Key point positions are only built in onSizeChanged,
 * so they exist only after the first layout.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;

import com.brinedor.snapfilters.R;

public class KeyPointSeekBar extends View {

	private final static String TAG = "KeyPointSeekBar";

	/**
	 * 当前绘制的值的坐标x
	 */
	private int mCurValueX;

	/**
	 * 条幅的高度
	 */
	private int mBarHeight;

	/**
	 * 画笔
	 */
	private Paint mPaint;

	/**
	 * 临时辅助画笔
	 */
	private Paint mTempPaint;

	/**
	 * 关键点的颜色
	 */
	private int mKeyColor;

	/**
	 * 关键点的半径
	 */
	private int mKeyPointRadius;

	/**
	 * 关键点提示文字的大小
	 */
	private int mTipTextSize;

	/**
	 * 关键点个数
	 */
	private int mKeyPointCount = 4;

	/**
	 * 关键点对应的横坐标
	 */
	private int[] mKeyPointArray;

	/**
	 * Length of the snap animation in milliseconds.
	 */
	private long mAnimDuration = 300L;

	/**
	 * View本身高度
	 */
	private int mViewHeight;

	/**
	 * View本身宽度
	 */
	private int mViewWidth;

	/**
	 * 关键点文字与关键点圆之间的margin Bottom
	 */
	private int mMarginBottom;

	/**
	 * 基准线的y坐标
	 */
	private int mBaseLineY;

	/**
	 * Stretched over the rectangle from getBarRect on every draw.
	 */
	private Bitmap mSeekBarLineBmp;

	private Context mContext;

	public KeyPointSeekBar(Context context) {
		this(context, null);
	}

	public KeyPointSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
		// Runs after init, so the attribute values replace the field defaults. The fallback
		// dimensions are raw pixels, not dp.
		initAttr(context, attrs);
	}

	private void initAttr(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.KeyPointSeekBar);

		// 属性索引: 0 条幅高度, 1 颜色, 2 关键点个数, 3 关键点半径, 4 提示文字大小
		mBarHeight = (int) a.getDimension(R.styleable.KeyPointSeekBar_kpsBarHeight, 4);
		mKeyColor = a.getColor(R.styleable.KeyPointSeekBar_kpsKeyColor, Color.WHITE);
		mKeyPointRadius = (int) a.getDimension(R.styleable.KeyPointSeekBar_kpsPointRadius, 16);
		mTipTextSize = a.getDimensionPixelSize(R.styleable.KeyPointSeekBar_kpsTipTextSize, 20);
		// Must be at least 2, because onSizeChanged, drawPoint and calcuCurPoint divide the width
		// by mKeyPointCount - 1.
		mKeyPointCount = a.getInteger(R.styleable.KeyPointSeekBar_kpsPointCount, 4);

		Log.d(TAG, "mBarHeight=" + mBarHeight + ", mKeyPointRadius="
				+ mKeyPointRadius + ", mTipTextSize=" + mTipTextSize);
		a.recycle();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mTempPaint = new Paint();
		mTempPaint.setStyle(Style.STROKE);
		mTempPaint.setStrokeWidth(1f);
		mTempPaint.setColor(Color.GRAY);
		mTempPaint.setAntiAlias(true);

		mSeekBarLineBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_keypoint_seekbar_line);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewHeight = getHeight();
		mViewWidth = getWidth();
		// The thumb starts at the right end. drawKeyPoint then clamps it to mViewWidth -
		// mKeyPointRadius.
		mCurValueX = mViewWidth;

		/*********** 初始化关键点位置 start ***********/
		mKeyPointArray = new int[mKeyPointCount];
		for (int i = 0; i < mKeyPointCount; i++) {
			if (i == 0) {
				// 0对应的位置是左侧的端点
				mKeyPointArray[i] = 0;
			} else {
				// Integer division comes before the multiply. With width 1000 and 4 points, this
				// gives 0, 333, 666 and 999, so the last entry can fall short of the width.
				mKeyPointArray[i] = mViewWidth / (mKeyPointCount - 1) * i;
			}
		}
		/*********** 初始化关键点位置 end ***********/

		mMarginBottom = (int) getResources().getDimension(
				R.dimen.keypoint_seekbar_margin);

		// The bar, the dots and the thumb are all centred vertically on this line.
		mBaseLineY = mViewHeight / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setColor(Color.WHITE);
		canvas.drawBitmap(mSeekBarLineBmp, null, getBarRect(), mPaint);

		// 画点
		drawPoint(canvas);
		// 画滚动的关键点
		drawKeyPoint(canvas);
		// 画提示字
		drawTipText(canvas);
	}

	/**
	 * 画各关键点处的圆点
	 * 
	 * @param canvas
	 */
	private void drawPoint(Canvas canvas) {
		// Dot radii grow from left to right. With radius 16 and 4 points, they are 4, 8, 12 and
		// 16. Each dot is filled with mPaint and then outlined in gray by mTempPaint.
		for (int i = 0; i < mKeyPointCount; i++) {
			if (i == 0) {
				canvas.drawCircle(mKeyPointRadius, mBaseLineY, mKeyPointRadius
						/ mKeyPointCount, mPaint);
				canvas.drawCircle(mKeyPointRadius, mBaseLineY, mKeyPointRadius
						/ mKeyPointCount, mTempPaint);
			} else if (i == mKeyPointCount - 1) {
				canvas.drawCircle(mViewWidth - mKeyPointRadius, mBaseLineY,
						mKeyPointRadius, mPaint);
				canvas.drawCircle(mViewWidth - mKeyPointRadius, mBaseLineY,
						mKeyPointRadius, mTempPaint);
			} else {
				canvas.drawCircle(mViewWidth / (mKeyPointCount - 1)
						* i, mBaseLineY, mKeyPointRadius / mKeyPointCount
						* (i + 1), mPaint);
				canvas.drawCircle(mViewWidth / (mKeyPointCount - 1)
						* i, mBaseLineY, mKeyPointRadius / mKeyPointCount
						* (i + 1), mTempPaint);
			}

		}
	}

	/**
	 * 画滚动的关键点
	 * 
	 * @param canvas
	 */
	private void drawKeyPoint(Canvas canvas) {
		mPaint.setColor(mKeyColor);
		// The clamp writes back into mCurValueX, so a drag past either edge leaves the stored
		// thumb position inside [radius, width - radius].
		if (mCurValueX >= mViewWidth - mKeyPointRadius) {
			mCurValueX = mViewWidth - mKeyPointRadius;
		}
		if (mCurValueX <= mKeyPointRadius) {
			mCurValueX = mKeyPointRadius;
		}
		canvas.drawCircle(mCurValueX, mViewHeight / 2, mKeyPointRadius, mPaint);
	}

	private void drawTipText(Canvas canvas) {
		// 文字的Y位置
		int textY = mBaseLineY - mKeyPointRadius - mMarginBottom;
		// 当前点对应的关键点索引
		int curKeyPointIndex = calcuCurPoint(mCurValueX);

		int textX;

		mPaint.setColor(mKeyColor);
		mPaint.setTextSize(mTipTextSize);
		mPaint.setTextAlign(Align.CENTER);

		// The label is pinned to the same x as the end dots, so it stays centred over them rather
		// than over 0 or the full width.
		if (curKeyPointIndex == 0) {
			textX = mKeyPointRadius;
		} else if (curKeyPointIndex == mKeyPointCount - 1) {
			textX = mViewWidth - mKeyPointRadius;
		} else {
			textX = mViewWidth / (mKeyPointCount - 1) * curKeyPointIndex;
		}

		canvas.drawText(String.valueOf(curKeyPointIndex), textX, textY, mPaint);
	}

	private Rect getBarRect() {
		int top = mViewHeight / 2 - mBarHeight / 2;
		int bottom = mViewHeight / 2 + mBarHeight / 2;
		// The bar starts at the first dot's centre and ends at the right edge. An odd bar height
		// loses a pixel to integer halving: 5 becomes top - 2 to bottom + 2.
		return new Rect(mKeyPointRadius, top, mViewWidth, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event == null)
			return true;
		int action = event.getAction();
		int x = (int) event.getX();
		// ACTION_DOWN is not handled, but returning true for it keeps the following move and up
		// events coming to this view.
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			mCurValueX = x;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// The target is chosen from the raw release x, but the animation starts from
			// mCurValueX, which drawing may already have clamped.
			int keyPoint = mKeyPointArray[calcuCurPoint(x)];
			startAnimation(mCurValueX, keyPoint);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 计算当前的点对应的最近的key point index
	 * 
	 * @param x
	 */
	private int calcuCurPoint(int x) {
		// The first distance is measured to 0 and the last to the full width, with middle points
		// at width / (count - 1) * i.
		int[] diffArray = new int[mKeyPointCount];
		for (int i = 0; i < mKeyPointCount; i++) {
			if (i == 0) {
				diffArray[i] = Math.abs(x);
			} else if (i == mKeyPointCount - 1) {
				diffArray[i] = Math.abs(x - mViewWidth);
			} else {
				diffArray[i] = Math.abs(x
						- mViewWidth / (mKeyPointCount - 1) * i);
			}
		}
		// The search starts from the last index and only replaces it on a strictly smaller
		// distance. With width 1000 and 4 points, x = 833 is 167 from both 666 and 1000, so index
		// 3 wins.
		int index = mKeyPointCount - 1;
		int min = diffArray[index];
		for (int i = 0; i < mKeyPointCount; i++) {
			if (diffArray[i] < min) {
				min = diffArray[i];
				index = i;
			}
		}
		return index;
	}

	/**
	 * 启动关键点滑动动画
	 * 
	 * @param startX
	 * @param endX
	 */
	private void startAnimation(int startX, final int endX) {
		final int delta = endX - startX;
		// Captured once, so each frame offsets from the starting point rather than from the
		// previous frame's value.
		final int curX = mCurValueX;
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				// The offset is linear in interpolatedTime. From 500 to 666, delta is 166, so at t
				// = 0.5 the thumb sits at 583.
				int offset = (int) (delta * interpolatedTime);
				mCurValueX = curX + offset;
				if (mCurValueX >= mViewWidth - mKeyPointRadius) {
					mCurValueX = mViewWidth - mKeyPointRadius;
				}
				if (mCurValueX <= mKeyPointRadius) {
					mCurValueX = mKeyPointRadius;
				}
				invalidate();
			}
		};

		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mOnKeyPointListener != null) {
					// The index is recomputed from the final, clamped position. A target of 0 is
					// clamped to the radius but still resolves to index 0.
					mOnKeyPointListener.onKeyPointSelected(calcuCurPoint(mCurValueX));
				}
				Log.d(TAG, "onAnimationEnd(), index="+calcuCurPoint(mCurValueX));
			}
		});

		anim.setDuration(mAnimDuration);
		// This is View's startAnimation(Animation), not the private overload above.
		startAnimation(anim);

	}
	
	/**
	 * 点Point选择监听器
	 */
	public interface KeyPointListener {
		/**
		 * position is a key point index from 0 to mKeyPointCount - 1.
		 */
		void onKeyPointSelected(int position);
	}
	
	/**
	 * 点选择监听器
	 */
	public KeyPointListener mOnKeyPointListener;
	
	public void setOnKeyPointListener(KeyPointListener listener) {
		this.mOnKeyPointListener = listener;
	}
	
	/**
	 * 手动设置选中了哪个点
	 */
	public void selectKeyPoint(int position) {
		// Before the first layout there are no key point positions yet, so the call does nothing.
		if (position < 0 || position >= mKeyPointCount || mKeyPointArray == null) return;
		// The thumb jumps without animation, and the listener is not called. Position 0 is clamped
		// to the radius when drawn.
		mCurValueX = mKeyPointArray[position];
		invalidate();
	}
}
