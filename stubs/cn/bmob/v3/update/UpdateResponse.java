// Stand-in for Bmob's UpdateResponse: the newer version as the update check reports it.
package cn.bmob.v3.update;

import android.content.Context;
import android.text.format.Formatter;

public class UpdateResponse {

    private final String version;
    private final String target_size;
    private final String update_log;

    public UpdateResponse(AppVersion av) {
        version = av.version;
        target_size = av.target_size;
        update_log = av.update_log;
    }

    /** 更新说明：版本、大小（未下载时）和更新内容 */
    public String getUpdateInfo(Context context, boolean isDownloaded) {
        StringBuilder info = new StringBuilder();
        if (isDownloaded) {
            info.append("最新版本已下载，是否安装？\n");
        }
        info.append("最新版本：").append(version).append("\n");
        if (!isDownloaded && target_size != null && target_size.matches("\\d+")) {
            info.append("新版本大小：").append(Formatter.formatFileSize(context, Long.parseLong(target_size))).append("\n");
        }
        info.append("\n更新内容\n").append(update_log == null ? "" : update_log);
        return info.toString();
    }
}
