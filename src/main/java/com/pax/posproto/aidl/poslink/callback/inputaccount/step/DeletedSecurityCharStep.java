/*
 * Tells the secure-input listener that a character was removed, once for each
 * STATE_DELETE_SECURITY_CHAR area state. Nothing from the event is forwarded, and since this is an
 * area state, no state is pushed or popped.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.EnterSecurityCallback;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import org.json.JSONObject;

/** STATE_DELETE_SECURITY_CHAR: a character was deleted from the secure input area. */
public class DeletedSecurityCharStep implements IOneStep {
    private final EnterSecurityCallback listener;

    public DeletedSecurityCharStep(EnterSecurityCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAreaState(AIDLCallback handler, JSONObject event) {
        listener.onDeletedSecurityCharacter();
    }
}
