/*
 * Draws five rows of values around the centre, shifted by mOffset, and turns touch movement into
 * value changes. onTouchEvent and computeScroll both feed distances into moveBy, which rolls whole
 * rows into mValue through step and reports each change to the listener. Stepping and drawing wrap
 * between mMinValue and mMaxValue, but setValue stores its argument as given.
 */
package com.obberia.huanxing.views.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * 竖向数字选择器：中间画当前值，上下画相邻值（循环），拖动或甩动改变数值。
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private OnValueChangeListener mListener;
    private int mMinValue, mMaxValue, mValue;
    private float mItemHeight, mTextSize;
    private float mOffset; // 拖动偏移，保持在半行以内
    private float mLastY;
    private int mFlingY;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = 48 * density;
        mTextSize = 24 * density;
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mScroller = new Scroller(context);
        mVelocityTracker = VelocityTracker.obtain();
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public void setValue(int value) {
        mValue = value;
        invalidate();
    }

    public String getContentByCurrValue() {
        return String.valueOf(mValue);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private int wrap(int value) {
        // Maps any int into the inclusive range: with 0 to 59, wrap(-1) is ((-1 % 60) + 60) % 60 =
        // 59 and wrap(60) is 0; adding n handles Java's negative remainders.
        int n = mMaxValue - mMinValue + 1;
        return mMinValue + ((value - mMinValue) % n + n) % n;
    }

    private void moveBy(float dy) {
        mOffset += dy;
        // Each half row crossed moves one value. With 144 px rows, an offset of 100 exceeds 72, so
        // the offset becomes -44 and the value drops by one, since the row above shows mValue - 1.
        while (mOffset > mItemHeight / 2) {
            mOffset -= mItemHeight;
            step(-1);
        }
        while (mOffset < -mItemHeight / 2) {
            mOffset += mItemHeight;
            step(1);
        }
        invalidate();
    }

    private void step(int d) {
        int old = mValue;
        mValue = wrap(mValue + d);
        if (mListener != null) {
            mListener.onValueChange(this, old, mValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for one and a half rows of width and three rows of height, within whatever the
        // parent's specs allow.
        setMeasuredDimension(resolveSize((int) (mItemHeight * 1.5f), widthMeasureSpec),
                resolveSize((int) (mItemHeight * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = -2; i <= 2; i++) {
            float y = cy + i * mItemHeight + mOffset;
            // 离中间越远字越小越淡
            float d = Math.min(1f, Math.abs(y - cy) / (mItemHeight * 1.5f));
            // d is 0 at the centre and reaches 1 at 1.5 rows away, so text shrinks to 60 percent
            // size and 30 percent alpha at most.
            mPaint.setTextSize(mTextSize * (1 - 0.4f * d));
            mPaint.setAlpha((int) (255 * (1 - 0.7f * d)));
            // Subtracting half of descent plus ascent puts the glyphs' vertical middle on y
            // instead of their baseline.
            canvas.drawText(String.valueOf(wrap(mValue + i)), cx, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                // Keeps a paging parent such as HorizontalScrollViewEx from taking the drag once
                // it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(y - mLastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                // The fling starts at y = 0 with the release velocity in px/s; resetting mFlingY
                // lets computeScroll turn the scroller's absolute positions into per-frame deltas.
                mFlingY = 0;
                mScroller.fling(0, 0, 0, (int) mVelocityTracker.getYVelocity(), 0, 0, -100000, 100000);
                mVelocityTracker.clear();
                invalidate();
                break;
            default:
                break;
        }
        mLastY = y;
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Passes only the distance moved since the last frame, so values keep stepping as the
            // fling slows down.
            moveBy(y - mFlingY);
            mFlingY = y;
            if (mScroller.isFinished()) {
                mOffset = 0; // 停在最近的一行
            }
            invalidate();
        }
    }
}
