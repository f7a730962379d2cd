/*
 * Serves INPUT_ACCOUNT both ways. A request gives the app's onInputAccountStart the handler as
 * HandleInputAccountStart, and area states mapped to this step pass their "value", a card event,
 * to the listener fixed at construction. canSendArea is true, and that value is recorded when the
 * state is pushed.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputAccountStart;

import org.json.JSONObject;

/** INPUT_ACCOUNT: the terminal asks for the account; its card events ("value") go to the listener. */
public class InputAccountStep extends PromptStep {
    private final CardEventListener listener;

    public InputAccountStep(CardEventListener listener) {
        this.listener = listener;
    }

    @Override
    void start(InputAccountCallback callback, AIDLCallback handler, JSONObject request) {
        callback.onInputAccountStart((HandleInputAccountStart) handler);
    }

    @Override
    public void onAreaState(AIDLCallback handler, JSONObject event) {
        // optString turns an absent "value" into an empty string, so the listener is not handed
        // null for it.
        listener.onEvent(event.optString("value"));
    }

    @Override
    public boolean canSendArea() {
        return true;
    }
}
