/*
 * Singleton that drives a wake-word engine through its EventManager: wakeUp registers itself as
 * listener and sends start, stopWakeUp sends stop, and onEvent forwards recognized words and
 * errors to the OnWakeEvent set beforehand. setOnWakeEvent must be called before events arrive,
 * since onEvent uses the callback without a null check.
 */
package com.obberia.huanxing.presenters;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.obberia.huanxing.utils.OnWakeEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音唤醒：向唤醒引擎发送开始/停止，听到的唤醒词交给OnWakeEvent
 */
public class WakeUP implements EventListener {

    private static WakeUP instance;
    private OnWakeEvent onWakeEvent;
    /**
     * The last manager this object registered on, compared by identity; passing a different
     * manager registers on the new one and forgets the old.
     */
    private EventManager registered;

    private WakeUP() {
    }

    public static synchronized WakeUP getInstance() {
        if (instance == null) {
            instance = new WakeUP();
        }
        return instance;
    }

    public void setOnWakeEvent(OnWakeEvent onWakeEvent) {
        this.onWakeEvent = onWakeEvent;
    }

    // 开始监听唤醒词。同一个manager只注册一次，否则一句话会收到两次
    public void wakeUp(EventManager manager) {
        if (manager != registered) {
            manager.registerListener(this);
            registered = manager;
        }
        manager.send("wp.start", "{}", null, 0, 0);
    }

    // 停止监听，引擎还没有创建时manager为null
    public void stopWakeUp(EventManager manager) {
        if (manager != null) {
            manager.send("wp.stop", null, null, 0, 0);
        }
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Only wp.data and wp.error are handled; other engine events are ignored.
        if ("wp.data".equals(name)) {
            // params: {"errorCode":0,"word":"唤醒词"}
            try {
                // Params that are not JSON or lack "word" throw JSONException, which is printed
                // and the event dropped.
                String word = new JSONObject(params).getString("word");
                onWakeEvent.onSuccess(word);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("wp.error".equals(name)) {
            onWakeEvent.onFailure(params);
        }
    }
}
