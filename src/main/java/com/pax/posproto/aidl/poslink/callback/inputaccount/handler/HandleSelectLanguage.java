/*
 * Lets the app answer the language prompt, taking only a step callback for the result.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleSelectLanguage {
    void handleSelectLanguage(CurrentStepCallback currentStepCallback);
}
