package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public interface HandleInputAccountStart {
    /**
     * The step's result reaches currentStepCallback, and card events reach cardCallback.
     */
    void handleInputAccount(CurrentStepCallback currentStepCallback, CardEventListener cardCallback);

    /** Sends a card number typed on the app; the result comes to the callback. */
    void handleInputCardNum(String data, InputCardNumCallback inputCardNumCallback);
}
