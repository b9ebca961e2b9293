/*
 * Draws a translucent full-size dark layer and clears a circle in it, so the highlighted spot
 * shows through. Size and circle are static and shared by every instance.
 */
package com.obberia.huanxing.views.guideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页的半透明遮罩，挖出一个透明圆露出要讲解的控件。尺寸和圆由静态方法设置，所有实例共用。
 */
public class XfermodeView_Round extends View {

    /**
     * All instances share these values. Before setWH runs, the size is 0 by 0 and nothing is
     * drawn.
     */
    private static int sWidth, sHeight;
    private static float sX, sY, sR;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XfermodeView_Round(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // This is translucent black, so the content under the mask stays faintly visible.
        mPaint.setColor(0xb0000000);
        // CLEAR mode sets the pixels under the circle to fully transparent instead of painting
        // over them.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * These static setters only store values and do not redraw any view. Call them before the
     * first draw, or invalidate afterwards.
     */
    public static void setWH(int width, int height) {
        sWidth = width;
        sHeight = height;
    }

    public static void setXYR(float x, float y, float r) {
        sX = x;
        sY = y;
        sR = r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An offscreen layer is needed so CLEAR erases only the dark fill drawn here and not the
        // canvas below. Example: setWH(1080, 1920) with setXYR(540, 300, 100) leaves a clear
        // circle of radius 100 at (540, 300).
        int layer = canvas.saveLayer(0, 0, sWidth, sHeight, null);
        canvas.drawRect(0, 0, sWidth, sHeight, mPaint);
        canvas.drawCircle(sX, sY, sR, mClearPaint);
        canvas.restoreToCount(layer);
    }
}
