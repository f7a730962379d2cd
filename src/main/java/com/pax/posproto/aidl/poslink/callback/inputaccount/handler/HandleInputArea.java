package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import com.pax.posproto.aidl.poslink.callback.inputaccount.EnterSecurityCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAreaParams;

/**
 * Only states whose step returns true from canSendArea (account, expiry, zip, CVV) are pushed as
 * able to show an area.
 */
public interface HandleInputArea {
    /** Shows the secure input area over the state on top; false when it cannot be shown. */
    boolean sendInputArea(InputAreaParams params, EnterSecurityCallback securityCallback);

    boolean resumeInputArea();

    boolean hideInputArea();
}
