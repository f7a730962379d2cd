/*
 * Answers a VCODE request by giving the app's onEnterCVV the handler as HandleInputCVV.
 * canSendArea returns true, and that value is stored with the pushed state, so the secure input
 * area may be shown over it.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputCVV;

import org.json.JSONObject;

/** VCODE: the terminal asks for the card's CVV. */
public class EnterCVVStep extends PromptStep {
    @Override
    void start(InputAccountCallback callback, AIDLCallback handler, JSONObject request) {
        callback.onEnterCVV((HandleInputCVV) handler);
    }

    @Override
    public boolean canSendArea() {
        return true;
    }
}
