/*
 * Forwards debug and error messages to Android's Log at levels d and e.
 */
package com.pax.gl.extprinter.impl;

import android.util.Log;

/** The printer library's log. */
class GLExtPrinterDebug {
	static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
