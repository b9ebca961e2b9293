/*
 * Static helpers that show a Toast with the given text for the short or the long platform
 * duration.
 */
package com.obberia.huanxing.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils {

    // 短提示
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // 长提示
    public static void showLToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
