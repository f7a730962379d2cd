/*
 * Lets the app answer a CVV prompt with the typed value or, where isSupportSkipInputCVV allows it,
 * with a skip; the step callback is for the result.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleInputCVV {
    void handleInputCVV(String data, CurrentStepCallback currentStepCallback);

    boolean isSupportSkipInputCVV();

    boolean skipInputCVV(CurrentStepCallback currentStepCallback);
}
