/*
 * Carries replies for one input request to the Handler captured from the request message, tagged
 * with the host version code from CallbackHelper; area messages also depend on the helper's
 * supportArea flag.
 */
package com.pax.posproto.aidl.poslink.callback;

import android.os.Handler;
import android.os.Message;

class MessageSender{

    public final CallbackHelper helper;
    public final Handler handler;
    public final int versionCode;

    public MessageSender(CallbackHelper helper, Handler handler) {
        this(helper, handler, 0);
    }

    public MessageSender(CallbackHelper helper, Handler handler, int versionCode) {
        this.helper = helper;
        this.handler = handler;
        this.versionCode = versionCode;
    }

    public int getVersionCode(){
        return versionCode;
    }
    
    public void send(String state, String msg) {
        Message message = CallbackHelper.createStateMessage(state, msg);
        handler.sendMessage(message);
    }

    /**
     * Sends a blank Message whose what is 0 and returns true in every case.
     */
    public boolean sendCancel() {
        Message ret = new Message();
        handler.sendMessage(ret);
        return true;
    }

    public boolean sendInputArea(String stateName, String msg) {
        if (!helper.supportArea) {
            return false;
        }

        Message msgImage = CallbackHelper.obtainStateMessage(stateName, msg);
        handler.sendMessage(msgImage);
        return true;
    }

    public void send(String state, String msg, int minimumVersion) {
        // Example: a sender made while versionName was 0 drops every call with minimumVersion 1.
        if (versionCode < minimumVersion) {
            return;
        }

        send(state, msg);
    }
}
