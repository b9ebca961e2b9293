/*
 * The one listed entrance effect, which yields a new NewsPaper on every getAnimator call.
 */
package com.obberia.huanxing.views.dialog;

/**
 * NiftyDialogBuilder 的出场效果
 */
public enum Effectstype {

    Newspager;

    public BaseEffects getAnimator() {
        return new NewsPaper();
    }
}
