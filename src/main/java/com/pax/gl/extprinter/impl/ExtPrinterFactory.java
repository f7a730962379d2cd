package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.inf.ICommListener;
import com.pax.gl.extprinter.inf.IExtPrinter;

/** Creates the ESC/POS printer that talks through the caller's listener. */
public class ExtPrinterFactory {
	/** paperWidth: the printable width in dots (384 for 58 mm paper, 576 for 80 mm). */
	public static IExtPrinter createEscPosPrinter(ICommListener listener, int paperWidth) {
		// Each call returns a new printer built around this listener.
		return new EscPosPrinter(listener, paperWidth);
	}
}
