// Stand-in for the QQ open SDK's Global (not served): the package name of the running app,
// from the process's Application (ActivityThread.currentApplication(), a hidden API, by reflection).
package com.tencent.open.utils;

import android.content.Context;

public class Global {

    public static String getPackageName() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getPackageName();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
