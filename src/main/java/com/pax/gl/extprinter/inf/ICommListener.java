package com.pax.gl.extprinter.inf;

import com.pax.gl.extprinter.exception.CommException;

/** The caller's link to the printer. */
public interface ICommListener {
	/**
	 * Sends the bytes exactly as given. A failure on the link surfaces as CommException.
	 */
	void onSend(byte[] data) throws CommException;

	/** Up to expectedLength bytes from the printer; null or empty when none came in time. */
	byte[] onRecv(int expectedLength) throws CommException;

	/** Drops whatever the printer sent before. */
	void onReset();
}
