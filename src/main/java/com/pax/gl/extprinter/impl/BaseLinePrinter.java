package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.exception.PrintException;

/** Turns one line into the ESC/POS bytes that print it. */
abstract class BaseLinePrinter {
	/**
	 * Returns the whole command for this one line. A line with nothing to print may return an
	 * empty array.
	 */
	abstract byte[] toBytes() throws PrintException;
}
