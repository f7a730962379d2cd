/*
 * Forwards each ADD_PIN_CHAR area state to the PIN listener and carries none of the event's data.
 * Area states reach the step without a push, so the state stack and step callbacks stay as they
 * were.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import org.json.JSONObject;

/** ADD_PIN_CHAR: a digit was entered on the PIN pad. */
public class AddedPinCharacterStep implements IOneStep {
    private final EnterPinCallBack listener;

    public AddedPinCharacterStep(EnterPinCallBack listener) {
        this.listener = listener;
    }

    @Override
    public void onAreaState(AIDLCallback handler, JSONObject event) {
        listener.onAddedPinCharacter();
    }
}
