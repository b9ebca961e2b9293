// Stand-in for Bmob's AppVersion table (one row per published version), kept in the device store.
package cn.bmob.v3.update;

import cn.bmob.v3.BmobObject;

public class AppVersion extends BmobObject {

    String platform;
    String channel;
    String version;
    Integer version_i;
    String android_url;
    String target_size;
    String update_log;

    public Integer getVersion_i() {
        return version_i;
    }

    public String getAndroid_url() {
        return android_url;
    }
}
