package com.pax.posproto.aidl.poslink.callback;

import android.os.Handler;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.step.FatCurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.step.IOneStep;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * The app side of one remote flow. Each input request ({"state":..}) pushes its state, keeps the
 * sender and runs that state's step; area states run the step of their state without pushing. Step
 * success and failure pop the state on top and reach the step callback the app set for it. Abort
 * and release clear the stack and the callbacks.
 */
public abstract class AIDLCallback {
    /**
     * The top is the state now being answered. onRequest pushes states, and step success or
     * failure pops them.
     */
    public final Stack<IOneStep.CurrentStateInfo> currentStateStack = new Stack<>();
    public MessageSender messageSender;
    /**
     * One callback per state name. Setting another for the same state replaces the first.
     */
    private final Map<String, CurrentStepCallback> stepCallbacks = new HashMap<>();
    private Handler.Callback handlerCallback;

    /** The app's callback the steps hand this handler to. */
    public abstract BaseAIDLCallback getAIDLCallback();

    public abstract HashMap<String, IOneStep> getStateMapStep();

    public void setHandlerCallback(Handler.Callback handlerCallback) {
        this.handlerCallback = handlerCallback;
    }

    public void setCurrentStepCallback(String state, CurrentStepCallback callback) {
        stepCallbacks.put(state, callback);
    }

    /** A request for a state without a step goes on to the handler callback. */
    public void onRequest(String json, MessageSender sender) {
        JSONObject request = parse(json);
        // optString gives "" for a missing state, so such a request is looked up under "".
        String state = request.optString("state");
        IOneStep step = getStateMapStep().get(state);
        // Unknown states are not pushed and leave messageSender unchanged.
        if (step == null) {
            CommLog.v("no step for state " + state);
            if (handlerCallback != null) {
                handlerCallback.handleMessage(CallbackHelper.createJsonMessage(CallbackHelper.MSG_INPUT_REQUEST, json));
            }
            return;
        }
        // Set before the step runs, so that answers to this request go through its sender.
        messageSender = sender;
        // Pushed before step.onRequest, so anything the step or app does during it already sees
        // this state on top.
        currentStateStack.push(new IOneStep.CurrentStateInfo(state, step.canSendArea()));
        step.onRequest(this, request);
    }

    /**
     * Area states never push or pop. They reach the step of the state named in the event, whether
     * or not it is on top.
     */
    public void onAreaState(String json) {
        JSONObject event = parse(json);
        IOneStep step = getStateMapStep().get(event.optString("state"));
        if (step != null) {
            step.onAreaState(this, event);
        }
    }

    public void onStepSuccess(String json) {
        CurrentStepCallback callback = popCallback();
        // The Fat check comes first because it is also a CurrentStepCallback. Only it receives the
        // reply JSON.
        if (callback instanceof FatCurrentStepCallback) {
            ((FatCurrentStepCallback) callback).onSuccess(parse(json));
        } else if (callback != null) {
            callback.onSuccess();
        }
    }

    public void onStepFailed(String json) {
        // The state is popped even when no callback was set, and the reply is then not parsed.
        CurrentStepCallback callback = popCallback();
        if (callback != null) {
            JSONObject reply = parse(json);
            callback.onFail(reply.optString("code"), reply.optString("message"));
        }
    }

    /** The flow was aborted: the app's callback hears it. */
    public void abort() {
        // Cleared before onAbort, so anything the app registers from onAbort is kept.
        clear();
        BaseAIDLCallback callback = getAIDLCallback();
        if (callback != null) {
            callback.onAbort();
        }
    }

    public void release() {
        clear();
        // unregisterAll can be overridden, so subclasses also drop their cached app callbacks
        // here.
        unregisterAll();
        handlerCallback = null;
    }

    public void unregisterAll() {
        stepCallbacks.clear();
    }

    private CurrentStepCallback popCallback() {
        if (currentStateStack.isEmpty()) {
            return null;
        }
        // Removing the callback means each one is used for a single outcome only.
        return stepCallbacks.remove(currentStateStack.pop().getState());
    }

    private void clear() {
        currentStateStack.clear();
        stepCallbacks.clear();
        messageSender = null;
    }

    private static JSONObject parse(String json) {
        try {
            // A null json parses as an empty object. Bad JSON is logged and also yields an empty
            // object, so every optString returns "".
            return new JSONObject(json == null ? "{}" : json);
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
            return new JSONObject();
        }
    }
}
