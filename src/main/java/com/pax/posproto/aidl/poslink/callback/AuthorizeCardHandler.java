package com.pax.posproto.aidl.poslink.callback;

import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCardCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.AddedPinCharacterStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.ClearPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.GetPINBlockEnterPinStep;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import java.util.HashMap;

/**
 * Singleton handler for the card authorisation flow: the terminal authorises the card and may ask
 * for the PIN on the way.
 */
public class AuthorizeCardHandler extends AIDLCallback implements HandleInputPinStart {
    public EnterPinCallBack enterPinCallback;
    public AuthorizeCardCallback authorizeCardCallback;

    public static volatile AuthorizeCardHandler instance = null;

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
        if (authorizeCardCallback == null) {
            authorizeCardCallback = CallbackRegister.getProvider().getAuthorizeCardCallback();
        }

        return authorizeCardCallback;
    }

    @Override
    public HashMap<String, IOneStep> getStateMapStep() {
        EnterPinCallBack forward = new EnterPinCallBack() {
            @Override
            public void onAddedPinCharacter() {
                if (enterPinCallback != null) {
                    enterPinCallback.onAddedPinCharacter();
                }
            }

            @Override
            public void onClearPin() {
                if (enterPinCallback != null) {
                    enterPinCallback.onClearPin();
                }
            }
        };
        HashMap<String, IOneStep> steps = new HashMap<>();
        steps.put("ENTER_PIN", new GetPINBlockEnterPinStep());
        steps.put("ADD_PIN_CHAR", new AddedPinCharacterStep(forward));
        steps.put("CLEAR_PIN", new ClearPinStep(forward));
        return steps;
    }

    @Override
    public void handleInputPinStart(EnterPinCallBack pinCallBack, CurrentStepCallback currentStepCallback) {
        this.enterPinCallback = pinCallBack;
        this.setCurrentStepCallback("ENTER_PIN", currentStepCallback);
    }

    @Override
    public void unregisterAll() {
        super.unregisterAll();
        authorizeCardCallback = null;
        enterPinCallback = null;
    }
}
