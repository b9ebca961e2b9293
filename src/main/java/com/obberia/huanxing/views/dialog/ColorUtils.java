/*
 * Builds a colour filter that replaces each pixel's red, green and blue with values taken from a
 * packed RGB int, keeping the pixel's own alpha.
 */
package com.obberia.huanxing.views.dialog;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils
{

    public static ColorFilter getColorFilter(int color)
    {
        int red = (color & 0xff0000) / 65535;// red component

        int green = (color & 0xff00) / 255;// green component

        int blue = (color & 0xff);// blue component


        // All input-colour weights are zero, so every output pixel gets exactly the offsets in the
        // fifth column, while the last row copies alpha through unchanged.
        float[] color_matrix =
                {
                        0, 0, 0, 0, red,// red change
                        0, 0, 0, 0, green,// green change
                        0, 0, 0, 0, blue,// blue change
                        0, 0, 0, 1, 0// alpha
                };


        return new ColorMatrixColorFilter(color_matrix);
    }
}
