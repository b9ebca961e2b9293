package com.obberia.huanxing.views.dialog;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils
{

    public static ColorFilter getColorFilter(int color)
    {
        int bb = (color & 0xff0000) / 65535;// red component

        int gg = (color & 0xff00) / 255;// green component

        int rr = (color & 0xff);// blue component


        float[] color_matrix =
                {
                        0, 0, 0, 0, bb,// red change
                        0, 0, 0, 0, gg,// green change
                        0, 0, 0, 0, rr,// blue change
                        0, 0, 0, 1, 0// alpha
                };


        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(color_matrix);
        return cf;
    }
}
