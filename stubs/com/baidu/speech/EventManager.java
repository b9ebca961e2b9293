// Stand-in for the speech SDK's EventManager (made by EventManagerFactory): takes "wp.start"/"wp.stop".
package com.baidu.speech;

public interface EventManager {

    void registerListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
