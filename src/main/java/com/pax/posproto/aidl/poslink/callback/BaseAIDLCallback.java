package com.pax.posproto.aidl.poslink.callback;

/** What every callback of the app hears: the flow was aborted. */
public interface BaseAIDLCallback {
    /**
     * AIDLCallback.abort calls this after clearing its stack and step callbacks.
     */
    void onAbort();
}
