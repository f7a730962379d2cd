/*
 * Answers CHOOSE_LANGUAGE by giving the app's onSelectLanguage the handler as
 * HandleSelectLanguage, which it must implement. The request's fields are not read, and nothing
 * happens when no account callback is registered.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectLanguage;

import org.json.JSONObject;

/** CHOOSE_LANGUAGE: the terminal asks for the card holder's language. */
public class SelectLanguageStep extends PromptStep {
    @Override
    void start(InputAccountCallback callback, AIDLCallback handler, JSONObject request) {
        callback.onSelectLanguage((HandleSelectLanguage) handler);
    }
}
