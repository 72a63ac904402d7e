/*
 * Stand-in for the Baidu speech SDK's com.baidu.speech.EventManager (that SDK is not served by
 * any registry): takes commands by name (send) and answers through its listeners.
 */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
