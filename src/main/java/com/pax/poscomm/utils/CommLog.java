/*
 * Writes verbose messages, and exceptions with their stack traces, to Android's Log under the one
 * tag POSLink.
 */
package com.pax.poscomm.utils;

import android.util.Log;

/** The POSLink library's log. */
public class CommLog {
    private static final String TAG = "POSLink";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void exceptionLog(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
