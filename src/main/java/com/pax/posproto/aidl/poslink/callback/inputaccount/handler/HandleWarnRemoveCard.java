/*
 * Lets the app acknowledge the remove-card warning; the step callback is for the result.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleWarnRemoveCard {
    void handleWarnRemoveCard(CurrentStepCallback currentStepCallback);
}
