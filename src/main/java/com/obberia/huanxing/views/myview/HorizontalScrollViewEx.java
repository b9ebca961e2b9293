/*
 * Lays children side by side and scrolls them as pages. onInterceptTouchEvent takes the gesture
 * once it turns mainly horizontal. onTouchEvent then drags the content, and on release it picks a
 * page and starts mScroller, which computeScroll turns into scrollTo calls frame by frame. Both
 * touch methods update mLastX, so dragging continues from the point of interception.
 */
package com.obberia.huanxing.views.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：子 View 横排，横向拖动时拦截事件并按页吸附，竖向滑动留给子 View。
 */
public class HorizontalScrollViewEx extends ViewGroup {

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mChildIndex;
    private int mChildWidth;
    private int mDownX, mDownY, mLastX;

    public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mVelocityTracker = VelocityTracker.obtain();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        boolean intercepted = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                // A touch during a running snap stops it where it is and claims the gesture, so a
                // page can be caught mid-animation.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    intercepted = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.abs(x - mDownX);
                // Intercepts only after the finger has moved farther than the touch slop and more
                // sideways than vertically, leaving vertical drags to the children.
                intercepted = dx > mTouchSlop && dx > Math.abs(y - mDownY);
                break;
            default:
                break;
        }
        mLastX = x;
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mVelocityTracker.addMovement(ev);
        int x = (int) ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving right makes x exceed mLastX, giving a negative scroll, so the
                // content follows the finger.
                scrollBy(mLastX - x, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                if (mChildWidth > 0) {
                    // A fling of at least 50 px/s changes exactly one page: a rightward fling goes
                    // back, a leftward one goes forward.
                    if (Math.abs(vx) >= 50) {
                        mChildIndex = vx > 0 ? mChildIndex - 1 : mChildIndex + 1;
                    } else {
                        // A slow release rounds to the nearest page: with 1080 px pages, scrollX
                        // 1700 gives (1700 + 540) / 1080 = 2, and 1500 gives 1.
                        mChildIndex = (getScrollX() + mChildWidth / 2) / mChildWidth;
                    }
                    // Clamps to valid pages; with no children the upper bound is -1 and the index
                    // becomes 0.
                    mChildIndex = Math.max(0, Math.min(mChildIndex, getChildCount() - 1));
                }
                int dx = mChildIndex * mChildWidth - getScrollX();
                // Scrolls the remaining distance over 500 ms; invalidate starts the computeScroll
                // cycle, which runs until the scroller reports finished.
                mScroller.startScroll(getScrollX(), 0, dx, 0, 500);
                invalidate();
                mVelocityTracker.clear();
                break;
            default:
                break;
        }
        mLastX = x;
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // mChildWidth ends as the last visible child's width, and the paging maths uses it
                // for every page, so pages line up only when the children are equally wide.
                mChildWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + mChildWidth, child.getMeasuredHeight());
                left += mChildWidth;
            }
        }
    }
}
