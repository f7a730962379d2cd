/*
 * Reports each STATE_INPUT_FORMAT_ERROR area state to the card event listener. The event's own
 * "state" name is passed as the event string, so the listener sees the same name that chose this
 * step.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import org.json.JSONObject;

/** STATE_INPUT_FORMAT_ERROR: what was typed has the wrong format. */
public class InputFormatStep implements IOneStep {
    private final CardEventListener listener;

    public InputFormatStep(CardEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAreaState(AIDLCallback handler, JSONObject event) {
        listener.onEvent(event.optString("state"));
    }
}
