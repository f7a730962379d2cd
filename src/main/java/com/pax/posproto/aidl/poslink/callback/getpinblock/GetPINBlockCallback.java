package com.pax.posproto.aidl.poslink.callback.getpinblock;

import com.pax.posproto.aidl.poslink.callback.BaseAIDLCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;

/** The app's side of PIN entry (A28). */
public interface GetPINBlockCallback extends BaseAIDLCallback {
    /** The terminal asks for the PIN; the app answers through the handler. */
    void onInputPinStart(HandleInputPinStart handler);
}
