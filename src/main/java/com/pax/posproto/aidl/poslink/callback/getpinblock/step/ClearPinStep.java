/*
 * Calls the PIN listener's onClearPin for each CLEAR_PIN area state and ignores the event's
 * fields. Like other area states, it leaves the state stack and the step callbacks untouched.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import org.json.JSONObject;

/** CLEAR_PIN: the entered digits were cleared. */
public class ClearPinStep implements IOneStep {
    private final EnterPinCallBack listener;

    public ClearPinStep(EnterPinCallBack listener) {
        this.listener = listener;
    }

    @Override
    public void onAreaState(AIDLCallback handler, JSONObject event) {
        listener.onClearPin();
    }
}
