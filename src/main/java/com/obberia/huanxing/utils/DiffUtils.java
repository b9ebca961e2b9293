/*
 * Loads native-lib when the class loads and exposes its native genDiff routine.
 */
package com.obberia.huanxing.utils;

/**
 * 差分
 */

public class DiffUtils {

    static {
        System.loadLibrary("native-lib");
    }

    public static native int genDiff(String oldFileName, String newFileName, String patchFileName);

}
