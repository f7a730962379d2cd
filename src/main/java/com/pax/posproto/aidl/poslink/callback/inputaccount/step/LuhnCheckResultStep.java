/*
 * Passes the "value" of each Luhn check area state to the card number listener's
 * onLuhnCheckResults, as an empty string when it is absent. The state name is not passed, so the
 * listener sees only the value.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import org.json.JSONObject;

/** STATE_INPUT_LUHN_CHECK_OK and _ERROR: the Luhn check of the card number typed ("value"). */
public class LuhnCheckResultStep implements IOneStep {
    private final InputCardNumCallback listener;

    public LuhnCheckResultStep(InputCardNumCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAreaState(AIDLCallback handler, JSONObject event) {
        listener.onLuhnCheckResults(event.optString("value"));
    }
}
