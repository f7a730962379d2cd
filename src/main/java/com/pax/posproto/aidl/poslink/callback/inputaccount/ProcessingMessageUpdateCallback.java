/*
 * Hears each processing message as the area state's name and its value.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

public interface ProcessingMessageUpdateCallback {
    void onUpdate(String state, String value);
}
