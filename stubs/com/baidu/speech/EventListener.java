// Stand-in for the speech SDK's EventListener: what an EventManager tells its listeners.
package com.baidu.speech;

public interface EventListener {

    void onEvent(String name, String params, byte[] data, int offset, int length);
}
