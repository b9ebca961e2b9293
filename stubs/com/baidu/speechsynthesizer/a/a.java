// Stand-in for the online synthesis SDK's parameter holder: the params set with setParam, sent with
// the first request of a text.
package com.baidu.speechsynthesizer.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a {

    private final Map<String, String> params = new ConcurrentHashMap<String, String>();

    public a() {
        params.put("cod", "2"); // 文本编码：0 gb18030，1 big5，其他 utf-8
    }

    public Map<String, String> a() {
        return params;
    }

    public void a(String key, String value) {
        params.put(key, value);
    }
}
