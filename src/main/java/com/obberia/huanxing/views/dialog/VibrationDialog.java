/*
 * A ShareDialog built on a layout that adds a list of five vibration styles between the title and
 * the buttons.
 */
package com.obberia.huanxing.views.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.obberia.huanxing.R;
import com.obberia.huanxing.adapter.VibrateAdapter;

/**
 * 震动样式对话框：ShareDialog 的标题和两个按钮之间列出五种震动，点一行即震动并保存（见 VibrateAdapter）。
 */
public class VibrationDialog extends ShareDialog {

    private final Context context;

    public VibrationDialog(Context context) {
        super(context, R.layout.dialog_vibration);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the content view, so the list lookup must come after it.
        super.onCreate(savedInstanceState);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new VibrateAdapter(context, new String[]{"缓慢", "轻快", "活力", "渐变", "狂暴"}));
    }
}
