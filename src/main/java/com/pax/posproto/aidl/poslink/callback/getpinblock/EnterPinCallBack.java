package com.pax.posproto.aidl.poslink.callback.getpinblock;

/** PIN pad events while the PIN is entered. */
public interface EnterPinCallBack {
    /**
     * Carries no digit. AddedPinCharacterStep calls it with nothing from the event.
     */
    void onAddedPinCharacter();

    void onClearPin();
}
