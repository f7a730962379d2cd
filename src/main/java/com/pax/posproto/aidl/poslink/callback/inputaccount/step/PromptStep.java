package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import org.json.JSONObject;

/** A state the terminal asks the app to answer: its handler goes to the app's account input callback. */
abstract class PromptStep implements IOneStep {
    @Override
    public void onRequest(AIDLCallback handler, JSONObject request) {
        // The cast assumes an account input flow. With no app callback the prompt is dropped, but
        // its state stays on the stack.
        InputAccountCallback callback = (InputAccountCallback) handler.getAIDLCallback();
        if (callback != null) {
            start(callback, handler, request);
        }
    }

    /**
     * Called only with a non-null app callback.
     */
    abstract void start(InputAccountCallback callback, AIDLCallback handler, JSONObject request);
}
