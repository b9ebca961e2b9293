/*
 * Shrinks a bitmap to one eighth per side, box-blurs it in a row pass and a column pass, and
 * stores the result in sBitmap for getBitmap to return. applyBlur does the heavy work on whatever
 * thread calls it. Only the completion message is posted to the main looper.
 */
package com.obberia.huanxing.views.myview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.obberia.huanxing.views.activity.BaseActivity;

/**
 * 壁纸模糊：缩小后做两遍盒式模糊，结果保存在静态变量里供各页面复用。
 */
public class FastBlur {

    private static Bitmap sBitmap;

    public static Bitmap getBitmap() {
        return sBitmap;
    }

    /**
     * 模糊 bkg 并保存，完成后在主线程给 BaseActivity.mHandler 发送消息 what。
     */
    public static void applyBlur(Bitmap bkg, final int what) {
        // Dividing by 8 with a floor of 1 keeps the bitmap non-empty; a 1080x1920 image becomes
        // 135x240, so the radius of 8 spreads over about 64 full-size pixels.
        int w = Math.max(bkg.getWidth() / 8, 1);
        int h = Math.max(bkg.getHeight() / 8, 1);
        Bitmap small = Bitmap.createScaledBitmap(bkg, w, h, true);
        sBitmap = doBlur(small, 8);
        // 投到主线程：那时 StartBlur 已经建好 mHandler
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseActivity.mHandler.sendEmptyMessage(what);
            }
        });
    }

    private static Bitmap doBlur(Bitmap sentBitmap, int radius) {
        // copy gives a mutable ARGB_8888 bitmap, which setPixels needs, in the 8-bit-per-channel
        // layout that boxPass unpacks.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        boxPass(pix, tmp, h, w, w, 1, radius); // 按行
        boxPass(tmp, pix, w, h, 1, w, radius); // 按列
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // lines 条长 len 的线，线起点相隔 lineStep，线上像素相隔 step，边缘像素重复
    private static void boxPass(int[] in, int[] out, int lines, int len, int lineStep, int step, int r) {
        // Each output is the mean of 2r+1 samples; with r = 8 that is 17, and each channel sum
        // stays at or below 17 x 255, so integer division yields 0 to 255.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                int p = in[base + clamp(k, len) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one pixel by dropping the sample at i - r and adding the one
                // at i + r + 1, so each pixel costs the same whatever the radius.
                int o = in[base + clamp(i - r, len) * step];
                int n = in[base + clamp(i + r + 1, len) * step];
                a += (n >>> 24) - (o >>> 24);
                red += ((n >> 16) & 0xff) - ((o >> 16) & 0xff);
                g += ((n >> 8) & 0xff) - ((o >> 8) & 0xff);
                b += (n & 0xff) - (o & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
