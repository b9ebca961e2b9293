/*
 * Switches the torch on or off through CameraManager; the four public methods all reduce to
 * setTorch(true) or setTorch(false).
 */
package com.obberia.huanxing.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.obberia.huanxing.AppContext;

/**
 * 手电筒：用CameraManager打开/关闭第一个带闪光灯的摄像头
 */
public class AndroidUtil {

    // 闪烁中的亮
    public static void startLighting() {
        setTorch(true);
    }

    // 闪烁中的灭
    public static void closeLighting() {
        setTorch(false);
    }

    // 常亮
    public static void openLighting() {
        setTorch(true);
    }

    // 结束，关闭手电筒
    public static void closeFlash() {
        setTorch(false);
    }

    private static void setTorch(boolean on) {
        // Uses the application context from AppContext, so callers need no Context of their own.
        CameraManager manager = (CameraManager) AppContext.getInstance().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // Boolean.TRUE.equals treats a missing characteristic as no flash; only the first
                // camera with a flash is switched, and with none the call does nothing.
                if (Boolean.TRUE.equals(flash)) {
                    manager.setTorchMode(id, on);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            // Camera access failures are printed and the torch is left as it was.
            e.printStackTrace();
        }
    }
}
