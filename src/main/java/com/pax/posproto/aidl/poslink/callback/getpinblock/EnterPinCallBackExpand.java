package com.pax.posproto.aidl.poslink.callback.getpinblock;

/** A PIN listener that also hears touches on the accessible (RNIB) PIN pad. */
public interface EnterPinCallBackExpand extends EnterPinCallBack {
    /**
     * Heard in addition to the digit and clear events of EnterPinCallBack.
     */
    void onTouchPINPad();
}
