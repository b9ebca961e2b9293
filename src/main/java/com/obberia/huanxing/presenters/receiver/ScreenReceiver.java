/*
 * Translates four system broadcast actions into calls on OnScreenEvent; any other action is
 * ignored.
 */
package com.obberia.huanxing.presenters.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obberia.huanxing.events.OnScreenEvent;

/**
 * 屏幕亮/灭、解锁、关闭系统对话框的广播，转给OnScreenEvent
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Must be set before a matching broadcast arrives, because onReceive calls it without a null
     * check.
     */
    private OnScreenEvent onScreenEvent;

    public void setOnScreenEvent(OnScreenEvent onScreenEvent) {
        this.onScreenEvent = onScreenEvent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each comparison calls equals on the constant, so a null action matches nothing and is
        // ignored.
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            onScreenEvent.screenon();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            onScreenEvent.screenoff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // 解锁
            onScreenEvent.screenjiesuo();
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            onScreenEvent.screendialogs();
        }
    }
}
