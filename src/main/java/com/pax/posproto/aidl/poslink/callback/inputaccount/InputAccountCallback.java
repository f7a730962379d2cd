/*
 * Declares what the app implements for account input: one method per terminal prompt, each given
 * the handler through which the app answers. The prompt steps call these once PromptStep has found
 * the app's callback, and an abort arrives through the inherited onAbort.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

import com.pax.posproto.aidl.poslink.callback.BaseAIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputAccountStart;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputCVV;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputExpiry;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputZip;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleProcessing;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectEMVApp;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectLanguage;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleWarnRemoveCard;

import java.util.List;

/** The app's side of account input (A50): each state the terminal asks for, with the handler to answer it. */
public interface InputAccountCallback extends BaseAIDLCallback {
    void onInputAccountStart(HandleInputAccountStart handler);

    void onEnterExpiry(HandleInputExpiry handler);

    void onEnterZip(HandleInputZip handler);

    void onEnterCVV(HandleInputCVV handler);

    /**
     * apps holds the names from the request's "apps" array, in order. It is an empty list, not
     * null, when the request has none.
     */
    void onSelectEMVApp(List<String> apps, HandleSelectEMVApp handler);

    void onSelectLanguage(HandleSelectLanguage handler);

    void onProcessing(HandleProcessing handler);

    void onWarnRemoveCard(HandleWarnRemoveCard handler);
}
