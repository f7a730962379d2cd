package com.pax.gl.extprinter.exception;

/** The link to the printer failed. */
public class CommException extends Exception {
	/**
	 * Keeps the underlying I/O failure as the cause.
	 */
	public CommException(String message, Throwable cause) {
		super(message, cause);
	}
}
