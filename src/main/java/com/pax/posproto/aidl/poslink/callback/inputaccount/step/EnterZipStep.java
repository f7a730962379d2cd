/*
 * Answers a ZIP_CODE request by handing the handler, cast to HandleInputZip, to the app's
 * onEnterZip. The true from canSendArea is kept with the pushed state, so the secure input area
 * may be shown for it.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputZip;

import org.json.JSONObject;

/** ZIP_CODE: the terminal asks for the card holder's zip code. */
public class EnterZipStep extends PromptStep {
    @Override
    void start(InputAccountCallback callback, AIDLCallback handler, JSONObject request) {
        callback.onEnterZip((HandleInputZip) handler);
    }

    @Override
    public boolean canSendArea() {
        return true;
    }
}
