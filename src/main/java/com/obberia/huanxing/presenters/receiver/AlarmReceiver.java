/*
 * On each alarm broadcast, when the night switch in SharedPre is on, this receiver flips slot 4 of
 * the stored wake-up time array. It then tells LocalService to either sound or pause the alarm,
 * depending on the value that slot held.
 */
package com.obberia.huanxing.presenters.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.LocalService;

public class AlarmReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
                // 闹钟准时唤醒
                System.err.println("ddd"+intent.getStringExtra("data"));
                Intent serviceIntent;
                // With the night switch off, nothing is stored and no service is started.
                if (SharedPre.getInstance().getNight_on_of()) {
                        // Slot 4 alternates: a 1 starts LocalService with service=alarm and stores
                        // 0, and a 0 sends pausealarm and stores 1, so successive alarms take
                        // turns; any other value does nothing.
                        if (SharedPre.getInstance().getWptime()[4] == 1) {
                                int[] t = SharedPre.getInstance().getWptime(); // 更改当前状态
                                t[4] = 0;
                                // The flipped flag is saved before the service starts, so the next
                                // alarm broadcast reads the new state.
                                SharedPre.getInstance().setWptime(t);
                                serviceIntent = new Intent(context, LocalService.class);
                                serviceIntent.putExtra("service", "alarm");
                                context.startService(serviceIntent);
                        } else if (SharedPre.getInstance().getWptime()[4] == 0) {
                                int[] t = SharedPre.getInstance().getWptime(); // 更改当前状态
                                t[4] = 1;
                                SharedPre.getInstance().setWptime(t);
                                serviceIntent = new Intent(context, LocalService.class);
                                serviceIntent.putExtra("service", "pausealarm");
                                context.startService(serviceIntent);
                        }

                }
        }
}
