/*
 * Forwards each RNIB_TOUCH area state to the TouchPinCallback declared here rather than to a PIN
 * listener, so any object with onTouched can take it. The event's fields are ignored.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import org.json.JSONObject;

/** RNIB_TOUCH: the accessible PIN pad was touched. */
public class TouchPinStep implements IOneStep {
    public interface TouchPinCallback {
        void onTouched();
    }

    private final TouchPinCallback listener;

    public TouchPinStep(TouchPinCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAreaState(AIDLCallback handler, JSONObject event) {
        listener.onTouched();
    }
}
