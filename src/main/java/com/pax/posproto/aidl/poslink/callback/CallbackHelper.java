/*
 * Routes Android Handler messages from the host app to the active per-transaction callback and
 * builds the messages sent back. selectCallback picks the active AIDLCallback from an
 * immediate-response code. handleAIDLCallback dispatches incoming messages to it by their what
 * value, and the static factories build the replies. Version info from one message (supportArea,
 * versionName) is read later, when each input request creates a MessageSender, so the version
 * message must arrive first for those values to apply.
 */
package com.pax.posproto.aidl.poslink.callback;

import android.os.Handler;
import android.os.Message;

import com.pax.poscomm.utils.CommLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackHelper {

    /**
     * The codes count up from MSG_ACK: register 2, input request 3, notify 4, version 5, step
     * failed 6, step success 7, area state 8.
     */
    public static final int MSG_ACK = 1;
    public static final int MSG_REGISTER = MSG_ACK + 1;
    public static final int MSG_INPUT_REQUEST = MSG_ACK + 2;
    public static final int MSG_NOTIFY = MSG_ACK + 3;
    public static final int MSG_VERSION = MSG_ACK + 4;
    public static final int MSG_STEP_FAILED = MSG_ACK + 5;
    public static final int MSG_STEP_SUCCESS = MSG_ACK + 6;
    public static final int MSG_AREA_STATE = MSG_ACK + 7;
    public static final String MSG_JSON_KEY = "MSG_JSON";
    public static final String MSG_STATE_KEY = "MSG_STATE";

    public Handler.Callback handlerCallback;
    /**
     * Set from the target of the last -257 message and used for the -259 reply; stays null until a
     * -257 message arrives.
     */
    public Handler handler;

    public AIDLCallback currentCallback;

    public boolean supportArea;
    /**
     * Read from "version_name" and handed to each new MessageSender as its version code; stays 0
     * until a version message supplies a value.
     */
    public int versionName;

    public CallbackHelper(Handler.Callback handlerCallback) {
        this.handlerCallback = handlerCallback;
    }

    /**
     * Switching on a null String throws NullPointerException, so immediateResponse must be
     * non-null. Any other code clears the active callback, after which input, step and area
     * messages are dropped.
     */
    public void selectCallback(String immediateResponse) {
        switch (immediateResponse) {
            case "A28":
                currentCallback = GetPinBlockHandler.getInstance();
                break;

            case "A40":
                currentCallback = AuthorizeCardHandler.getInstance();
                break;

            case "A50":
                currentCallback = InputAccountHandler.getInstance();
                break;

            default:
                currentCallback = null;
                break;
        }

        if (currentCallback != null) {
            currentCallback.setHandlerCallback(handlerCallback);
        }
    }

    /**
     * 释放所有资源，要调用这里
     */
    public void release() {
        if (currentCallback != null) {
            currentCallback.release();
            currentCallback = null;
        }

        handlerCallback = null;
    }

    /**
     * Returns true when the message was consumed. Any other what value, including MSG_ACK,
     * MSG_REGISTER and MSG_NOTIFY, returns false, so under the Handler.Callback contract the
     * Handler processes it itself.
     */
    public boolean handleAIDLCallback(Message msg) {
        String response;
        switch (msg.what) {
            case MSG_INPUT_REQUEST:
                response = msg.getData().getString(MSG_JSON_KEY);
                if (currentCallback != null) {
                    // A fresh MessageSender is made for each request and captures the message
                    // target and the versionName current at this moment.
                    currentCallback.onRequest(response, new MessageSender(this, msg.getTarget(), versionName));
                }
                break;

            case MSG_VERSION:
                response = msg.getData().getString(MSG_JSON_KEY);
                parseVersionInfo(response);
                break;

            case -257:
                // reply with an ack and remember the sender's handler
                Message ackMessage = obtainAckMessage();
                handler = msg.getTarget();
                if (handler != null) {
                    handler.sendMessage(ackMessage);
                }
                break;

            case MSG_STEP_FAILED:
                if (currentCallback != null) {
                    response = msg.getData().getString(MSG_JSON_KEY);
                    currentCallback.onStepFailed(response);
                }
                break;

            case MSG_STEP_SUCCESS:
                if (currentCallback != null) {
                    response = msg.getData().getString(MSG_JSON_KEY);
                    currentCallback.onStepSuccess(response);
                }
                break;

            case MSG_AREA_STATE:
                if (currentCallback != null) {
                    response = msg.getData().getString(MSG_JSON_KEY);
                    currentCallback.onAreaState(response);
                }
                break;

            case -256:
                break;

            case -259:

                // 这里不需要清理currentCallback
                Message abort = createAbortMessage();
                if (handler != null) {
                    handler.sendMessage(abort);
                }

                if (currentCallback != null) {
                    currentCallback.abort();
                }

                break;

            default:
                return false;
        }

        return true;
    }

    public final void parseVersionInfo(String response) {
        // Reset first so that a parse failure leaves area support off; versionName is not reset
        // and keeps its earlier value.
        supportArea = false;
        try {
            JSONObject json = new JSONObject(response);
            // optBoolean and optInt give false and 0 for missing keys, so a reply without
            // "version_name" leaves skip-CVV, resume and hide disabled.
            supportArea = json.optBoolean("support_area");

            versionName = json.optInt("version_name");
            CommLog.v("BroadPOSVersion: " + versionName);
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
        }
    }

    /**
     * Same layout as createStateMessage but tagged MSG_AREA_STATE; MessageSender.sendInputArea
     * uses this one.
     */
    public static Message obtainStateMessage(String state, String msg) {
        Message message = createJsonMessage(MSG_AREA_STATE, msg);
        message.getData().putString(MSG_STATE_KEY, state);
        return message;
    }

    public static Message obtainAckMessage() {
        return Message.obtain(null, MSG_ACK);
    }

    public static Message createJsonMessage(int what, String json) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.getData().putString(MSG_JSON_KEY, json);
        return msg;
    }

    public static Message createAbortMessage() {
        return Message.obtain(null, -259);
    }

    /**
     * Tagged MSG_INPUT_REQUEST, with the JSON under MSG_JSON_KEY and the state name under
     * MSG_STATE_KEY; MessageSender.send uses this one.
     */
    public static Message createStateMessage(String state, String msg) {
        Message message = createJsonMessage(MSG_INPUT_REQUEST, msg);
        message.getData().putString(MSG_STATE_KEY, state);
        return message;
    }
}
