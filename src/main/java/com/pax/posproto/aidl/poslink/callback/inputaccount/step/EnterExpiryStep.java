/*
 * Answers an EXP_DATE request by handing the handler, cast to HandleInputExpiry, to the app's
 * onEnterExpiry. Its true canSendArea goes into the CurrentStateInfo pushed for this state, which
 * allows the secure input area over it.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputExpiry;

import org.json.JSONObject;

/** EXP_DATE: the terminal asks for the card's expiry date. */
public class EnterExpiryStep extends PromptStep {
    @Override
    void start(InputAccountCallback callback, AIDLCallback handler, JSONObject request) {
        callback.onEnterExpiry((HandleInputExpiry) handler);
    }

    @Override
    public boolean canSendArea() {
        return true;
    }
}
