/*
 * Dialog with a title and a yes button and a no button, each click forwarding to a caller-set
 * listener. The setters only store the texts and listeners. onCreate, which runs when the dialog
 * is first shown, copies them into the views. Subclasses can pass another layout that has the same
 * title, yes and no ids.
 */
package com.obberia.huanxing.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obberia.huanxing.R;

/**
 * 分享对话框：标题加确定、取消两个按钮。
 */
public class ShareDialog extends Dialog {

    /**
     * This layout must contain views with the ids title, yes and no, because onCreate looks all
     * three up by id.
     */
    private final int layout;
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

    public ShareDialog(Context context) {
        this(context, R.layout.dialog_share);
    }

    /** layout: 含 title、yes、no 的布局 */
    protected ShareDialog(Context context, int layout) {
        super(context);
        this.layout = layout;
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
        // This only stores the text and does not call super. The text reaches the view in
        // onCreate, so it must be set before the first show.
        titleStr = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView must come before the findViewById calls below. Subclasses that look up
        // their own views need super.onCreate to have run first.
        setContentView(layout);
        ((TextView) findViewById(R.id.title)).setText(titleStr);
        Button yes = (Button) findViewById(R.id.yes);
        Button no = (Button) findViewById(R.id.no);
        yes.setText(yesStr);
        no.setText(noStr);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is forwarded as is. The dialog does not dismiss itself, so the
                // listener decides whether to close it.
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
