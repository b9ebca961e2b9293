/*
 * Callback interface with a single method that is handed an int size during a download.
 */
package com.obberia.huanxing.presenters.network;

public interface DownloadProgressListener {
    public void onDownloadSize(int size);

}
