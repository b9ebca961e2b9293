/*
 * Holds app-wide string constants: ad placement, payment, QQ and Bmob identifiers, plus file paths
 * built once when the class loads.
 */
package com.obberia.huanxing.comment;

import android.os.Environment;

import com.obberia.huanxing.AppContext;

public class Constants {
    public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";
    public static final String NativeExpressPosID2 = "YOUR_NATIVE_EXPRESS_POS_ID";
    public static final String SplashPosID="YOUR_SPLASH_POS_ID";

    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String MCH_ID = "YOUR_MCH_ID";

    public static final String APPID = "YOUR_APPID";
    public static String QQ_APP_ID="YOUR_QQ_APP_ID";

    public static String BMOB_APPID = "YOUR_BMOB_APPID";
    public final static String API_KEY = "YOUR_API_KEY";
    public final static String Version = "Version";

    // 文件相关路径
    public static final String SDCARD_FOLDER = Environment
            .getExternalStorageDirectory().toString();

    /**
     * Static fields initialize top to bottom, so SDCARD_FOLDER is ready here, and
     * AppContext.getInstance() must already work when this class first loads. Dots are removed, so
     * package a.b.c gives SDCARD_FOLDER + "/abc/".
     */
    public static final String ROOT_FOLDER = SDCARD_FOLDER + "/"
            + AppContext.getInstance().getPackageName().replace(".", "") + "/";

}
