// Stand-in for the speech SDK's EventManagerFactory and its wake-word engine ("wp"): the microphone
// and recogniser are replaced by EventManagerFactory.hear(word), the one way a phrase is heard.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {

    // 麦克风只有一个：最后收到 wp.start 的管理器在听，wp.stop 后谁也不听
    private static WakeUpManager listening;

    public static EventManager create(Context context, String name) {
        return new WakeUpManager();
    }

    /** 听到一句话：正在听的管理器把 wp.data 交给它的监听器（主线程），没人在听就什么也不发生 */
    public static void hear(String word) {
        WakeUpManager m = listening;
        if (m == null) {
            return;
        }
        final List<EventListener> ls = new ArrayList<EventListener>(m.listeners);
        final String params;
        try {
            params = new JSONObject().put("errorCode", 0).put("errorDesc", "wakeup success").put("word", word).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : ls) {
                    l.onEvent("wp.data", params, null, 0, 0);
                }
            }
        });
    }

    private static class WakeUpManager implements EventManager {

        private final List<EventListener> listeners = new ArrayList<EventListener>();

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            synchronized (EventManagerFactory.class) {
                if ("wp.start".equals(name)) {
                    listening = this;
                } else if ("wp.stop".equals(name) && listening == this) {
                    listening = null;
                }
            }
        }
    }
}
