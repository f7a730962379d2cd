package com.pax.posproto.aidl.poslink.callback.authorizecard;

import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;

/** The app's side of a card authorisation (A40), which may ask for the PIN. */
public interface AuthorizeCardCallback extends GetPINBlockCallback {
}
