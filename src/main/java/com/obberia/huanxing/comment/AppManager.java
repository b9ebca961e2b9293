/*
 * Keeps a process-wide stack of live activities behind a lazily created singleton: addActivity
 * pushes one, finishActivity removes it, and ActivityStackSize counts them.
 */
package com.obberia.huanxing.comment;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈：BaseActivity创建时加入，销毁时移出
 */
public class AppManager {

    /**
     * Static, so every AppManager reference shares one stack, and an activity stays referenced
     * here until finishActivity is called for it.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    // 销毁时移出栈
    public void finishActivity(Activity activity) {
        // Removes only the first equal entry, so an activity added twice needs two calls; removing
        // one that is not held does nothing.
        activityStack.remove(activity);
    }

    public int ActivityStackSize() {
        return activityStack.size();
    }
}
