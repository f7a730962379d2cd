package com.pax.posproto.aidl.poslink.callback.inputaccount;

/** Card events while the account is read (inserted, swiped, tapped, input errors). */
public interface CardEventListener {
    /**
     * Gets the "value" of an INPUT_ACCOUNT event, or the state name of STATE_INPUT_FORMAT_ERROR.
     */
    void onEvent(String event);
}
