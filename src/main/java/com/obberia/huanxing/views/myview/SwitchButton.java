/*
 * Clicks toggle the checked state through CompoundButton, and setChecked redraws, so onDraw only
 * reads isChecked and isEnabled each time.
 */
package com.obberia.huanxing.views.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关：点一下切换，画成圆角轨道加圆形滑块。
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        int alpha = isEnabled() ? 255 : 100;
        mPaint.setColor(isChecked() ? 0xff4cd964 : 0x66ffffff);
        // setColor resets alpha, so the colour's own alpha is scaled afterwards; when disabled,
        // the unchecked track's 0x66 = 102 becomes 102 x 100 / 255 = 40.
        mPaint.setAlpha(Color.alpha(mPaint.getColor()) * alpha / 255);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(alpha);
        // The knob is centred one radius in from the left or right end, with 85 percent of half
        // the height as its radius.
        canvas.drawCircle(isChecked() ? w - r : r, r, r * 0.85f, mPaint);
    }
}
