/*
 * Reacts to device boot, a custom service_destory action, and package install or removal
 * broadcasts. Boot and the custom action start LocalService, asking it to start its alarm, and
 * also start RemoteService. An install or removal resets the first two slots of the stored app
 * state to -1. For one specific package, it also deletes a downloaded installer file on install or
 * logs an analytics event on removal. NetworkReceiver and PhoneReceiver call this onReceive first,
 * so the same handling applies to the actions they receive.
 */
package com.obberia.huanxing.presenters.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.LocalService;
import com.obberia.huanxing.presenters.service.RemoteService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 *收听系统启动广播
 *收听程序安装和卸载广播
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
        static final String ACTION = "android.intent.action.BOOT_COMPLETED";
        @Override
        public void onReceive(Context context, Intent intent) {

                // The custom com.example.service_destory action takes the same path as boot, so
                // both services are started again whenever it arrives.
                if (intent.getAction().equals(ACTION)||intent.getAction().equals("com.example.service_destory")) {
                        //手机启动后，开机启动一次
                        Intent localService = new Intent(context, LocalService.class);
                        localService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The startAlarm extra tells LocalService which job to run.
                        localService.putExtra("service","startAlarm");
                        context.startService(localService);
						Intent remoteService = new Intent(context, RemoteService.class);
                        remoteService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startService(remoteService);
                }
                if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {	// 安装程序
                        // getDataString gives the package as a data URI, which is why the
                        // comparison includes the package: prefix.
                        String packageName = intent.getDataString(); // 获得安装程序的包名
                        System.out.println("安装了:" +packageName+ "包名的程序");
                        if(packageName.equals("package:com.lcr.wakeuprecog"))
                        {
                                // The installer file name comes from the app_name1 string
                                // resource; after deleting it, the install flag in SharedPre is
                                // set to false.
                                new File("/mnt/sdcard/huanxingshouji/"+context.getString(R.string.app_name1) +".apk").delete(); // 删除安装包
                                SharedPre.getInstance().setInstall(false);

                                Toast.makeText(context, "安装包已删除", Toast.LENGTH_SHORT).show();
                                

                                MobclickAgent.onEvent(context, "huanliang");
                        }

                        // Runs for every installed package, not only the one matched above: slots
                        // 0 and 1 of the app state become -1.
                        int appState[] = SharedPre.getInstance().getAppstate();
                        appState[0] = -1;
                        appState[1] = -1;
                        SharedPre.getInstance().setAppstate(appState);
                }
                if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {	// 卸载程序
                        String packageName = intent.getDataString(); // 获得卸载程序的包名

                        System.out.println("卸载了:" +packageName+ "包名的程序");
                        if(packageName.equals("package:com.lcr.wakeuprecog"))
                        {
                                MobclickAgent.onEvent(context, "hlxiezai");


                        }

                        // Applies the same reset as on install, for every removed package.
                        int appState[] = SharedPre.getInstance().getAppstate();
                        appState[0] = -1;
                        appState[1] = -1;
                        SharedPre.getInstance().setAppstate(appState);
                }

        }
}
