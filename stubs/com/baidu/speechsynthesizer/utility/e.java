// Stand-in for the online synthesis SDK's token holder: there is no token service here, so the API key
// given to setApiKey is the token sent as "tok".
package com.baidu.speechsynthesizer.utility;

import android.content.Context;

public class e {

    private static e instance;

    private volatile String token;

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public void a(String apiKey) {
        token = apiKey;
    }

    public String a() {
        return token;
    }
}
