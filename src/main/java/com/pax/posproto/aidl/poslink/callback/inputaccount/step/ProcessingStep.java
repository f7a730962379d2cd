/*
 * Handles STATE_PROCESSING in two ways. The request hands the app's onProcessing the handler as
 * HandleProcessing, and area states mapped here send their state name and "value" to the message
 * listener given at construction. canSendArea is not overridden.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.ProcessingMessageUpdateCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleProcessing;

import org.json.JSONObject;

/** STATE_PROCESSING: the terminal is processing; its messages ("value") go to the listener. */
public class ProcessingStep extends PromptStep {
    private final ProcessingMessageUpdateCallback listener;

    public ProcessingStep(ProcessingMessageUpdateCallback listener) {
        this.listener = listener;
    }

    @Override
    void start(InputAccountCallback callback, AIDLCallback handler, JSONObject request) {
        callback.onProcessing((HandleProcessing) handler);
    }

    @Override
    public void onAreaState(AIDLCallback handler, JSONObject event) {
        // Missing fields come through as empty strings from optString.
        listener.onUpdate(event.optString("state"), event.optString("value"));
    }
}
