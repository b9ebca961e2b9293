// Stand-in for the online synthesis SDK's SpeechLogger: info lines to logcat.
package com.baidu.speechsynthesizer.publicutility;

import android.util.Log;

public class SpeechLogger {

    private static final String TAG = "SpeechSynthesizer";
    private static final int LOG_LEVEL = 1; // 1: 输出请求和响应信息

    public static int getLogLevel() {
        return LOG_LEVEL;
    }

    public static void logI(String message) {
        if (LOG_LEVEL >= 1) {
            Log.i(TAG, message);
        }
    }
}
