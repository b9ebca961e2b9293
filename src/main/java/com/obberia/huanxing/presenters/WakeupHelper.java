/*
 * Reports VIP status: isVip returns true on every call, without any lookup.
 */
package com.obberia.huanxing.presenters;

public class WakeupHelper {
    public static boolean isVip() {
        return true;
    }
}
