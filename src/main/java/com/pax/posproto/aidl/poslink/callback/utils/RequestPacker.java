/*
 * Turns app-side results into the JSON strings sent to the remote side. One packer carries a code
 * with a value; the other carries a state with the bounds of the secure input area. Each builds a
 * fresh JSONObject and logs any JSONException through CommLog. It then still returns whatever
 * fields were put before the failure.
 */
package com.pax.posproto.aidl.poslink.callback.utils;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAreaParams;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON the app sends to the remote side. */
public class RequestPacker {
    /**
     * Pairs a result code with a value of any type; both fields are final, so a result never
     * changes once built.
     */
    public static class TransResult<T> {
        public final int code;
        public final T value;

        public TransResult(int code, T value) {
            this.code = code;
            this.value = value;
        }
    }

    /** {"code":..,"value":..} */
    public static String packCodeValueJson(TransResult<?> result) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", result.code);
            // With Android's org.json, putting a null value removes the key, so a null value
            // yields JSON holding only "code".
            json.put("value", result.value);
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
        }
        return json.toString();
    }

    /** {"state":..,"x":..,"y":..,"width":..,"height":..}: where the secure input area goes. */
    public static String packInputAreaJson(InputAreaParams params, String state) {
        JSONObject json = new JSONObject();
        try {
            // The state is written first so the receiver can tell which step the area belongs to;
            // the four bounds follow as plain ints.
            json.put("state", state);
            json.put("x", params.x);
            json.put("y", params.y);
            json.put("width", params.width);
            json.put("height", params.height);
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
        }
        return json.toString();
    }
}
