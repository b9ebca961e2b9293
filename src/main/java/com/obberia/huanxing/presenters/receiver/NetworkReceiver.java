/*
 * Runs the boot and package handling inherited from BootBroadcastReceiver, then checks
 * connectivity and starts LocalService and RemoteService whenever an active network exists.
 */
package com.obberia.huanxing.presenters.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obberia.huanxing.presenters.service.LocalService;
import com.obberia.huanxing.presenters.service.RemoteService;

/**
 * 网络连接观察者
 */
public class NetworkReceiver extends BootBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
                // The inherited checks run before the network check on every broadcast this
                // receiver gets.
                super.onReceive(context, intent);



                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                // With no active network, only a log line is written; with any active network,
                // both services are started, and LocalService gets no service extra here.
                if (activeInfo == null) {
                        Log.i("Tag", "无网络");


                } else {
                                Intent localService = new Intent(context, LocalService.class);
                                localService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startService(localService);
                        Intent remoteService = new Intent(context, RemoteService.class);
                        remoteService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startService(remoteService);
                }

        }
}
