/*
 * Each animateText call restarts a 0 to 1 animator whose updates reach drawFrame. drawFrame
 * restyles the same mText each frame, either with a moving gradient shader or with per-character
 * colour and size spans. The end listener clears the shader and sets mText again, which removes
 * the spans. FALL and LINE get the plain per-character fade.
 */
package com.obberia.huanxing.views.textview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * animateText 按所选效果显示文字：RAINBOW 彩虹色扫过，EVAPORATE 整行淡入，其余逐字淡入（SCALE 同时逐字放大）。
 * 动画结束后显示的就是给定的文字。
 */
public class HTextView extends TextView {

    private HTextViewType mType = HTextViewType.SCALE;
    private ValueAnimator mAnimator;
    private CharSequence mText = "";

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimateType(HTextViewType type) {
        mType = type;
    }

    public void animateText(CharSequence text) {
        if (mAnimator != null) {
            // Cancelling fires the old end listener first, so the previous shader is cleared
            // before mText is replaced.
            mAnimator.cancel();
        }
        mText = text;
        setText(text);
        mAnimator = ValueAnimator.ofFloat(0, 1);
        // Longer text fades in more slowly: five characters take 400 + 500 = 900 ms.
        mAnimator.setDuration(mType == HTextViewType.RAINBOW ? 1500 : 400 + 100 * text.length());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawFrame((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getPaint().setShader(null);
                setText(mText);
            }
        });
        mAnimator.start();
    }

    private void drawFrame(float progress) {
        if (mType == HTextViewType.RAINBOW) {
            // The +1 keeps the gradient's end apart from its start even for empty text.
            float w = getPaint().measureText(mText.toString()) + 1;
            LinearGradient shader = new LinearGradient(0, 0, w, 0,
                    new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA},
                    null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            // Over the whole run, the mirrored gradient slides two text widths to the right.
            matrix.setTranslate(2 * w * progress, 0);
            shader.setLocalMatrix(matrix);
            getPaint().setShader(shader);
            invalidate();
            return;
        }
        int n = mText.length();
        int color = getCurrentTextColor();
        SpannableString span = new SpannableString(mText);
        for (int i = 0; i < n; i++) {
            // EVAPORATE 全部一起淡入，其余一个字接一个字
            float a = mType == HTextViewType.EVAPORATE ? progress
                    : Math.max(0f, Math.min(1f, progress * (n + 1) - i));
            // Character i starts fading at progress i/(n+1) and is opaque at (i+1)/(n+1); with n =
            // 4 at progress 0.5 the alphas are 1, 1, 0.5 and 0, each multiplied by the text
            // colour's own alpha.
            span.setSpan(new ForegroundColorSpan(Color.argb((int) (Color.alpha(color) * a),
                    Color.red(color), Color.green(color), Color.blue(color))), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (mType == HTextViewType.SCALE) {
                // SCALE grows each character from half size to full in step with its fade.
                span.setSpan(new RelativeSizeSpan(0.5f + 0.5f * a), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(span);
    }
}
