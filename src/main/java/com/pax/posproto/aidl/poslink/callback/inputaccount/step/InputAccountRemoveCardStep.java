/*
 * Answers WARN_REMOVE_CARD by giving the app's onWarnRemoveCard the handler as
 * HandleWarnRemoveCard. Unlike the entry prompts, it does not override canSendArea, so it keeps
 * the inherited value.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleWarnRemoveCard;

import org.json.JSONObject;

/** WARN_REMOVE_CARD: the card has to be removed. */
public class InputAccountRemoveCardStep extends PromptStep {
    @Override
    void start(InputAccountCallback callback, AIDLCallback handler, JSONObject request) {
        callback.onWarnRemoveCard((HandleWarnRemoveCard) handler);
    }
}
