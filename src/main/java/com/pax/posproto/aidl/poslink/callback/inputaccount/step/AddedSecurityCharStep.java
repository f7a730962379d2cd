/*
 * Tells the secure-input listener that a character was typed, once for each
 * STATE_ADD_SECURITY_CHAR area state. Only the fact of the event is passed on, never the
 * character, and the state stack is not touched.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.EnterSecurityCallback;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import org.json.JSONObject;

/** STATE_ADD_SECURITY_CHAR: a character was typed into the secure input area. */
public class AddedSecurityCharStep implements IOneStep {
    private final EnterSecurityCallback listener;

    public AddedSecurityCharStep(EnterSecurityCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAreaState(AIDLCallback handler, JSONObject event) {
        listener.onAddedSecurityCharacter();
    }
}
