/*
 * Keeps one app-wide Provider from which the handlers fetch the app's PIN, account input and card
 * authorisation callbacks. getProvider returns null until register runs.
 */
package com.pax.posproto.aidl.poslink.callback;

import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCardCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;

/** Holds the app's callbacks, which the handlers hand each state to. */
public class CallbackRegister {
    public interface Provider {
        GetPINBlockCallback getPINBlockCallback();

        InputAccountCallback getInputAccountCallback();

        AuthorizeCardCallback getAuthorizeCardCallback();
    }

    /**
     * Volatile, so a Provider registered on one thread is seen by handlers reading it on another;
     * each later register replaces the earlier one.
     */
    private static volatile Provider provider;

    public static void register(Provider callbacks) {
        provider = callbacks;
    }

    public static Provider getProvider() {
        return provider;
    }
}
