package com.obberia.huanxing.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obberia.huanxing.R;
import com.obberia.huanxing.adapter.VibrateAdapter;

/**
 * 震动样式对话框：列出五种震动，点一行即震动并保存（见 VibrateAdapter）。
 */
public class VibrationDialog extends Dialog {

    private final Context context;
    private CharSequence titleStr;
    private String yesStr, noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public VibrationDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        yesStr = str;
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener listener) {
        noStr = str;
        noOnclickListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleStr = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vibration);
        ((TextView) findViewById(R.id.title)).setText(titleStr);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new VibrateAdapter(context, new String[]{"缓慢", "轻快", "活力", "渐变", "狂暴"}));
        Button yes = (Button) findViewById(R.id.yes);
        Button no = (Button) findViewById(R.id.no);
        yes.setText(yesStr);
        no.setText(noStr);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesOnclickListener.onYesClick();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noOnclickListener.onNoClick();
            }
        });
    }
}
