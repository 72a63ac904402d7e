/*
 * Stand-in for the Baidu speech SDK's com.baidu.speech.EventListener (that SDK is not served by
 * any registry): receives the events of an EventManager, by name with JSON parameters.
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
