package com.obberia.huanxing.views.dialog;

/**
 * NiftyDialogBuilder 的出场效果
 */
public enum Effectstype {

    Newspager(NewsPaper.class);

    private final Class<? extends BaseEffects> effectsClazz;

    Effectstype(Class<? extends BaseEffects> clazz) {
        effectsClazz = clazz;
    }

    public BaseEffects getAnimator() {
        try {
            return effectsClazz.newInstance();
        } catch (Exception e) {
            throw new Error("Can not init animatorClazz instance", e);
        }
    }
}
