package com.pax.posproto.aidl.poslink.callback.step;

import org.json.JSONObject;

/** A step callback that also gets the remote side's reply. */
public interface FatCurrentStepCallback extends CurrentStepCallback {
    /**
     * Overloads the inherited onSuccess(), so an implementer must provide both.
     */
    void onSuccess(JSONObject json);
}
