/*
 * Reads two facts about the installed app from PackageManager, a channel string from manifest
 * meta-data and the version code, each falling back to a default when the package lookup fails.
 */
package com.obberia.huanxing.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obberia.huanxing.AppContext;

/**
 * 应用信息：渠道和版本号
 */
public class DeviceUtils {

    // 清单里application的BMOB_CHANNEL
    public static String getmetadata() {
        AppContext app = AppContext.getInstance();
        try {
            // GET_META_DATA is needed for metaData to be filled in.
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives null here, while a failed package lookup gives the empty string
            // below.
            return info.metaData.getString("BMOB_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 signals that the lookup failed.
            return 0;
        }
    }
}
