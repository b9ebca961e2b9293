/*
 * Downloads one file over HTTP in two steps: the constructor opens the connection and reads status
 * and content length, then download streams the body on the caller's thread into a temporary file
 * and renames it into place. exit() may be called from another thread, since the flag is volatile
 * and checked before each read. Each instance serves one download, because download closes the
 * connection whatever the outcome.
 */
package com.obberia.huanxing.presenters.network;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器：构造时连上服务器取得文件大小，download在调用它的线程里接着把文件写进保存目录，
 * 边下边报告已下载的字节数，最后一次报告等于文件大小。
 */
public class FileDownloader {

    private HttpURLConnection conn;
    private File saveFile;
    /**
     * Stays -1 if the constructor throws, and getContentLength also gives -1 when the server sends
     * no length.
     */
    private int fileSize = -1;
    private volatile boolean exit = false;

    /**
     * threadNum、handler、position保留调用者的参数，这里一个线程下载整个文件。
     * 网络不通或服务器没有回应200时抛出IOException。
     */
    public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum,
                          String fileName, Handler handler, int position) throws IOException {
        if (!fileSaveDir.exists()) {
            fileSaveDir.mkdirs();
        }
        this.saveFile = new File(fileSaveDir, fileName);
        conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        // getResponseCode sends the request, so network failures surface here as IOException from
        // the constructor.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("server response " + code);
        }
        fileSize = conn.getContentLength();
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * 先写到临时文件，下完后改成正式的文件名，所以目录里只有下完的歌曲。
     * 返回已下载的字节数。
     */
    public int download(DownloadProgressListener listener) throws IOException {
        File temp = new File(saveFile.getPath() + ".tmp");
        int downloaded = 0;
        InputStream in = conn.getInputStream();
        FileOutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Stopping takes effect between 8192-byte blocks, not in the middle of a blocking
            // read.
            while (!exit && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                downloaded += len;
                // Only partial counts are reported inside the loop: for a 20000-byte file the
                // listener sees 8192 and 16384 here, then 20000 once after the rename; with an
                // unknown size of -1 nothing is reported until the end.
                if (downloaded < fileSize) {
                    listener.onDownloadSize(downloaded);
                }
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        // A stopped download deletes the temp file and returns the count reached, with no
        // exception and no final report.
        if (exit) {
            temp.delete();
            return downloaded;
        }
        // 连接提前断了，文件不完整，不算下完
        if (fileSize > 0 && downloaded < fileSize) {
            throw new IOException("download ended at " + downloaded + " of " + fileSize);
        }
        // renameTo signals failure by returning false, which becomes an IOException here.
        if (!temp.renameTo(saveFile)) {
            throw new IOException("cannot rename " + temp);
        }
        listener.onDownloadSize(downloaded);
        return downloaded;
    }

    // 停止下载
    public void exit() {
        exit = true;
    }
}
