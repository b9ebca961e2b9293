package com.obberia.huanxing.comment;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈：BaseActivity创建时加入，销毁时移出
 */
public class AppManager {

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

    // 移出栈，还没有结束的就结束它（从onDestroy调用时只是移出）
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    public int ActivityStackSize() {
        return activityStack.size();
    }
}
