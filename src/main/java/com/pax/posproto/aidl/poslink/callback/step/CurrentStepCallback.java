package com.pax.posproto.aidl.poslink.callback.step;

/** The outcome of the step the app answered. */
public interface CurrentStepCallback {
    /**
     * No arguments: this plain callback does not get the remote side's reply.
     */
    void onSuccess();

    void onFail(String code, String message);
}
