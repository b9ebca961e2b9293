/*
 * Base class for dialog entrance effects. Each instance owns one AnimatorSet. start lets the
 * subclass fill that set for the given view and then plays it. setDuration returns this so calls
 * can be chained.
 */
package com.obberia.huanxing.views.dialog;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * 对话框出场效果的基类：子类在 setupAnimation 里往 AnimatorSet 放动画。
 */
public abstract class BaseEffects {

    protected long mDuration = 700;

    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void setupAnimation(View view);

    public void start(View view) {
        // The animations are built at start time, so anything the subclass reads, such as
        // mDuration, must be set before start. NiftyDialogBuilder.onShow calls setDuration first.
        setupAnimation(view);
        mAnimatorSet.start();
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    /**
     * This only stores the value. It has no effect on a set that is already built and started.
     */
    public BaseEffects setDuration(long duration) {
        mDuration = duration;
        return this;
    }
}
