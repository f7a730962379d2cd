/*
 * Drives the account-entry flow chosen for the "A50" response: card read, expiry, ZIP, CVV, EMV
 * app and language choice, processing updates, card removal and an input area. getStateMapStep
 * ties each host state name to a step object whose relays forward events to listener fields set by
 * the handle* methods. Each handle* method registers a step callback under one state name, and
 * those needing caller data send it as a code 0 code/value JSON through sendToState. sendToState
 * delivers only when that state is on top of the inherited currentStateStack.
 */
package com.pax.posproto.aidl.poslink.callback;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.inputaccount.EnterSecurityCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAreaParams;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.ProcessingMessageUpdateCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputAccountStart;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputArea;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputCVV;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputExpiry;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputZip;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleProcessing;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectEMVApp;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectLanguage;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleWarnRemoveCard;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.AddedSecurityCharStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.DeletedSecurityCharStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.EnterCVVStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.EnterExpiryStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.EnterZipStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.InputAccountRemoveCardStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.InputAccountStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.InputFormatStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.LuhnCheckResultStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.ProcessingStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.SelectEMVAIDStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.SelectLanguageStep;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.step.FatCurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;
import com.pax.posproto.aidl.poslink.callback.utils.RequestPacker;

import java.util.HashMap;

import org.json.JSONObject;

public class InputAccountHandler extends AIDLCallback
        implements HandleInputAccountStart, HandleInputExpiry, HandleInputZip,
        HandleInputCVV, HandleSelectEMVApp, HandleProcessing, HandleWarnRemoveCard, HandleSelectLanguage, HandleInputArea {


    /**
     * Provider-supplied callback returned by getAIDLCallback and cached until unregisterAll.
     */
    public InputAccountCallback inputAccountCallback;

    /**
     * Receives both INPUT_ACCOUNT and STATE_INPUT_FORMAT_ERROR events; set by handleInputAccount.
     */
    public CardEventListener cardEventListener;
    /**
     * Set by handleInputCardNum; receives results from both Luhn check states.
     */
    public InputCardNumCallback cardNumCallback;
    /**
     * Set by sendInputArea(params, callback); receives the add and delete notices from the
     * security-character steps.
     */
    public EnterSecurityCallback securityCallback;
    /**
     * Set by handleProcessing; receives STATE_PROCESSING updates.
     */
    public ProcessingMessageUpdateCallback processingCallback;

    /**
     * Lazy singleton with volatile double-checked creation in getInstance.
     */
    public static volatile InputAccountHandler instance = null;

    public static InputAccountHandler getInstance() {
        if (instance == null) {
            synchronized (InputAccountHandler.class) {
                if (instance == null) {
                    instance = new InputAccountHandler();
                }
            }
        }

        return instance;
    }

    @Override
    public BaseAIDLCallback getAIDLCallback() {
        if (inputAccountCallback == null) {
            inputAccountCallback = CallbackRegister.getProvider().getInputAccountCallback();
        }

        return inputAccountCallback;
    }

    @Override
    public HashMap<String, IOneStep> getStateMapStep() {
        // Built afresh on each call. Every relay reads its listener field when an event fires and
        // skips it while null, so listeners set after the map is built still get events.
        return new HashMap<String, IOneStep>() {
            {
                put("INPUT_ACCOUNT", new InputAccountStep(new CardEventListener() {
                    @Override
                    public void onEvent(String event) {
                        if (cardEventListener != null) {
                            cardEventListener.onEvent(event);
                        }
                    }
                }));

                put("EXP_DATE", new EnterExpiryStep());
                put("ZIP_CODE", new EnterZipStep());
                put("VCODE", new EnterCVVStep());
                put("CHOOSE_EMV_APP", new SelectEMVAIDStep());
                put("WARN_REMOVE_CARD", new InputAccountRemoveCardStep());
                put("STATE_PROCESSING", new ProcessingStep(new ProcessingMessageUpdateCallback() {
                    @Override
                    public void onUpdate(String state, String value) {
                        if (processingCallback != null) {
                            processingCallback.onUpdate(state, value);
                        }
                    }
                }));
                put("CHOOSE_LANGUAGE", new SelectLanguageStep());
                // Each security step forwards only its own event: the add step ignores deletes and
                // the delete step ignores adds.
                put("STATE_ADD_SECURITY_CHAR", new AddedSecurityCharStep(new EnterSecurityCallback() {
                    @Override
                    public void onAddedSecurityCharacter() {
                        if (securityCallback != null) {
                            securityCallback.onAddedSecurityCharacter();
                        }
                    }

                    @Override
                    public void onDeletedSecurityCharacter() {

                    }
                }));
                put("STATE_DELETE_SECURITY_CHAR", new DeletedSecurityCharStep(new EnterSecurityCallback() {
                    @Override
                    public void onAddedSecurityCharacter() {

                    }

                    @Override
                    public void onDeletedSecurityCharacter() {
                        if (securityCallback != null) {
                            securityCallback.onDeletedSecurityCharacter();
                        }
                    }
                }));

                put("STATE_INPUT_FORMAT_ERROR", new InputFormatStep(new CardEventListener() {
                    @Override
                    public void onEvent(String event) {
                        if (cardEventListener != null) {
                            cardEventListener.onEvent(event);
                        }
                    }
                }));

                // Both Luhn states log the result and pass it to cardNumCallback; onFail and
                // onSuccess do nothing here, and the card-number outcome reaches the caller
                // through the FatCurrentStepCallback registered in handleInputCardNum.
                put("STATE_INPUT_LUHN_CHECK_OK", new LuhnCheckResultStep(new InputCardNumCallback() {
                    @Override
                    public void onLuhnCheckResults(String results) {
                        CommLog.v("onLuhnCheckResults:" + results);
                        if (cardNumCallback != null) {
                            cardNumCallback.onLuhnCheckResults(results);
                        }
                    }

                    @Override
                    public void onFail(String code, String message) {

                    }

                    @Override
                    public void onSuccess(String pan) {

                    }
                }));

                put("STATE_INPUT_LUHN_CHECK_ERROR", new LuhnCheckResultStep(new InputCardNumCallback() {
                    @Override
                    public void onLuhnCheckResults(String results) {
                        CommLog.v("onLuhnCheckResults:" + results);
                        if (cardNumCallback != null) {
                            cardNumCallback.onLuhnCheckResults(results);
                        }
                    }

                    @Override
                    public void onFail(String code, String message) {

                    }

                    @Override
                    public void onSuccess(String pan) {

                    }
                }));

            }
        };
    }

    @Override
    public void handleInputAccount(CurrentStepCallback currentStepCallback, CardEventListener cardCallback) {
        this.cardEventListener = cardCallback;
        CommLog.v("handleInputAccount");
        setCurrentStepCallback("INPUT_ACCOUNT", currentStepCallback);

    }

    @Override
    public void handleInputCVV(String data, CurrentStepCallback currentStepCallback) {
        CommLog.v("handleInputCVV");
        setCurrentStepCallback("VCODE", currentStepCallback);
        // Delivered only if VCODE is already the top state; for example, a call while EXP_DATE is
        // on top sends nothing.
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, data)), "VCODE");
    }

    @Override
    public void handleInputCardNum(String data, InputCardNumCallback inputCardNumCallback) {
        CommLog.v("handleInputCardNum");
        this.cardNumCallback = inputCardNumCallback;
        // Turns step results into card-number results: failures go to onFail, and success JSON is
        // reduced to one string for onSuccess.
        setCurrentStepCallback("INPUT_ACCOUNT", new FatCurrentStepCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String code, String message) {
                inputCardNumCallback.onFail(code, message);
            }

            @Override
            public void onSuccess(JSONObject json) {
                String SKN_KEY = "value2";
                // optString returns an empty string when "value2" is missing, so onSuccess is
                // still called in that case.
                String result = json.optString(SKN_KEY);
                inputCardNumCallback.onSuccess(result);
            }
        });
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, data)), "INPUT_ACCOUNT");
    }

    @Override
    public void handleInputExpiry(String data, CurrentStepCallback currentStepCallback) {
        CommLog.v("handleInputExpiry");
        setCurrentStepCallback("EXP_DATE", currentStepCallback);
        // Same pattern as CVV: register under EXP_DATE, then send only if EXP_DATE is the top
        // state.
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, data)), "EXP_DATE");
    }

    @Override
    public void handleInputZip(String data, CurrentStepCallback currentStepCallback) {
        CommLog.v("handleInputZip");
        setCurrentStepCallback("ZIP_CODE", currentStepCallback);
        // Sent only if ZIP_CODE is the top state.
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, data)), "ZIP_CODE");
    }

    @Override
    public void handleProcessing(ProcessingMessageUpdateCallback processingMessageUpdateCallback, CurrentStepCallback currentStepCallback) {
        // Stored before registering so STATE_PROCESSING updates have a target; nothing is sent.
        this.processingCallback = processingMessageUpdateCallback;
        CommLog.v("handleProcessing");
        setCurrentStepCallback("STATE_PROCESSING", currentStepCallback);
    }

    @Override
    public void handleSelectEMVApp(String data, CurrentStepCallback currentStepCallback) {
        CommLog.v("handleSelectEMVAID");
        setCurrentStepCallback("CHOOSE_EMV_APP", currentStepCallback);
        // Sent only if CHOOSE_EMV_APP is the top state.
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, data)), "CHOOSE_EMV_APP");
    }

    @Override
    public void handleSelectLanguage(CurrentStepCallback currentStepCallback) {
        CommLog.v("handleSelectLanguage");
        setCurrentStepCallback("CHOOSE_LANGUAGE", currentStepCallback);
        // Takes no caller data; the payload still carries code 0.
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, "")), "CHOOSE_LANGUAGE");
    }

    @Override
    public void handleWarnRemoveCard(CurrentStepCallback currentStepCallback) {
        CommLog.v("handleWarnRemoveCard");
        // Registers only; nothing is sent to the host.
        setCurrentStepCallback("WARN_REMOVE_CARD", currentStepCallback);
    }

    @Override
    public boolean isSupportSkipInputCVV() {
        // Needs a version code above 0, which comes only from a nonzero "version_name"; with the
        // default 0 the skip is reported unsupported.
        return messageSender != null && messageSender.getVersionCode() > 0;
    }

    @Override
    public boolean skipInputCVV(CurrentStepCallback currentStepCallback) {
        CommLog.v("skipInputCVV");
        // The VCODE callback is registered even when the skip is refused, so a false return still
        // leaves it in place.
        setCurrentStepCallback("VCODE", currentStepCallback);
        if (messageSender != null && messageSender.getVersionCode() > 0) {
            // "BY_PASS" takes the CVV value's place in the same code 0 payload; once the version
            // check passes, true is returned whether or not sendToState finds VCODE on top.
            sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, "BY_PASS")), "VCODE");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void unregisterAll() {
        // Super runs first; then every listener and the cached provider callback are cleared, so
        // getAIDLCallback fetches a new one afterward.
        super.unregisterAll();
        cardEventListener = null;
        inputAccountCallback = null;
        cardNumCallback = null;
        securityCallback = null;
        processingCallback = null;
    }

    @Override
    public boolean sendInputArea(InputAreaParams params, EnterSecurityCallback securityCallback) {
        // Stores the listener before sending, so add and delete events from the area reach it.
        this.securityCallback = securityCallback;
        return sendInputArea(params);
    }

    /**
     * Returns false when no state is active, no MessageSender exists yet or the top state
     * disallows areas. Otherwise it returns MessageSender.sendInputArea's result, which is false
     * when the host lacks area support. Unlike resume and hide, it has no version check.
     */
    public boolean sendInputArea(InputAreaParams params) {
        if (currentStateStack.isEmpty()) {
            return false;
        }

        IOneStep.CurrentStateInfo currentState = currentStateStack.peek();
        if (messageSender != null && currentState.canSendArea()) {
            String data = RequestPacker.packInputAreaJson(params, currentState.getState());
            return messageSender.sendInputArea(currentState.getState(), data);
        }

        return false;
    }

    @Override
    public boolean resumeInputArea() {
        if (currentStateStack.isEmpty()) {
            return false;
        }

        IOneStep.CurrentStateInfo currentState = currentStateStack.peek();
        if (messageSender != null && currentState.canSendArea() && messageSender.getVersionCode() > 0) {
            // Sent to the top state itself, so sendToState's match always passes; needs areas
            // allowed on that state and a version code above 0.
            String data = RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, "RESUME_FLOATVIEW"));
            sendToState(data, currentState.getState());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hideInputArea() {
        if (currentStateStack.isEmpty()) {
            return false;
        }

        IOneStep.CurrentStateInfo currentState = currentStateStack.peek();
        if (messageSender != null && currentState.canSendArea() && messageSender.getVersionCode() > 0) {
            // Same checks as resumeInputArea, with "HIDE_FLOATVIEW" as the value.
            String data = RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, "HIDE_FLOATVIEW"));
            sendToState(data, currentState.getState());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops the message when no state is active or when currentState is not the top state; a
     * message that passes both checks needs a non-null messageSender.
     */
    public final void sendToState(String msg, String currentState) {
        if (currentStateStack.isEmpty()) {
            return;
        }

        // only send when the given state is the one on top of the stack
        if (!currentState.equals(currentStateStack.peek().getState())) {
            return;
        }

        messageSender.send(currentState, msg);
    }
}
