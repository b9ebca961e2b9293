/*
 * Reads the default display's metrics through the WindowManager into a new DisplayMetrics, giving
 * the caller pixel width, height and density.
 */
package com.obberia.huanxing.views.myview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class MyUtils {

    /**
     * 屏幕的宽高（像素）
     */
    public static DisplayMetrics getScreenMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
