package com.pax.posproto.aidl.poslink.callback;

import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCardCallback;

/**
 * Singleton handler for the card authorisation flow: the terminal authorises the card and may ask
 * for the PIN on the way, through the PIN block flow's steps.
 */
public class AuthorizeCardHandler extends GetPinBlockHandler {
    public AuthorizeCardCallback authorizeCardCallback;

    public static volatile AuthorizeCardHandler instance = null;

    /**
     * Double-checked locking. The volatile field makes the second thread see a fully built
     * handler.
     */
    public static AuthorizeCardHandler getInstance() {
        if (instance == null) {
            synchronized (AuthorizeCardHandler.class) {
                if (instance == null) {
                    instance = new AuthorizeCardHandler();
                }
            }
        }

        return instance;
    }

    @Override
    public BaseAIDLCallback getAIDLCallback() {
        // Fetched from the registered provider on first use and cached until unregisterAll.
        if (authorizeCardCallback == null) {
            authorizeCardCallback = CallbackRegister.getProvider().getAuthorizeCardCallback();
        }

        return authorizeCardCallback;
    }

    @Override
    public void unregisterAll() {
        super.unregisterAll();
        // Forces the next getAIDLCallback to ask the provider again.
        authorizeCardCallback = null;
    }
}
