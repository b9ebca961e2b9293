/*
 * Dialog with a chained builder API for its title, colors, buttons, duration and entrance effect.
 * getInstance keeps one static instance and reuses it while the same Context object is passed. A
 * different Context replaces it, so settings from earlier calls carry over only for that same
 * Context. The constructor inflates the layout and registers the dialog as its own show listener.
 * Each time the dialog appears, onShow takes a fresh effect from the chosen Effectstype, applies
 * the stored duration and animates the panel view.
 */
package com.obberia.huanxing.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obberia.huanxing.R;

/**
 * 带出场动画的对话框，链式设置标题、颜色、按钮；同一个 context 共用一个实例。
 */
public class NiftyDialogBuilder extends Dialog implements DialogInterface.OnShowListener {

    /**
     * Both statics are shared by the whole app. Passing a different Context in getInstance
     * replaces both.
     */
    private static NiftyDialogBuilder instance;
    private static Context tmpContext;

    private final View mDialogView;
    private final TextView mTitle;
    private final TextView mMessage;
    private final View mDivider;
    private final Button mButton1;
    private final Button mButton2;
    private Effectstype type;
    private int mDuration;

    /**
     * The check is by reference, not equals. Example: two calls from the same activity object
     * return one instance, with buttons and colors kept from earlier. A call from another activity
     * builds a fresh one.
     */
    public static NiftyDialogBuilder getInstance(Context context) {
        if (instance == null || tmpContext != context) {
            instance = new NiftyDialogBuilder(context);
            tmpContext = context;
        }
        return instance;
    }

    private NiftyDialogBuilder(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nifty);
        // The window background is made transparent so that only the panel's own background, set
        // by withDialogColor, is visible around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogView = findViewById(R.id.parentPanel);
        mTitle = (TextView) findViewById(R.id.title);
        mMessage = (TextView) findViewById(R.id.message);
        mDivider = findViewById(R.id.divider);
        mButton1 = (Button) findViewById(R.id.button1);
        mButton2 = (Button) findViewById(R.id.button2);
        // Every show, including each later show of a reused instance, runs onShow and plays the
        // effect again.
        setOnShowListener(this);
    }

    public NiftyDialogBuilder withTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    public NiftyDialogBuilder withTitleColor(String colorString) {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB", for example "#FFFFFF". An unparsable
        // string throws IllegalArgumentException. The same holds for the other color setters.
        mTitle.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder withDividerColor(String colorString) {
        mDivider.setBackgroundColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder withMessageColor(String colorString) {
        mMessage.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder withDialogColor(String colorString) {
        mDialogView.setBackgroundColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public NiftyDialogBuilder withDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public NiftyDialogBuilder withEffect(Effectstype type) {
        this.type = type;
        return this;
    }

    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        // This makes the button visible. No method hides it again, so on a reused instance it
        // stays visible once shown.
        mButton1.setVisibility(View.VISIBLE);
        mButton1.setText(text);
        return this;
    }

    public NiftyDialogBuilder withButton2Text(CharSequence text) {
        mButton2.setVisibility(View.VISIBLE);
        mButton2.setText(text);
        return this;
    }

    public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
        mButton1.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
        mButton2.setOnClickListener(click);
        return this;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The builder's mDuration is always passed on. It stays 0 until withDuration sets a value,
        // which replaces BaseEffects' own default.
        BaseEffects animator = type.getAnimator();
        animator.setDuration(mDuration);
        animator.start(mDialogView);
    }
}
