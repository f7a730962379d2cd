/*
 * Drives the PIN-entry flow chosen for the "A28" response. It maps host state names to step
 * objects and relays PIN key events from those steps to the EnterPinCallBack the caller last
 * supplied. handleInputPinStart stores that callback and registers the step callback for
 * "ENTER_PIN". unregisterAll drops both cached callbacks, so the next getAIDLCallback fetches a
 * fresh one from the provider.
 */
package com.pax.posproto.aidl.poslink.callback;

import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBackExpand;
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.AddedPinCharacterStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.ClearPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.GetPINBlockEnterPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.TouchPinStep;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import java.util.HashMap;

public class GetPinBlockHandler extends AIDLCallback implements HandleInputPinStart {
    public EnterPinCallBack enterPinCallback;
    public GetPINBlockCallback pinBlockCallback;

    /**
     * Lazy singleton: volatile together with the double check in getInstance creates one instance
     * even when the first calls are concurrent.
     */
    public static volatile GetPinBlockHandler instance = null;

    public static GetPinBlockHandler getInstance() {
        if (instance == null) {
            synchronized (GetPinBlockHandler.class) {
                if (instance == null) {
                    instance = new GetPinBlockHandler();
                }
            }
        }

        return instance;
    }

    @Override
    public BaseAIDLCallback getAIDLCallback() {
        // Fetched from the registered provider on first use and cached until unregisterAll clears
        // it.
        if (pinBlockCallback == null) {
            pinBlockCallback = CallbackRegister.getProvider().getPINBlockCallback();
        }

        return pinBlockCallback;
    }

    @Override
    public HashMap<String, IOneStep> getStateMapStep() {
        // Builds a new map on every call. The anonymous relays read enterPinCallback when an event
        // fires, not when the map is built, so a callback set later by handleInputPinStart still
        // gets events, and nothing is delivered while it is null.
        return new HashMap<String, IOneStep>() {
            {
                put("ENTER_PIN", new GetPINBlockEnterPinStep());
                put("ADD_PIN_CHAR", new AddedPinCharacterStep(new EnterPinCallBack() {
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
                }));
                put("CLEAR_PIN", new ClearPinStep(new EnterPinCallBack() {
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
                }));

                put("RNIB_TOUCH", new TouchPinStep(new TouchPinStep.TouchPinCallback() {
                    @Override
                    public void onTouched() {
                        // Touch events reach only callers whose callback is an
                        // EnterPinCallBackExpand; a plain EnterPinCallBack gets nothing.
                        if (enterPinCallback != null && enterPinCallback instanceof EnterPinCallBackExpand) {
                            EnterPinCallBackExpand pinCallBackExpand = (EnterPinCallBackExpand) enterPinCallback;
                            pinCallBackExpand.onTouchPINPad();
                        }
                    }
                }));

            }
        };
    }

    @Override
    public void handleInputPinStart(EnterPinCallBack pinCallBack, CurrentStepCallback currentStepCallback) {
        // Stored before the step callback is registered, so the PIN relays already have a target
        // when ENTER_PIN events start.
        this.enterPinCallback = pinCallBack;
        this.setCurrentStepCallback("ENTER_PIN", currentStepCallback);
    }

    @Override
    public void unregisterAll() {
        super.unregisterAll();
        pinBlockCallback = null;
        enterPinCallback = null;
    }
}
