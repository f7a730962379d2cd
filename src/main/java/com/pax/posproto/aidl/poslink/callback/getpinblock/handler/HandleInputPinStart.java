/*
 * Lets the app answer a PIN request: the PIN listener hears pad events, and the step callback is
 * for the step's result.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.handler;

import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleInputPinStart {
    void handleInputPinStart(EnterPinCallBack pinCallBack, CurrentStepCallback currentStepCallback);
}
