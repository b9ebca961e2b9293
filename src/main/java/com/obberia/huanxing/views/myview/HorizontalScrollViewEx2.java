/*
 * Adds nothing to HorizontalScrollViewEx; all measuring, layout and paging come from the
 * superclass.
 */
package com.obberia.huanxing.views.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 主页面用的横向分页容器，行为同 HorizontalScrollViewEx。
 */
public class HorizontalScrollViewEx2 extends HorizontalScrollViewEx {

    public HorizontalScrollViewEx2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
