package com.pax.posproto.aidl.poslink.callback.inputaccount;

/** Characters typed into the secure input area. */
public interface EnterSecurityCallback {
    /**
     * One call per character, and the character itself is never passed.
     */
    void onAddedSecurityCharacter();

    void onDeletedSecurityCharacter();
}
