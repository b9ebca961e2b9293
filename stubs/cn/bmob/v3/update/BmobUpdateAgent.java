// Stand-in for Bmob's BmobUpdateAgent: compares the AppVersion rows of the device store (platform
// Android, the app's BMOB_CHANNEL) with the app's versionCode and tells the listener, no dialog.
package cn.bmob.v3.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

public class BmobUpdateAgent {

    // 状态码，与 BmobUpdateListener 的调用方一致
    private static final int YES = 0;
    private static final int NO = 1;
    private static final int EMPTY_FIELD = 2;
    private static final int ERROR_SIZE_FORMAT = 4;

    private static BmobUpdateListener listener;

    public static void setUpdateListener(BmobUpdateListener l) {
        listener = l;
    }

    /** 检查只读设备上的存储，不走网络，所以与是否 Wi-Fi 无关 */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void forceUpdate(Context context) {
        final int versionCode;
        final String channel;
        try {
            PackageManager pm = context.getPackageManager();
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = ai.metaData == null ? null : ai.metaData.getString("BMOB_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        BmobQuery<AppVersion> query = new BmobQuery<AppVersion>();
        query.addWhereEqualTo("platform", "Android");
        query.setLimit(500);
        query.findObjects(new FindListener<AppVersion>() {
            @Override
            public void done(List<AppVersion> list, BmobException e) {
                AppVersion newest = null;
                for (AppVersion av : list) {
                    boolean sameChannel = TextUtils.isEmpty(av.channel) || av.channel.equals(channel);
                    if (sameChannel && av.version_i != null && av.version_i > versionCode
                            && (newest == null || av.version_i > newest.version_i)) {
                        newest = av;
                    }
                }
                if (newest == null) {
                    answer(NO, null);
                } else if (TextUtils.isEmpty(newest.android_url) || TextUtils.isEmpty(newest.target_size)) {
                    answer(EMPTY_FIELD, new UpdateResponse(newest));
                } else if (!newest.target_size.matches("\\d+")) {
                    answer(ERROR_SIZE_FORMAT, new UpdateResponse(newest));
                } else {
                    answer(YES, new UpdateResponse(newest));
                }
            }
        });
    }

    private static void answer(int status, UpdateResponse response) {
        if (listener != null) {
            listener.onUpdateReturned(status, response);
        }
    }
}
