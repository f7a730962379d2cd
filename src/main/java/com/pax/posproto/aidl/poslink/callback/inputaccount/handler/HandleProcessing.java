/*
 * Lets the app follow the processing state: the message callback is for updates, and the step
 * callback is for the step's result.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.inputaccount.ProcessingMessageUpdateCallback;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleProcessing {
    void handleProcessing(ProcessingMessageUpdateCallback processingMessageUpdateCallback, CurrentStepCallback currentStepCallback);
}
