package com.pax.posproto.aidl.poslink.callback.inputaccount;

/** The result of a card number the app sent. */
public interface InputCardNumCallback {
    /**
     * Gets the "value" of the Luhn check area states, both ok and error.
     */
    void onLuhnCheckResults(String results);

    void onFail(String code, String message);

    void onSuccess(String pan);
}
