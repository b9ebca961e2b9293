/*
 * Effects HTextView.animateText picks between through setAnimateType.
 */
package com.obberia.huanxing.views.textview;

/**
 * HTextView 的文字出现效果
 */
public enum HTextViewType {
    SCALE, EVAPORATE, FALL, LINE, RAINBOW
}
