/*
 * Records each enabled press point and animates mRadius outward from 0 over 400 ms. dispatchDraw
 * paints the circle after the children, and the end listener resets the radius to 0.
 * super.onTouchEvent still receives every event, so clicks behave as usual.
 */
package com.obberia.huanxing.views.myview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 点按时从按下处扩散一圈水波的行；点击照常交给 OnClickListener。
 */
public class RippleView extends RelativeLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mX, mY, mRadius;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x33ffffff);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
            mX = event.getX();
            mY = event.getY();
            startRipple();
        }
        return super.onTouchEvent(event);
    }

    private void startRipple() {
        if (mAnimator != null) {
            // Cancelling also runs the old animator's end listener, which zeroes mRadius before
            // the new ripple begins.
            mAnimator.cancel();
        }
        // The diagonal is the largest distance between two points in the view, so the circle
        // covers the whole view wherever the press lands.
        mAnimator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
        mAnimator.setDuration(400);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRadius = 0;
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mRadius > 0) {
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }
}
