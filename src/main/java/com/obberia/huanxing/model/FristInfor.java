/*
 * Bmob-persisted record holding a request counter that starts at zero and a URL string, each read
 * and written only through its getter and setter.
 */
package com.obberia.huanxing.model;

import cn.bmob.v3.BmobObject;

public class FristInfor extends BmobObject {

    private int RequestCount = 0;

    private String Apkurl;

    public int getRequestCount() {
        return RequestCount;
    }

    public void setRequestCount(int requestCount) {
        RequestCount = requestCount;
    }

    public void setApkurl(String apkurl) {
        Apkurl = apkurl;
    }

    public String getApkurl() {
        return Apkurl;
    }
}
