/*
 * Loads native-lib when the class loads and exposes its native patch routine.
 */
package com.obberia.huanxing.utils;

/**
 * 合并-补丁
 */

public class PatchUtils {

    static {
        System.loadLibrary("native-lib");
    }

    public static native int patch(String oldFileName, String patchFileName, String newFileName);

}
