/*
 * Runs on an ENTER_PIN request after the handler has pushed the state. The handler hands itself to
 * the app's PIN callback as HandleInputPinStart, so it must implement that interface.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import org.json.JSONObject;

/** ENTER_PIN: hands the handler to the app's PIN callback. */
public class GetPINBlockEnterPinStep implements IOneStep {
    @Override
    public void onRequest(AIDLCallback handler, JSONObject request) {
        // The cast also holds for AuthorizeCardCallback, which extends GetPINBlockCallback; with
        // no app callback nothing is called.
        GetPINBlockCallback callback = (GetPINBlockCallback) handler.getAIDLCallback();
        if (callback != null) {
            callback.onInputPinStart((HandleInputPinStart) handler);
        }
    }
}
