// Stand-in for the online synthesis SDK's device id (cuid): an id made once and kept in the app's
// preferences.
package com.baidu.speechsynthesizer.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class b {

    public static synchronized String a(Context context) {
        SharedPreferences sp = context.getSharedPreferences("speechsynthesizer", Context.MODE_PRIVATE);
        String cuid = sp.getString("cuid", null);
        if (cuid == null) {
            cuid = UUID.randomUUID().toString();
            sp.edit().putString("cuid", cuid).apply();
        }
        return cuid;
    }
}
